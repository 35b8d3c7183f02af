/*
 * A process-wide singleton that binds to VideoPlayerService and forwards calls to it through the
 * IVideoPlayer binder interface. bindService must run first; until onServiceConnected delivers the
 * interface and sets isLinked, every forwarding method does nothing, and the getters return null
 * or false. A RemoteException from any call is printed and swallowed, so callers see the same
 * defaults as when unbound. unbindService and onServiceDisconnected both clear the interface, so
 * calls stop until a new connection arrives.
 */
package com.quatetix.music.free.music.download.player.video;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.quatetix.music.free.music.download.common.IVideoPlayer;
import com.quatetix.music.free.music.download.common.bean.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerBinder {

    /**
     * isLinked and iVideoPlayer are set and cleared together by conn and unbindService; every
     * forwarding method checks both before calling.
     */
    private boolean isLinked = false;
    private IVideoPlayer iVideoPlayer = null;

    /**
     * Returns the single instance held by Holder.
     */
    public static VideoPlayerBinder getInstance() {
        return Holder._instance;
    }

    public void addVideos(ArrayList<Video> videos) {
        if (isLinked && null != iVideoPlayer) {
            try {
                this.iVideoPlayer.addVideos(videos);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns early when already connected, so repeated calls do not bind twice. Otherwise it
     * clears both fields and binds with BIND_AUTO_CREATE, which starts the service if needed; the
     * interface only arrives later in onServiceConnected, so calls made right after this returns
     * are still dropped.
     */
    public void bindService(Context context) {
        if (isLinked && null != this.iVideoPlayer)
            return;

        this.isLinked = false;
        this.iVideoPlayer = null;

        Intent intent = new Intent(context, VideoPlayerService.class);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    public void clearPlayList() {
        if (isLinked && null != iVideoPlayer) {
            try {
                this.iVideoPlayer.clearPlayList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null both when unbound and when the remote call fails, so callers must handle null.
     */
    public List<Video> getPlayList() {
        List<Video> list = null;
        if (isLinked && null != iVideoPlayer) {
            try {
                list = this.iVideoPlayer.getPlayList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Null when unbound, when the remote call fails, or whatever the service itself returns.
     */
    public Video getPlayingItem() {
        Video item = null;
        if (isLinked && null != iVideoPlayer) {
            try {
                item = this.iVideoPlayer.getPlayingItem();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    public void hidePlayer() {
        if (isLinked && null != iVideoPlayer) {
            try {
                this.iVideoPlayer.hidePlayer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False when unbound or on failure, which callers cannot tell apart from a bar that is hidden.
     */
    public boolean isPlayerBarShowing() {
        boolean showing = false;
        if (isLinked && null != iVideoPlayer) {
            try {
                showing = this.iVideoPlayer.isPlayerBarShowing();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return showing;
    }

    public void onPlayAction(String action) {
        if (isLinked && null != iVideoPlayer) {
            try {
                this.iVideoPlayer.onPlayAction(action);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseHomeAction() {
        if (isLinked && null != iVideoPlayer) {
            try {
                this.iVideoPlayer.pauseHomeAction();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The position is passed through without a range check here.
     */
    public void playSpecifiedItem(int position) {
        if (isLinked && null != iVideoPlayer) {
            try {
                this.iVideoPlayer.playSpecifiedItem(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeItem(Video video) {
        if (isLinked && null != iVideoPlayer) {
            try {
                this.iVideoPlayer.removeItem(video);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void resumeHomeAction() {
        if (isLinked && null != iVideoPlayer) {
            try {
                this.iVideoPlayer.resumeHomeAction();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void resumePlayer() {
        if (isLinked && null != iVideoPlayer) {
            try {
                this.iVideoPlayer.resumePlayer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlayList(ArrayList<Video> videos) {
        if (isLinked && null != iVideoPlayer) {
            try {
                this.iVideoPlayer.setPlayList(videos);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void showPowerPlayer() {
        if (isLinked && null != iVideoPlayer) {
            try {
                this.iVideoPlayer.showPowerPlayer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void unbindService(Context context) {
        // conn must currently be bound; Android throws IllegalArgumentException when unbinding a
        // connection it does not know.
        context.unbindService(conn);
        // No callback reports an unbind, so the proxy is dropped here and the next bindService
        // binds again.
        this.isLinked = false;
        this.iVideoPlayer = null;
    }

    /**
     * One connection object serves both bindService and unbindService; the system matches the
     * unbind by this same instance.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // asInterface returns the local object when the service runs in this process and a
            // proxy otherwise.
            iVideoPlayer = IVideoPlayer.Stub.asInterface(binder);
            isLinked = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            iVideoPlayer = null;
            isLinked = false;
        }
    };

    /**
     * Private so getInstance is the only way to obtain the binder.
     */
    private VideoPlayerBinder() {

    }

    /**
     * Keeping the instance in a nested class delays its creation until Holder is first used, and
     * class initialization runs that creation only once.
     */
    public static class Holder {

        private static VideoPlayerBinder _instance = new VideoPlayerBinder();

        private Holder() {

        }
    }
}
