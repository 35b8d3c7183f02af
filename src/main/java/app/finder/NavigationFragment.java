/*
 * Builds the side navigation panel: it inflates the layout, shows two stored toggles (night mode
 * through the theme index, and the music lock screen) as icon selection states, and wires each row
 * to a screen, a dialog, an email draft or a browser link. Once the view exists, initViews reads
 * the stored preferences, posts the cross-promotion card to the main handler, binds the click
 * listeners, and then shows or hides the alarm's new-tag from a persisted flag. The toggle
 * handlers update both the stored value and the icon, so the two stay in step.
 */
package app.finder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.EqualizerActivity;
import com.quatetix.music.free.music.download.FeedBackActivity;
import com.quatetix.music.free.music.download.ParseActivity;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.RescanActivity;
import com.quatetix.music.free.music.download.ThemeActivity;
import com.quatetix.music.free.music.download.alarm.AlarmActivity;

import app.dialog.TimerDialog;
import app.media.tools.PreferenceStore;
import app.ui.ProgressFragment;
import app.util2.AdTracker;
import app.util2.AppState;
import app.util2.MainHandler;
import app.util2.Prefs;
import app.util2.model.CategoryInfo;
import app.event.UpdateHub;
import app.imageloader.ImageLoader;

import java.util.Locale;

/**
 * Uses the inherited rootView, which onCreateView assigns and every lookup below depends on.
 */
public class NavigationFragment extends ProgressFragment {

	/**
	 * Holds the cross-promotion card; it is replaced each time the posted runnable in
	 * showCrossPromo succeeds.
	 */
	public RelativeLayout crossContainer;
	/**
	 * A selected icon means the stored theme index is 0.
	 */
	public ImageView nightModeIcon;
	/**
	 * Visible until the alarm screen has been opened once.
	 */
	public ImageView alarmTag;
	public ImageView lockScreenIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework attaches the returned view itself.
		rootView = inflater.inflate(R.layout.layout_navigation, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after super so that rootView is already inflated.
		initViews();
	}

	public final void initViews() {

		ImageView paymentTag = rootView.findViewById(R.id.paymentCrown);

		RelativeLayout paymentLayout = rootView.findViewById(R.id.layout_side_payment);

		alarmTag = rootView.findViewById(R.id.alarmNewTag);

		// A NullPointerException here is only logged, so the rest of initViews still runs.
		try {
			nightModeIcon = rootView.findViewById(R.id.navigation_bottom_night_mode);
			// Index 0 counts as night mode, and the default is 2, so an unset preference leaves
			// the icon unselected.
			if (Prefs.getInt(getContext(), "_tag_theme_index_", 2) == 0) {
				nightModeIcon.setSelected(true);
			} else {
				nightModeIcon.setSelected(false);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		lockScreenIcon = rootView.findViewById(R.id.navigation_bottom_lock_screen);
		boolean state = Prefs.getBoolean(getContext(), "_tag_music_lock_screen_", false);
		lockScreenIcon.setSelected(state);

		// Must be assigned before showCrossPromo, because the posted runnable reads it.
		crossContainer = rootView.findViewById(R.id.crossContainer);
		showCrossPromo();

		bindClicks();

		// The flag stays false until openAlarm stores true, so the tag shows until the first alarm
		// visit.
		boolean isAlarmClick = PreferenceStore.getInstance(getContext()).getBoolean("alarmClick");
		alarmTag.setVisibility(isAlarmClick ? View.GONE : View.VISIBLE);
	}

	public void showCrossPromo() {
		//app cross promotion
		MainHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				try {
					final CategoryInfo info = AppState.getInstance().getCrossPromo();
					// Without promo data, or with visible false, it returns and leaves the
					// container's current content untouched.
					if (info == null || !info.visible)
						return;

					// Inflated with the application context and no parent; it is attached to
					// crossContainer further down.
					final View container = LayoutInflater.from(App.getInstance()).inflate(R.layout.layout_navigation_cross, null);
					((TextView)container.findViewById(R.id.title)).setText(info.getTitle());
					((TextView)container.findViewById(R.id.subtitle)).setText(info.getSubtitle());
					((TextView)container.findViewById(R.id.action)).setText(info.getAction());
					ImageLoader.loadPlain(App.getInstance(), info.getIconUrl(), container.findViewById(R.id.icon));
					container.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							try{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// If no app can handle the link, the ActivityNotFoundException is
								// only logged.
								intent.setData(Uri.parse(info.getLink()));
								startActivity(intent);
							}catch(ActivityNotFoundException e){
								e.printStackTrace();
							}
						}
					});

					// Clearing first keeps at most one card, even when showCrossPromo is called
					// again.
					crossContainer.removeAllViews();
					crossContainer.addView(container);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Maps each row id to exactly one handler; an id missing from the layout would throw here.
	 */
	public void bindClicks() {
		rootView.findViewById(R.id.onEqualizer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openEqualizer();
			}
		});

