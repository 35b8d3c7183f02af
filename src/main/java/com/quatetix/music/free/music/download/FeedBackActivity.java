/*
 * Form that sends a song title and artist as a feedback request. onSend checks both fields, shows
 * a loading layer, and builds a GET URL with both values URL-encoded plus common parameters. It
 * then sends the URL with ApiClient. Each callback is posted to MainHandler: failure shows a toast
 * and hides the layer, while success shows a toast and closes the screen.
 */
package com.quatetix.music.free.music.download;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quatetix.music.free.music.download.base.BaseActivity;

import app.api.ApiClient;
import app.api.CommonParams;
import app.util2.AppInfo;
import app.util2.MainHandler;

import java.net.URLEncoder;

public class FeedBackActivity extends BaseActivity {

    public EditText songNameInput;

    public EditText singerNameInput;

    /**
     * Covers the form while a request is in flight.
     */
    public FrameLayout loadingLayout;

    public void onButtonBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);


        songNameInput = findViewById(R.id.songName);
        singerNameInput = findViewById(R.id.singerName);

        loadingLayout = findViewById(R.id.layoutLoading);

        // Starts hidden. It is shown only after both fields pass the checks in onSend.
        loadingLayout.setVisibility(View.GONE);
        // 加载层拦截点击
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



    }

    /**
     * 发送
     */
    public void onSend(View view) {
        try {

            String songName = songNameInput.getText().toString();
            // The song name is checked first, so when both fields are empty only the song toast
            // appears.
            if (AppInfo.isEmpty(songName)) {
                showToastRes(R.string.song_not_null);
            } else {
                String singerName = singerNameInput.getText().toString();
                if (AppInfo.isEmpty(singerName)) {
                    showToastRes(R.string.singer_not_null);
                } else {
                    // Shown before the request is sent. Only the error path hides it again,
                    // because the success path closes the activity instead.
                    loadingLayout.setVisibility(View.VISIBLE);

                    // Both inputs are URL-encoded as UTF-8, so spaces or & in a name cannot break
                    // the query string. The checked UnsupportedEncodingException from encode falls
                    // through to the generic catch.
                    String url = "http://feedback.example/Api/feedback_song?title=" + URLEncoder.encode(songName, "UTF-8") +
                            "&artist=" + URLEncoder.encode(singerName, "UTF-8") + "&" + CommonParams.buildQueryString(this);

                    ApiClient.pingUrl(url,
                            new ApiClient.ResultCallback() {
                                @Override
                                public void onError() {
                                    // UI work is posted through MainHandler, so the toast and
                                    // visibility change run on that handler's thread whichever
                                    // thread ApiClient calls back on.
                                    MainHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToastRes(R.string.send_fail);
                                            if (loadingLayout != null) {
                                                loadingLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(final String result) {
                                    MainHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The layer is left visible here, because finish
                                            // closes the screen right after the toast.
                                            showToastRes(R.string.send_success);
                                            finish();
                                        }
                                    });
                                }
                            });
                }
            }
        } catch (NullPointerException e) {
            // A null view or input lands here and shows the failure toast. Any other exception is
            // only printed, with no toast and the loading layer still showing.
            showToastRes(R.string.send_fail);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
