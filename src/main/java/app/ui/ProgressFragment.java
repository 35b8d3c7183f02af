/*
 * Base fragment with two helpers. One disposes an Rx subscription only while it is still live. The
 * other shows a PermissionDialog: a bad window token is only logged, and a SecurityException
 * becomes an overlay-permission-needed event on VideoListHub.
 */
package app.ui;

import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.dialog.PermissionDialog;
import app.event.VideoListHub;

import io.reactivex.disposables.Disposable;

public class ProgressFragment extends Fragment {
    public View rootView;

    public void disposeSafely(Disposable disposable) {
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

    }

    public void showPermissionDialog(){
        try {
            PermissionDialog dialog = new PermissionDialog(getContext());
            dialog.show();
        }catch (WindowManager.BadTokenException e){

            e.printStackTrace();
        }catch (SecurityException e){

            VideoListHub.getInstance().dispatchOverlayPermissionNeeded();
        }
    }


}
