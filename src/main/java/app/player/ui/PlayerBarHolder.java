/*
 * Keeps one PlayerBar view, inflated lazily with no parent, and forwards play state, progress and
 * the current song to it. The setters do not touch the view directly: they post a task through
 * MainHandler, and each task inflates the bar first if needed. attachTo moves the same bar from
 * its current parent into a new one, so a single view follows the UI from screen to screen.
 */
package app.player.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.player.music.player_bar.PlayerBar;

import app.ids.LayoutIds;
import app.util2.MainHandler;

public class PlayerBarHolder {
    public static class Holder {
        public static PlayerBarHolder instance = new PlayerBarHolder();

        public static PlayerBarHolder getInstance() {
            return instance;
        }
    }

    public static PlayerBarHolder getInstance() {
        return Holder.getInstance();
    }

    /**
     * Inflated from the Context of the first caller and kept for the life of the process.
     */
    public PlayerBar bar = null;

    public PlayerBar inflateBar(Context context) {
        if (bar == null)
            bar = (PlayerBar) LayoutInflater.from(context).inflate(LayoutIds.playerBar, null);
        return bar;
    }

    public void setPlayState(Context context, String state) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Each posted task inflates on demand, so a setter called before attachTo still
                // creates the bar and sets its state.
                if (bar == null)
                    inflateBar(context);
                if (bar == null)
                    return;

                bar.setPlayState(state);
            }
        });
    }

    public void setProgress(Context context, int current, int max) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (bar == null)
                    inflateBar(context);
                if (bar == null)
                    return;

                bar.setProgress(current, max);

            }
        });
    }

    public void setSong(Context context, Song song) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (bar == null)
                    inflateBar(context);

                if (bar == null)
                    return;

                bar.setSong(song);
            }
        });

    }

    public void attachTo(Context context, ViewGroup parent) {
        try {
            if (bar == null)
                inflateBar(context);
            if (bar == null)
                return;

            // A view can have only one parent, so the bar is detached first; removeAllViews clears
            // every child of the old parent, not only the bar.
            if (bar.getParent() != null)
                ((ViewGroup) bar.getParent()).removeAllViews();

            parent.addView(bar);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
