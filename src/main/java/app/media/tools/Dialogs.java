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
 * Static helpers that show option sheets and pass each tapped action to a callback. The callback
 * may be null, and every call to it is guarded.
 */
public class Dialogs {

    /**
     * The Secondary, Tertiary and Primary callbacks declare the same methods. Each show method
     * maps its sheet's actions onto them differently.
     */
    public interface SecondaryDialogCallback {

        void onShare();

        void onResult(CategoryItem item);

        void onDelete();

        void onNewMuster();

        void onError();
    }

    public interface TertiaryDialogCallback {

        void onShare();

        void onResult(CategoryItem item);

        void onDelete();

        void onNewMuster();

        void onError();
    }

    public interface PrimaryDialogCallback extends SecondaryDialogCallback {

        void onShare();

        void onResult(CategoryItem item);

        void onDelete();

        void onNewMuster();

        void onError();
    }

    public interface InputDialogCallback {

        void onConfirm();
    }

    /**
     * Add to muster opens MusterPickDialog: picking an item calls onResult, and the header calls
     * onNewMuster. Share calls onShare, delete calls onDelete, and download calls onError.
     * showPlay controls the delete entry, and download is always shown.
     */
    public static void showMainPopupDialog(Context context, boolean showPlay, PrimaryDialogCallback callback) {
        showSecondaryDialog(context, showPlay, true, callback);
    }

    /**
     * The sheet of showMainPopupDialog, with the delete and download rows set by the two flags.
     */
    public static void showSecondaryDialog(Context context, boolean showPlay, boolean showDownload, SecondaryDialogCallback callback) {
        try {
            MusicPlayerSheet musicPlayerSheet;
            musicPlayerSheet = new MusicPlayerSheet(context, new MusicPlayerSheet.PlayerSheetListener() {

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
            musicPlayerSheet.setDownloadVisible(showDownload);
            musicPlayerSheet.setDeleteVisible(showPlay);
            musicPlayerSheet.show();
            return;
        }
             catch (WindowManager.BadTokenException bade) {
                throw new WindowManager.BadTokenException(bade.getMessage());
            } catch (SecurityException se) {
                throw new SecurityException(se.getMessage());
            }
    }

    /**
     * Add to muster is handled the same way. Share calls onShare, trash calls onDelete, and
     * next-to-play calls onError. showPlay controls trash, and boolean2 controls share.
     */
    public static void showTertiaryPopupDialog(Context context, boolean showPlay, boolean boolean2, TertiaryDialogCallback callback) {
        try {
            ActionSheetDialog actionSheetDialog;
            actionSheetDialog = new ActionSheetDialog(context, new ActionSheetDialog.ShareSheetListener() {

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
            actionSheetDialog.setTrashVisible(showPlay);
            actionSheetDialog.setShareVisible(boolean2);
            actionSheetDialog.show();
            return;
        }
             catch (WindowManager.BadTokenException bade) {
                throw new WindowManager.BadTokenException(bade.getMessage());
            } catch (SecurityException se) {
                throw new SecurityException(se.getMessage());
            }
    }

    /**
     * Takes a SecondaryDialogCallback. Share calls onShare, delete calls onDelete, and
     * timing-off calls onError. showPlay controls timing-off, and boolean2 controls add-to-muster.
     */
    public static void showQuaternaryPopupDialog(Context context, boolean showPlay, boolean boolean2, SecondaryDialogCallback callback) {
        try {
            VideoOptionsDialog videoOptionsDialog;
            videoOptionsDialog = new VideoOptionsDialog(context, new VideoOptionsDialog.VideoOptionsListener() {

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
            videoOptionsDialog.setTimingOffVisible(showPlay);
            videoOptionsDialog.setAddMusterVisible(boolean2);
            videoOptionsDialog.show();
            return;
        }
             catch (WindowManager.BadTokenException bade) {
                throw new WindowManager.BadTokenException(bade.getMessage());
            } catch (SecurityException se) {
                throw new SecurityException(se.getMessage());
            }
    }

    /**
     * type is not passed to InputDialog. It is stored as the new entry's muster type.
     */
    public static void showInputDialog(Context context, String type, InputDialogCallback callback) {
        try {
            InputDialog inputDialog;
            inputDialog = new InputDialog(context, new StringActionListener() {

                @Override
                public void onSelected(String input) {
                    // Null or empty input only shows a toast. Nothing is stored, and the callback
                    // is not called.
                    if (TextUtils.isEmpty(input)) {
                        Toast.makeText(context, context.getString(R.string.can_not_null), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    MusicDatabase.getInstance(context.getApplicationContext()).insertSongMenu(input, "2", type, "0");
                    // Dispatched after the insert, so anything it triggers sees the new entry. The
                    // callback runs last.
                    SongStateHub.getInstance().dispatchMusterCreated();

                    if (callback != null)
                        callback.onConfirm();
                }

                @Override
                public void onDismissed(String input) {

                }
            });
            inputDialog.show();
            return;
        }
            catch (WindowManager.BadTokenException bade) {
                throw new WindowManager.BadTokenException(bade.getMessage());
            } catch (SecurityException se) {
                throw new SecurityException(se.getMessage());
            }
    }

    public static void showDefaultInputDialog(Context context, String type, boolean input2, InputDialogCallback callback) {
        showInputDialog(context, type, callback);
    }
}
