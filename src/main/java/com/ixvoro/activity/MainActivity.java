/*
 * Home screen with buttons for the wallpaper list, ringtones, the album list and an external app,
 * plus ad handling. On creation it may show a shared ad, then binds the buttons, requests the
 * latest album version so the albums button can be marked when new albums exist, and loads an
 * interstitial that back hands over before finishing. The activity registers on the EventBus in
 * onResume. It unregisters when a button navigates away, on back and on destroy.
 */
package com.ixvoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoro.russia.R;

import unnamed.AdManager;
import unnamed.AlbumVersionRequest;
import unnamed.AppEvent;
import de.greenrobot.event.EventBus;
import unnamed.ExitAd;
import unnamed.Fetch;
import unnamed.IntentUtil;
import unnamed.Prefs;
import unnamed.RequestError;
import unnamed.StartupTasks;
import unnamed.StatsReporter;

public class MainActivity extends BaseActivity {
	Activity activity;
	ProgressBar loadingProgress;
	private ExitAd interstitialAd;

	/**
	 * Stops fetchAlbumVersion from starting overlapping requests. It is cleared on response, on
	 * error, or when sending throws.
	 */
	boolean versionLoading = false;
	int lastSeenVersion;

	Fetch.Listener fetchCallback = null;
	Fetch.ErrorListener errorCallback = null;

	private void tryShowAd(boolean fetchAd) {
		if (AdManager.getInstance().isReady()) {
			AdManager.getInstance().show(this);
		} else if (fetchAd) {
			AdManager.getInstance().load(getApplicationContext(), true);
		}
	}

	private void initInterstitialAd() {
		interstitialAd = new ExitAd(getApplicationContext(),
				"FB_PLACEMENT_ID");
		interstitialAd.load();
	}

	private void bindClickListeners() {
		TextView wallpaper = (TextView) findViewById(R.id.btn_free_wallpaper);
		wallpaper.setOnClickListener(menuClickListener);

		// The ringtones button stays hidden unless StartupTasks.ringtoneConfig is set.
		if (StartupTasks.ringtoneConfig != null) {
			TextView ringtones = (TextView) findViewById(R.id.btn_free_rongtones);
			ringtones.setVisibility(View.VISIBLE);
			ringtones.setOnClickListener(menuClickListener);
		}

		TextView moreWallpaper = (TextView) findViewById(R.id.btn_more_wallpaper);
		moreWallpaper.setOnClickListener(menuClickListener);

		TextView albums = (TextView) findViewById(R.id.btn_more_albums);
		albums.setOnClickListener(menuClickListener);
	}

	private void openWallpaperList() {
		Intent intent = new Intent(this, WallpaperListActivity.class);
		startActivity(intent);
	}

	private void openRingtones() {
		Intent intent = new Intent(this, RingtonesActivity.class);
		startActivity(intent);
	}

	private void openAlbumList() {
		// Storing the fetched version makes the next comparison in fetchAlbumVersion equal, so the
		// new marker does not return until the version changes.
		Prefs.setAlbumVersion(this, lastSeenVersion);

		TextView albums = (TextView) findViewById(R.id.btn_more_albums);
		Drawable[] drawables = albums.getCompoundDrawables();
		// getCompoundDrawables returns left, top, right and bottom, so index 1 is the top icon.
		// Its bounds are copied because setCompoundDrawables draws with the bounds already set on
		// the drawable.
		if (drawables.length == 4) {
			Drawable tmp = drawables[1];
			Drawable preIcon = getResources().getDrawable(
					R.drawable.icon_main_page_album);
			if (tmp != null && preIcon != null) {
				preIcon.setBounds(tmp.getBounds());
				albums.setCompoundDrawables(null, preIcon, null, null);
			}
		}

		Intent intent = new Intent(this, AlbumListActivity.class);
		startActivity(intent);
	}