		rootView.findViewById(R.id.onAlarm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlarm();
			}
		});

		rootView.findViewById(R.id.onRingClip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openRingClip();
			}
		});

		rootView.findViewById(R.id.onTheme).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openTheme();
			}
		});

		rootView.findViewById(R.id.onNightMode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleNightMode();
			}
		});

		rootView.findViewById(R.id.onTimingOff).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTimingOffDialog();
			}
		});

		rootView.findViewById(R.id.onAttention).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openTwitter();
			}
		});

		rootView.findViewById(R.id.onFeedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendFeedback();
			}
		});

		rootView.findViewById(R.id.onReport).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openFeedback();
			}
		});

		rootView.findViewById(R.id.onStar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openParse();
			}
		});
		rootView.findViewById(R.id.onMusicLockScreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleMusicLockScreen();
			}
		});
		rootView.findViewById(R.id.onRescan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openRescan();
			}
		});
	}

	public void openRingClip() {
	}

	public void openFeedback() {
		startActivity(new Intent(getContext(), FeedBackActivity.class));
	}

	public void openAlarm() {
		startActivity(new Intent(getContext(), AlarmActivity.class));
		// The tag is hidden at once and the flag is persisted, so later calls to initViews keep it
		// hidden.
		alarmTag.setVisibility(View.GONE);
		PreferenceStore.getInstance(getContext()).putBoolean("alarmClick", true);
	}

	public void openParse() {
		startActivity(new Intent(getContext(), ParseActivity.class));
	}

	public void openEqualizer() {
		startActivity(new Intent(getContext(), EqualizerActivity.class));
		// The transition is applied right after startActivity so it animates this launch.
		getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
	}

	public void openRescan() {
		startActivity(new Intent(getContext(), RescanActivity.class));
		getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
	}

	public void openTheme() {
		// Records an analytics event before the theme screen opens.
		AdTracker.track(getContext().getApplicationContext(), "侧边栏", "换肤点击");
		startActivity(new Intent(getContext(), ThemeActivity.class));
		getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
	}

	public void showTimingOffDialog() {
		AdTracker.track(getContext().getApplicationContext(), "侧边栏", "定时关闭点击");
		// A BadTokenException (the window is gone) or a SecurityException while showing the dialog
		// is swallowed silently.
		try {
			new TimerDialog(getContext()).show();
		} catch (WindowManager.BadTokenException e) {
		} catch (SecurityException e) {
		}
	}

	public void toggleMusicLockScreen() {
		// Flips the stored boolean, so false becomes true and the icon turns selected; an unset
		// value counts as false.
		boolean state = Prefs.getBoolean(getContext(), "_tag_music_lock_screen_", false);
		Prefs.putValue(getContext(), "_tag_music_lock_screen_", !state);
		lockScreenIcon.setSelected(!state);
	}

	public void toggleNightMode() {
		try {
			AdTracker.track(getContext().getApplicationContext(), "侧边栏", "夜间模式点击");
			// Any index other than 0 counts as day mode, so 2 (or any other value) is written as
			// 0, and 0 is written back as 2.
			int index = Prefs.getInt(getContext(), "_tag_theme_index_", 2);
			try {
				// Hides the video player before the theme changes; any failure there is ignored.
				App.getInstance().bindVideoPlayer().hidePlayer();
			} catch (Exception e) {
			}
			if (index == 0) {
				nightModeIcon.setSelected(false);
				Prefs.putValue(getContext(), "_tag_theme_index_", 2);
				// Listeners are notified only after the new index is stored, so they read the
				// updated value.
				UpdateHub.getInstance().dispatchUpdate();
			} else {
				nightModeIcon.setSelected(true);
				Prefs.putValue(getContext(), "_tag_theme_index_", 0);
				UpdateHub.getInstance().dispatchUpdate();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a mail composer with the feedback subject and a device-info body; with no mail app, a
	 * toast is shown instead.
	 */
	public void sendFeedback() {
		try {
			AdTracker.track(getContext().getApplicationContext(), "侧边栏", "反馈点击");
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:feedback@mail.example"));
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedbackTitle));
			intent.putExtra(Intent.EXTRA_TEXT, getFeedbackInfo());
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(getString(R.string.noEmail));
		}
	}

	/**
	 * Any failure, including a missing browser, is ignored without feedback to the user.
	 */
	public void openTwitter() {
		try {
			AdTracker.track(getContext().getApplicationContext(), "侧边栏", "Twitter关注点击");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://twitter.com/ExampleAccount"));
			startActivity(intent);
		} catch (Exception e) {
			//do nothing
		}
	}

	public void showToast(String value) {
		Toast.makeText(getContext(), value, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the email body: blank lines for the user's message, then a separator block of app and
	 * device details.
	 */
	public final String getFeedbackInfo() {
		String versionName = "";
		String result = "";

		try {
			// If the version lookup fails, versionName stays empty and the body still lists "App
			// Version: " with no value.
			versionName = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		Locale locale = Locale.getDefault();
		try {
			result = "\n\n\n\n\n\n-------------------------------------\n"
					+ getString(R.string.feedbackTip) + "\n"
					+ "-------------------------------------\n"
					+ "App: " + getString(R.string.app_name) + "\n"
					+ "App Version: " + versionName + "\n"
					+ "Model: " + Build.MODEL + "\n"
					+ "Region: " + locale.getCountry() + "\n"
					+ "Language: " + locale.getLanguage() + "\n"
					+ "OS Type: " + "Android" + "\n"
					+ "OS Version: " + Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns an empty string if building the text threw.
		return result;
	}
}
