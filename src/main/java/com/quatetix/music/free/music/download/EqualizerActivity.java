/*
 * Screen for audio effects: an on/off switch, five equalizer band bars, a preset list, bass-boost
 * and virtualizer knobs, and a music-volume bar. onCreate's order matters. Views are bound, saved
 * bar positions are restored, and then live levels from the shared Equalizer overwrite them. The
 * presets are built before the saved preset is highlighted and applied. The Equalizer and
 * BassBoost come from AudioEffects after the player client is asked to load them, and either may
 * be null, which leaves those controls without effect. User changes go to the player client or the
 * effect and are saved in Prefs, while a receiver keeps the volume bar in step with system volume
 * changes.
 */
package com.quatetix.music.free.music.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.knob.Croller;
import com.quatetix.music.free.music.download.common.view.MySeekbar;

import app.util2.AudioEffects;
import app.util2.Logger;
import app.util2.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EqualizerActivity extends BaseActivity {

    public ImageView switchButton;     // 均衡器开关

    public MySeekbar band1Seekbar;     // 频带1
    public MySeekbar band2Seekbar;     // 频带2
    public MySeekbar band3Seekbar;     // 频带3
    public MySeekbar band4Seekbar;     // 频带4
    public MySeekbar band5Seekbar;     // 频带5

    public Croller bassBoostKnob;      // 重低音
    public Croller virtualizerKnob;    // 虚拟

    /**
     * Mirrors both the saved switch pref and the switch view's selected state.
     */
    public boolean equalizerEnabled = false;       // 控制是否允许频带


    /**
     * Filled lazily by initEqualizer from AudioEffects. It stays null when no equalizer could be
     * loaded.
     */
    public Equalizer equalizer = null;

    public LinearLayout presetReverbLayout;        // 预置音效列表

    /**
     * Number of the selected preset. It also indexes presetViews, because the views are added in
     * preset order.
     */
    public int presetIndex = 0;

    public TextView frequencyLabel1;
    public TextView frequencyLabel2;
    public TextView frequencyLabel3;
    public TextView frequencyLabel4;
    public TextView frequencyLabel5;

    /**
     * Holds one TextView per equalizer preset, in preset-number order, filled by initPresetReverb.
     */
    public List<TextView> presetViews = new ArrayList<>();

    public SeekBar volumeBar;

    public AudioManager audioManager;

    public BassBoost bassBoost = null;


    public void onBackButton(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        // 初始化控制键的监听
        bindViews();
        // This runs before initBands. The saved bar positions are set first, then replaced by the
        // live equalizer levels when an equalizer exists.
        setupListeners();
        setAdsEnabled(false);
        // 获取数据

        equalizerEnabled = Prefs.getBoolean(this, "_equalizer_switch_", false);

        // 初始频带并且显示
        initBands();

        // Brings the switch view in line with the value just loaded from prefs.
        updateSwitch();

        try {
            // A null AudioManager makes initVolume throw. The exception is caught so that the rest
            // of setup still runs.
            initVolume();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        //BroadcastReceiver 用于获取改变音量的 系统广播
        registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));

        // 循环读取预置的 系统 音效
        initPresetReverb();


        // 显示预置 音效
        restorePresetStyle();

        // restorePresetStyle above must come after initPresetReverb, because highlightPreset walks
        // presetViews, which stays empty until the presets are built. This line then applies the
        // restored preset number to the equalizer.
        applyPreset();

        // 初始化 重低音
        initBassBoost();

        // 支持虚拟化
        initVirtualizer();

    }


    public BroadcastReceiver volumeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The bar is only moved once initVolume has set audioManager. It then takes the
            // current music-stream volume.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                if (audioManager != null) {
                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws, for example when onCreate
            // failed before registerReceiver, so the call is wrapped.
            unregisterReceiver(volumeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void restoreBandSeekbar(MySeekbar mySeekbar, int savedMax, int savedProgress) {
        // Prefs return -1 when nothing is saved, so only positive values are applied. A saved
        // progress of exactly 0 is skipped as well.
        if (savedProgress > 0 && savedMax > 0) {
            try {
                mySeekbar.setMax(savedMax);
                mySeekbar.setProgress(savedProgress);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public final void restorePresetStyle() {
        // The preset number is stored as a string, and the default "0" selects the first preset.
        presetIndex = Integer.parseInt(Prefs.getString(EqualizerActivity.this, "_tag_scenes_style_", "0"));
        highlightPreset();
    }


    public final void bindViews() {
        switchButton = findViewById(R.id.imageSwitch);
        band1Seekbar = findViewById(R.id.firstSeekbar);
        band2Seekbar = findViewById(R.id.secondSeekbar);
        band3Seekbar = findViewById(R.id.thirdSeekbar);
        band4Seekbar = findViewById(R.id.fourthSeekbar);
        band5Seekbar = findViewById(R.id.fivthSeekbar);

        bassBoostKnob = findViewById(R.id.subwoofer);
        virtualizerKnob = findViewById(R.id.virtual);

        presetReverbLayout = findViewById(R.id.layoutPresetReverb);

        volumeBar = findViewById(R.id.volume);

        frequencyLabel1 = findViewById(R.id.frequency_1);
        frequencyLabel2 = findViewById(R.id.frequency_2);
        frequencyLabel3 = findViewById(R.id.frequency_3);
        frequencyLabel4 = findViewById(R.id.frequency_4);
        frequencyLabel5 = findViewById(R.id.frequency_5);
    }

    public final void initVirtualizer() {
        // The virtualizer knob only reads and saves its position, which defaults to 1. No audio
        // effect is changed here.
        int curVirtual = Prefs.getInt(this, "_tag_virtual_", 1);
        virtualizerKnob.setProgress(curVirtual);
        virtualizerKnob.setOnProgressChangedListener(new Croller.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                Prefs.putValue(EqualizerActivity.this, "_tag_virtual_", progress);
            }
        });
    }

    public final void initVolume() throws NullPointerException {
        // getSystemService may return null, and the declared NullPointerException lets onCreate
        // catch that case.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The bar's range is the device's music-stream range, so each progress step is one volume
        // step.
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(curVolume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so a setProgress from volumeReceiver also calls
                // setStreamVolume, with the volume it just read.
                if (audioManager != null) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    /**
     * 格式化频率文本
     */
    public final String formatFrequency(float f) {
        String frequencyText;
        // Example: 14000 becomes "14.0KHz" and 60 becomes "60.0Hz", since a float always prints
        // with a decimal part.
        if (f >= 1000) {
            f = f / 1000;
            frequencyText = f + "KHz";
        } else {
            frequencyText = f + "Hz";
        }
        return frequencyText;
    }

    /**
     * 应用预设的音效
     */
    public final void applyPreset() {
        try {
            if (equalizer != null) {
                // presetIndex comes from a string pref. If the equalizer rejects that number, the
                // exception is only printed.
                equalizer.usePreset((short) presetIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void highlightPreset() {
        for (int i = 0; i < presetViews.size(); i++) {
            TextView textView = presetViews.get(i);
            // One view is marked selected when presetIndex is in range, and none when it is not.
            if (i == presetIndex) {
                textView.setSelected(true);
                textView.setBackgroundResource(R.drawable.press_select);
            } else {
                textView.setSelected(false);
                textView.setBackgroundResource(R.drawable.press_normal);
            }
        }

    }


    public final void setupListeners() {

        // 开关键
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The order is flip, redraw, persist, then tell the player. If the player call
                    // throws, the flag and the pref have already changed.
                    equalizerEnabled = !equalizerEnabled;
                    // 更新开关显示
                    updateSwitch();

                    Prefs.putValue(EqualizerActivity.this, "_equalizer_switch_", equalizerEnabled);

                    App.getInstance().initPlayerManager().setEqualizerEnabled(equalizerEnabled);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        });

        try {

            // The keys follow the equalizer_N_max and equalizer_N_progress pattern that
            // setupBandSeekbar writes.
            int bandMaxVal = Prefs.getInt(getApplicationContext(), "equalizer_1_max", -1);
            int bandCurProgress = Prefs.getInt(getApplicationContext(), "equalizer_1_progress", -1);
            restoreBandSeekbar(band1Seekbar, bandMaxVal, bandCurProgress);

            bandMaxVal = Prefs.getInt(getApplicationContext(), "equalizer_2_max", -1);
            bandCurProgress = Prefs.getInt(getApplicationContext(), "equalizer_2_progress", -1);
            restoreBandSeekbar(band2Seekbar, bandMaxVal, bandCurProgress);

            bandMaxVal = Prefs.getInt(getApplicationContext(), "equalizer_3_max", -1);
            bandCurProgress = Prefs.getInt(getApplicationContext(), "equalizer_3_progress", -1);
            restoreBandSeekbar(band3Seekbar, bandMaxVal, bandCurProgress);

            bandMaxVal = Prefs.getInt(getApplicationContext(), "equalizer_4_max", -1);
            bandCurProgress = Prefs.getInt(getApplicationContext(), "equalizer_4_progress", -1);
            restoreBandSeekbar(band4Seekbar, bandMaxVal, bandCurProgress);

            bandMaxVal = Prefs.getInt(getApplicationContext(), "equalizer_5_max", -1);
            bandCurProgress = Prefs.getInt(getApplicationContext(), "equalizer_5_progress", -1);
            restoreBandSeekbar(band5Seekbar, bandMaxVal, bandCurProgress);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initBassBoost() {
        try {
            // Asks the player client to load the effect, then reads the shared static field. A
            // null App instance leaves bassBoost null.
            App.getInstance().initPlayerManager().loadBassBoost();
            bassBoost = AudioEffects.bassBoost;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The range is set even when no BassBoost exists, so the knob always spans 1 to 11.
        bassBoostKnob.setMax(11);
        bassBoostKnob.setMin(1);

        // Without a BassBoost, the knob gets no saved position and no listener.
        if (bassBoost == null) {
            return;
        }

        String curVal = Prefs.getString(EqualizerActivity.this, "_tag_bass_boost_", "1");

        // Turns the saved strength back into a knob position. Example: "454" / 90.90909 = 4.99,
        // which rounds to 5.
        bassBoostKnob.setProgress(Math.round(Integer.parseInt(curVal) / 90.90909f));

        bassBoostKnob.setOnProgressChangedListener(
                new Croller.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        try {
                            Logger.logError("bass progress-" + progress);

                            if (bassBoost != null) {
                                // 设置
                                short strength;

                                // Turns the knob position into a strength for setStrength.
                                // Example: 5 * 90.90909 = 454.5, cast to 454. The strength, not
                                // the position, is what gets saved.
                                if (progress == 1000)
                                    strength = 1000;
                                else
                                    strength = (short) (progress * 90.90909f);

                                bassBoost.setStrength(strength);

                                Prefs.putValue(EqualizerActivity.this, "_tag_bass_boost_", "" + strength);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }


    /**
     * 初始化EQ，如果有的话使用前一次使用的，如果没有进行初始化
     */

    public final Equalizer initEqualizer() {

        // The load runs at most once while it succeeds. If AudioEffects.equalizer stays null, the
        // next call tries again.
        if (equalizer == null) {
            App.getInstance().initPlayerManager().loadEqualizer();
            equalizer = AudioEffects.equalizer;
        }

        return equalizer;
    }

    public void initBands() {

        initEqualizer();

        try {
            if (equalizer != null) {

                // Band levels are in millibels. The range is read once and passed to every bar.
                final short minEqualizer = equalizer.getBandLevelRange()[0];
                final short maxEqualizer = equalizer.getBandLevelRange()[1];

                short bandCount = equalizer.getNumberOfBands();

                // Only bands 0 to 4 have bars, so extra bands are ignored. On a device with fewer
                // bands, the unused bars keep their restored positions.
                for (short i = 0; i < bandCount; i++) {
                    int frequency = equalizer.getCenterFreq(i) / 1000; // milliHertz to Hz

                    short currentLevel = equalizer.getBandLevel(i);



                    if (i == 0) {
                        setupBandSeekbar(band1Seekbar, i, minEqualizer, maxEqualizer, currentLevel, "equalizer_1");
                        frequencyLabel1.setText(formatFrequency(frequency));
                    } else if (i == 1) {
                        setupBandSeekbar(band2Seekbar, i, minEqualizer, maxEqualizer, currentLevel, "equalizer_2");
                        frequencyLabel2.setText(formatFrequency(frequency));
                    } else if (i == 2) {
                        setupBandSeekbar(band3Seekbar, i, minEqualizer, maxEqualizer, currentLevel, "equalizer_3");
                        frequencyLabel3.setText(formatFrequency(frequency));
                    } else if (i == 3) {
                        setupBandSeekbar(band4Seekbar, i, minEqualizer, maxEqualizer, currentLevel, "equalizer_4");
                        frequencyLabel4.setText(formatFrequency(frequency));
                    } else if (i == 4) {
                        setupBandSeekbar(band5Seekbar, i, minEqualizer, maxEqualizer, currentLevel, "equalizer_5");
                        frequencyLabel5.setText(formatFrequency(frequency));
                    }
                }
            }
        } catch (UnsupportedOperationException e) {
            // If the effect rejects these calls with UnsupportedOperationException, the bars keep
            // whatever positions they already had.
            e.printStackTrace();
        }
    }

    public final void updateSwitch() {
        if (switchButton != null) {
            switchButton.setSelected(equalizerEnabled);
        }
    }


    /**
     * 为每一个系统预置音效创建按钮
     */

    public final void initPresetReverb() {

        try {

            initEqualizer();

            if (equalizer != null) {
                // Preset numbers run from 0 to getNumberOfPresets() - 1 and views are appended in
                // that order, so a list index equals its preset number.
                for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                    String presetName = equalizer.getPresetName(i).toLowerCase();
                    // Because it is inflated with a null parent, the root's layout_ attributes
                    // from XML are not applied.
                    TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_preset_reverb_item, null);

                    textView.setText(toTitleCase(presetName));

                    final short presetId = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // On click, the view is highlighted, the preset is applied, and
                                // initBands reruns so the bars and their prefs show the preset's
                                // levels. The preset number is saved last.
                                presetIndex = presetId;
                                highlightPreset();

                                // 应用预置音效
                                equalizer.usePreset(presetId);
                                initBands();
                                // 保存状态
                                Prefs.putValue(EqualizerActivity.this, "_tag_scenes_style_", presetId + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    presetViews.add(textView);
                    presetReverbLayout.addView(textView);
                }
            }
        } catch (UnsupportedOperationException e) {
            // Either exception ends the loop, so later presets get no views, but the activity
            // keeps running.
            e.printStackTrace();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }


    public String toTitleCase(String givenString) {
        // Prints the raw lowercase preset name to standard output.
        System.out.println(givenString);


        StringBuffer sb = new StringBuffer();

        // Capitalizes the first letter of each run of letters and lowercases the rest. Other
        // characters pass through appendReplacement and appendTail unchanged, so "heavy metal"
        // becomes "Heavy Metal".
        Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(givenString);
        while (matcher.find())
            matcher.appendReplacement(sb, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());

        return matcher.appendTail(sb).toString();

    }


    /**
     * 为每一个独立的频率段创建位置
     */
    public final void setupBandSeekbar(final MySeekbar mySeekbar, final short band, final int min, final int maxEqualizer, final int currentLevel, final String groupName) {
        // The bar runs from 0 to (max - min), and a bar position maps back as level = min +
        // progress. Example: a range of -1500 to 1500 gives a bar max of 3000.
        mySeekbar.setMax(maxEqualizer - min);
        int progress;
        // In that example, a level of 300 becomes 300 + 1500 = 1800, and a level of -300 becomes
        // -300 + 1500 = 1200. Progress 1200 then sends -1500 + 1200 = -300 back.
        if (currentLevel >= 0)
            progress = currentLevel - min;
        else
            progress = currentLevel + maxEqualizer;

        mySeekbar.setProgress(progress);

        try {
            // Saving here keeps the prefs in step with the live level, so a later
            // restoreBandSeekbar starts from it.
            Prefs.putValue(this.getApplicationContext(), groupName + "_progress", progress);
            Prefs.putValue(this.getApplicationContext(), groupName + "_max", maxEqualizer - min);
        } catch (Exception e) {
            e.printStackTrace();
        }


        mySeekbar.setOnProgressChangeListener(new MySeekbar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int newProgress) {
                try {
                    // The level goes through the player client, not the local equalizer field. The
                    // pref save below still runs if this call fails.
                    App.getInstance().initPlayerManager().setEqualizerBandLevel(band, (short) (min + newProgress));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    Prefs.putValue(EqualizerActivity.this.getApplicationContext(), groupName + "_progress", newProgress);
                    Prefs.putValue(EqualizerActivity.this.getApplicationContext(), groupName + "_max", maxEqualizer - min);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
