/*
 * Shows option sheets for songs and videos, plus a text dialog that creates a muster, and turns
 * each sheet's listener events into calls on a callback the caller passes in. In each of the three
 * sheets, the add-to-muster action opens a MusterPickDialog, whose item pick goes to onResult and
 * whose header click goes to onNewMuster. Every forward checks the callback for null first, so a
 * null callback just makes the sheet inert. If showing a dialog throws a BadTokenException or a
 * SecurityException, it is rethrown as a new exception of the same type that carries only the
 * message. The input dialog stores the entered name in MusicDatabase and announces it through
 * SongStateHub before it confirms.
 */
package app.media.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.quatetix.music.free.music.download.R;

import app.dialog.ActionSheetDialog;
import app.dialog.InputDialog;
import app.dialog.MusicPlayerSheet;
import app.dialog.MusterPickDialog;
import app.dialog.StringActionListener;
import app.dialog.VideoOptionsDialog;
import app.event.SongStateHub;
import app.music.database.MusicDatabase;
import app.util2.model.CategoryItem;

/**
 * Holds no state: every entry point is static and builds a new dialog on each call.
 */
public class Dialogs {

    /**
     * SongOptionsCallback, VideoActionsCallback and SongOptionsWithDownloadCallback declare the
     * same methods. Each show method maps its sheet's actions onto them differently.
     */
    public interface SongOptionsCallback {

        void onShare();

        void onResult(CategoryItem item);

        void onDelete();

        void onNewMuster();

        void onError();
    }

    public interface VideoActionsCallback {

        void onShare();

        void onResult(CategoryItem item);

        void onDelete();

        void onNewMuster();

        void onError();
    }

    /**
     * Because it extends SongOptionsCallback, an instance can be passed to the four-argument
     * showSongOptionsDialog, which the three-argument overload relies on.
     */
    public interface SongOptionsWithDownloadCallback extends SongOptionsCallback {

        void onShare();

        void onResult(CategoryItem item);

        void onDelete();

        void onNewMuster();

        void onError();
    }

    /**
     * Called only after a non-empty name has been inserted and the muster-created event has been
     * dispatched.
     */
    public interface InputDialogCallback {

        void onConfirm();
    }

    /**
     * Add to muster opens MusterPickDialog: picking an item calls onResult, and the header calls
     * onNewMuster. Share calls onShare, delete calls onDelete, and download calls onError.
     * showDelete controls the delete entry, and download is always shown.
     */
    public static void showSongOptionsDialog(Context context, boolean showDelete, SongOptionsWithDownloadCallback callback) {
        // Forwards with showDownload fixed to true, so this overload always shows the download
        // row.
        showSongOptionsDialog(context, showDelete, true, callback);
    }