	private void openMoreApps() {
		IntentUtil.launchOrInstall(this, "com.kittyplay.ex");
	}

	private void unregisterEvents() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Assigned at construction, before onCreate, so bindClickListeners always finds it non-null.
	 * Unregistering first stops events from reaching this screen while the next one is shown, and
	 * onResume registers again on return.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			unregisterEvents();
			switch (v.getId()) {
			case R.id.btn_free_wallpaper:
				openWallpaperList();
				break;
			case R.id.btn_free_rongtones:
				openRingtones();
				break;
			case R.id.btn_more_wallpaper:
				openMoreApps();
				break;
			case R.id.btn_more_albums:
				openAlbumList();
				break;
			default:
				break;
			}
		}
	};

	public void fetchAlbumVersion() {
		if (versionLoading) {
			return;
		}
		versionLoading = true;

		try {
			fetchCallback = new Fetch.Listener() {

				@Override
				public void onResponse(Object object) {
					// The response arrives as Object and is cast to Integer before it reaches the
					// overload below.
					onResponse((Integer) object);
				}

				public void onResponse(Integer lastSeen) {
					if (IntentUtil.isActivityAlive(MainActivity.this)) {
						lastSeenVersion = lastSeen;
						versionLoading = false;
						// Stored defaults to -1 when nothing was saved, so on a first run any
						// fetched version other than -1 marks the button. After openAlbumList
						// saves version 5, a fetch returning 5 leaves the button unmarked and 6
						// marks it again.
						int stored = Prefs.getAlbumVersion(activity, -1);
						// mark the albums button when new albums are available
						if (stored != lastSeen) {
							TextView albums = (TextView) findViewById(R.id.btn_more_albums);
							Drawable[] drawables = albums
									.getCompoundDrawables();
							if (drawables.length == 4) {
								Drawable tmp = drawables[1];
								Drawable preIcon = getResources().getDrawable(
										R.drawable.icon_main_page_album_new);
								if (tmp != null && preIcon != null) {
									preIcon.setBounds(tmp.getBounds());
									albums.setCompoundDrawables(null, preIcon,
											null, null);
								}
							}
						}
					}
				}
			};

			errorCallback = new Fetch.ErrorListener() {

				@Override
				public void onError(String action, RequestError error) {
					if (IntentUtil.isActivityAlive(MainActivity.this)) {
						versionLoading = false;
					}
				}
			};

			new AlbumVersionRequest(MainActivity.this, fetchCallback, errorCallback).send();
		} catch (Exception e) {
			versionLoading = false;
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		unregisterEvents();
		// Back is overridden without calling super, and the screen finishes whether or not the ad
		// was loaded.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show(this, interstitialAd);
		}

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		if (getIntent().getBooleanExtra("showAd", false)) {
			tryShowAd(true);
		}
		setContentView(R.layout.activity_main);

		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

		bindClickListeners();

		fetchAlbumVersion();

		initInterstitialAd();
	}

	@Override
	protected void onDestroy() {
		unregisterEvents();
		fetchCallback = null;
		errorCallback = null;

		com.gau.go.launcherex.theme.classic.NativeAdLoader.release();
		// The interstitial is destroyed here unless back handed it to ExitAdActivity, which
		// destroys it when closed.
		if (interstitialAd != null && ExitAdActivity.exitAd != interstitialAd) {
			interstitialAd.destroy();
		}

		// Wrapped so a failure while releasing does not skip super.onDestroy.
		try {
			StatsReporter.release(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadingProgress = null;

		super.onDestroy();
	}

	/**
	 * EventBus delivers this on the main thread because of the method name. Action 1 shows an ad
	 * only if one is ready, without fetching, and action 5 starts a load through AdManager.
	 */
	public void onEventMainThread(AppEvent event) {
		int action = event.getAction();
		if (action == 1) {
			tryShowAd(false);
		} else if (action == 5) {
			AdManager.getInstance().load(getApplicationContext(), false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
}