    /**
     * The same song options sheet, with the delete and download rows set by the two flags.
     */
    public static void showSongOptionsDialog(Context context, boolean showDelete, boolean showDownload, SongOptionsCallback callback) {
        try {
            // The listener is attached when the sheet is built, and the row visibility is set
            // afterwards, before show().
            MusicPlayerSheet musicPlayerSheet = new MusicPlayerSheet(context, new MusicPlayerSheet.PlayerSheetListener() {

                @Override
                public void onAddToMuster() {
                    MusterPickDialog musterPickDialog = new MusterPickDialog(context, new MusterPickDialog.OnMusterPickListener() {

                        @Override
                        public void onMusterSelected(CategoryItem item) {
                            if (callback != null) {
                                callback.onResult(item);
                            }
                        }

                        @Override
                        public void onHeaderClicked() {
                            if (callback != null) {
                                callback.onNewMuster();
                            }
                        }
                    });
                    // The song sheet passes type "2" to the picker, as does
                    // showVideoOptionsDialog, while showVideoActionsDialog passes "1".
                    musterPickDialog.withType("2");
                    musterPickDialog.show();
                }

                @Override
                public void onShare() {
                    if (callback != null) {
                        callback.onShare();
                    }
                }

                @Override
                public void onDelete() {
                    if (callback != null) {
                        callback.onDelete();
                    }
                }

                @Override
                public void onDownload() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
            // Both flags are applied before show(), so the sheet opens with its rows already
            // configured.
            musicPlayerSheet.setDownloadVisible(showDownload);
            musicPlayerSheet.setDeleteVisible(showDelete);
            musicPlayerSheet.show();
        }
             catch (WindowManager.BadTokenException e) {
                // Only the message is copied into the new exception; the original stack trace is
                // not chained, so callers see this line as the origin.
                throw new WindowManager.BadTokenException(e.getMessage());
            } catch (SecurityException se) {
                throw new SecurityException(se.getMessage());
            }
    }

    /**
     * Add to muster is handled the same way. Share calls onShare, trash calls onDelete, and
     * next-to-play calls onError. showTrash controls trash, and showShare controls share.
     */
    public static void showVideoActionsDialog(Context context, boolean showTrash, boolean showShare, VideoActionsCallback callback) {
        try {
            // Same flow as the song sheet, except that the sheet's trash and next-to-play events
            // are what reach onDelete and onError.
            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context, new ActionSheetDialog.ShareSheetListener() {

                @Override
                public void onAddToMuster() {
                    MusterPickDialog musterPickDialog = new MusterPickDialog(context, new MusterPickDialog.OnMusterPickListener() {

                        @Override
                        public void onMusterSelected(CategoryItem item) {
                            if (callback != null)
                                callback.onResult(item);
                        }

                        @Override
                        public void onHeaderClicked() {
                            if (callback != null)
                                callback.onNewMuster();

                        }
                    });
                    // This picker gets type "1", unlike the other two sheets, which pass "2".
                    musterPickDialog.withType("1");
                    musterPickDialog.show();
                }

                @Override
                public void onShare() {
                    if (callback != null)
                        callback.onShare();
                }

                @Override
                public void onTrash() {
                    if (callback != null)
                        callback.onDelete();
                }

                @Override
                public void onNextToPlay() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
            // Both visibility flags are set before show(), in the same way as the other sheets.
            actionSheetDialog.setTrashVisible(showTrash);
            actionSheetDialog.setShareVisible(showShare);
            actionSheetDialog.show();
        }
             catch (WindowManager.BadTokenException e) {
                throw new WindowManager.BadTokenException(e.getMessage());
            } catch (SecurityException se) {
                throw new SecurityException(se.getMessage());
            }
    }

    /**
     * Takes a SongOptionsCallback. Share calls onShare, delete calls onDelete, and
     * timing-off calls onError. showTimingOff controls timing-off, and showAddMuster controls
     * add-to-muster.
     */
    public static void showVideoOptionsDialog(Context context, boolean showTimingOff, boolean showAddMuster, SongOptionsCallback callback) {
        try {
            // The listener events are mapped onto a SongOptionsCallback; add-to-muster uses the
            // same picker flow with type "2".
            VideoOptionsDialog videoOptionsDialog = new VideoOptionsDialog(context, new VideoOptionsDialog.VideoOptionsListener() {

                @Override
                public void onAddToMuster() {
                    MusterPickDialog musterPickDialog = new MusterPickDialog(context, new MusterPickDialog.OnMusterPickListener() {

                        @Override
                        public void onMusterSelected(CategoryItem item) {
                            if (callback != null)
                                callback.onResult(item);
                        }

                        @Override
                        public void onHeaderClicked() {
                            if (callback != null)
                                callback.onNewMuster();
                        }
                    });
                    musterPickDialog.withType("2");
                    musterPickDialog.show();
                }

                @Override
                public void onShare() {
                    if (callback != null)
                        callback.onShare();
                }

                @Override
                public void onDelete() {
                    if (callback != null)
                        callback.onDelete();
                }

                @Override
                public void onTimingOff() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
            // Here the flags control the timing-off and add-to-muster rows, not delete or share.
            videoOptionsDialog.setTimingOffVisible(showTimingOff);
            videoOptionsDialog.setAddMusterVisible(showAddMuster);
            videoOptionsDialog.show();
        }
             catch (WindowManager.BadTokenException e) {
                throw new WindowManager.BadTokenException(e.getMessage());
            } catch (SecurityException se) {
                throw new SecurityException(se.getMessage());
            }
    }

    /**
     * type is not passed to InputDialog. It is stored as the new entry's muster type.
     */
    public static void showInputDialog(Context context, String type, InputDialogCallback callback) {
        try {
            // Only onSelected does any work, so nothing is stored unless the user submits a name.
            InputDialog inputDialog = new InputDialog(context, new StringActionListener() {

                @Override
                public void onSelected(String input) {
                    // TextUtils.isEmpty treats null and "" the same way: either one shows a toast
                    // and returns before the database write, the event and the callback.
                    if (TextUtils.isEmpty(input)) {
                        Toast.makeText(context, context.getString(R.string.can_not_null), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Insertion, then dispatch, then callback: SongStateHub listeners are told
                    // about the new muster before the caller's onConfirm runs.
                    MusicDatabase.getInstance(context.getApplicationContext()).insertSongMenu(input, "2", type, "0");
                    SongStateHub.getInstance().dispatchMusterCreated();

                    if (callback != null)
                        callback.onConfirm();
                }

                // Dismissing the dialog stores nothing and never calls the callback.
                @Override
                public void onDismissed(String input) {

                }
            });
            inputDialog.show();
        }
            catch (WindowManager.BadTokenException e) {
                throw new WindowManager.BadTokenException(e.getMessage());
            } catch (SecurityException se) {
                throw new SecurityException(se.getMessage());
            }
    }

    public static void showDefaultInputDialog(Context context, String type, boolean input2, InputDialogCallback callback) {
        showInputDialog(context, type, callback);
    }
}
