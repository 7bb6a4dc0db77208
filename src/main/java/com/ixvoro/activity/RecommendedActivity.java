/*
 * Shows up to three recommended app items from AdManager in fixed slots, plus a button, and runs
 * interstitial and native ads over the screen's lifetime. onCreate reads the item list and fills
 * each slot through bindItem. One shared click listener routes taps to handleItemClick, which maps
 * the tapped slot back to the same list index. Events reach onEventMainThread while EventBus
 * registration is held, from onResume until back or onDestroy. Interstitials are skipped for users
 * Prefs reports as VIP.
 */
package com.ixvoro.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoro.SuperPageApplication;
import com.ixvoro.russia.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import unnamed.AdUtil;
import unnamed.AppItem;
import unnamed.AdManager;
import unnamed.AppUtil;
import unnamed.ImageLoader;
import unnamed.IntentUtil;
import unnamed.AppEvent;
import unnamed.NativeAdPresenter;
import unnamed.Prefs;

public class RecommendedActivity extends BaseActivity {
	private Activity activity;
	NativeAdPresenter adPresenter;
	private ProgressBar loadingProgress;
	private List items;
	String buttonName, pendingUrl;
	HashMap itemIds = new HashMap<>();
	View.OnClickListener itemClickListener;
	
	/**
	 * Returns true only when a ready interstitial was shown, so onResume loads a new one only when
	 * nothing was shown.
	 */
	private boolean showInterstitialIfReady() {
		boolean result = false;
		if (AdManager.getInstance().isReady()) {
			AdUtil.prepareAd(this);
			AdManager.getInstance().show(this);
			result = true;
		}
		return result;
	}

	/**
	 * Stars are counted in halves. Rating 3.5 gives ratingInt 7, so the loop visits i = 2, 4, 6,
	 * 8: it fills children 0 to 2 and sets child 3 to a half star, because 8 == 7 + 1. Rating 4.0
	 * gives 8 and fills children 0 to 3 with no half star. Children past the loop keep their
	 * layout image.
	 */
	private void bindItem(int itemId, String iconUrl, String title,
			final float rating, String tag) {
		ViewGroup view = (ViewGroup)findViewById(itemId);
		final ImageView iconView = (ImageView) view
				.findViewById(R.id.hot_apps_games_item_image);
		TextView textView = (TextView) view
				.findViewById(R.id.hot_apps_games_item_text);

		AppUtil.loadImage(getApplicationContext(), iconUrl,
				new ImageLoader.Listener() {

					@Override
					public void onLoaded(String url, final Bitmap bitmap) {
						// A null bitmap and onFailed both leave the icon as it is; the bitmap is
						// set inside a Runnable handed to runOnMainThread.
						if (bitmap != null) {
							SuperPageApplication.runOnMainThread(new Runnable() {

								@Override
								public void run() {
									if (iconView != null) {
										iconView.setImageBitmap(bitmap);
									}
								}
							});
						}
					}
					@Override
					public void onFailed(String url) {

					}

				});
		textView.setText(title);
		view.setOnClickListener(itemClickListener);
		itemIds.put(itemId, tag);

		// A rating below about -0.25, or from 5.25 up, rounds outside 0..10 and throws; by then
		// the text, listener, tag and icon request are already in place.
		int ratingInt = Math.round(rating * 2);
		if (ratingInt < 0 || ratingInt > 10) {
			throw new IllegalArgumentException("score=" + rating
					+ " is not in [0..5].");
		}
		ViewGroup ratingView = (ViewGroup) view
				.findViewById(R.id.hot_apps_games_item_star_group);
		for (int i = 2; i <= ratingInt + 1; i += 2) {
			int index = i / 2 - 1;
			ImageView iv = (ImageView) ratingView.getChildAt(index);
			if (i == ratingInt + 1) {
				iv.setImageResource(R.drawable.star_half);
			} else {
				iv.setImageResource(R.drawable.star_filled);
			}
		}
	}

	/**
	 * Slot ids map to list index 0, 1 or 2. The item is opened with the same "2" argument used
	 * when it was reported shown, and a slot with no item at its index does nothing.
	 */
	void handleItemClick(View view) {
		pendingUrl = null;
		AppItem item = null;
		switch (view.getId()) {
		case R.id.hot_apps_games_item1:
			item = (items != null && items.size() > 0) ? (AppItem) items.get(0)
					: null;
			if (item != null) {
				AppUtil.openApp(getApplicationContext(), item, "2",
						getPackageName(), false);
			}
			break;
		case R.id.hot_apps_games_item2:
			item = (items != null && items.size() > 1) ? (AppItem) items.get(1)
					: null;
			if (item != null) {
				AppUtil.openApp(getApplicationContext(), item, "2",
						getPackageName(), false);
			}
			break;
		case R.id.hot_apps_games_item3:
			item = (items != null && items.size() > 2) ? (AppItem) items.get(2)
					: null;
			if (item != null) {
				AppUtil.openApp(getApplicationContext(), item, "2",
						getPackageName(), false);
			}
			break;
		}
		if (pendingUrl != null) {
			IntentUtil.launchOrInstall(
					getApplicationContext(), pendingUrl);
			pendingUrl = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_recommend);
		
		String title = getIntent().getStringExtra("title");
		buttonName = getIntent().getStringExtra("buttonName");
		((TextView)findViewById(R.id.tv_recommend_title)).setText(title);
		loadingProgress = (ProgressBar)findViewById(R.id.loading_progress);
		
		adPresenter = new NativeAdPresenter(this);

		itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Taps are ignored while the progress bar is visible.
				if(loadingProgress.getVisibility() != View.VISIBLE) {
    				handleItemClick(view);
    			}
			}
		};
		// An empty or null list triggers a request, but only the list read here is bound; this
		// screen does not bind items later.
		items = AdManager.getInstance().getItems();
		if (items == null || items.isEmpty()) {
			AdManager.getInstance().requestItems(this);
		}
		if(items != null && !items.isEmpty()) {
			AppItem appItem = (AppItem) items.get(0);
			AppUtil.reportShown(getApplicationContext(),
					appItem, "2", getPackageName());
			if (appItem != null) {
				// The getters are passed as they stand: the banner as the icon URL, the icon as
				// the title, the version code parsed as the rating, and the detail text as the
				// tag. A version code that is not a number makes parseFloat throw.
				bindItem(R.id.hot_apps_games_item1,
						appItem.getSourceBanner(),
						appItem.getSourceIcon(),
						Float.parseFloat(appItem.getVersionCode()),
						appItem.getDetailText());
			}
			if (items.size() > 1) {
				appItem = (AppItem) items.get(1);
				AppUtil.reportShown(getApplicationContext(),
						appItem, "2", getPackageName());
				if (appItem != null) {
					bindItem(R.id.hot_apps_games_item2,
							appItem.getSourceBanner(),
							appItem.getSourceIcon(), 
							Float.parseFloat(appItem.getVersionCode()),
							appItem.getDetailText());
				}
			}
			if (items.size() > 2) {
				appItem = (AppItem) items.get(2);
				AppUtil.reportShown(getApplicationContext(),
						appItem, "2", getPackageName());
				if (appItem != null) {
					bindItem(R.id.hot_apps_games_item3,
							appItem.getSourceBanner(),
							appItem.getSourceIcon(), 
							Float.parseFloat(appItem.getVersionCode()),
							appItem.getDetailText());
				}
			}
		}
		
		final Button btn = (Button) findViewById(R.id.visit_go_theme_store_btn);
		btn.setText(buttonName);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentUtil.launchOrInstall(activity, "com.kittyplay.ex");
			}
		});
	}
	
	/**
	 * Action 1 shows a ready interstitial to non-VIP users. Action 5 starts a load with false,
	 * where onResume passes true. Other actions are ignored.
	 */
	public void onEventMainThread(AppEvent event) {
        switch (event.getAction()) {
        case 1:
        	if(!Prefs.isVip(this)) {
        		if(AdManager.getInstance().isReady()) {
        			AdUtil.prepareAd(this);
        			AdManager.getInstance().show(this);
        		}
        	}
            break;
        case 5:
        	AdManager.getInstance().load(getApplicationContext(), false);
            break;
        }
    }

	@Override
	protected void onPause() {
		adPresenter.releaseAd();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Registration survives a pause, so the check keeps onResume from registering twice, which
        // EventBus rejects.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
		// The native ad is released on each pause and loaded again here.
		adPresenter.loadAd();
		if(!Prefs.isVip(this) && !showInterstitialIfReady()) {
			AdManager.getInstance().load(this, true);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The session is unregistered on back, and by onDestroy when the screen goes another way.
		// onResume registers again if needed.
		EventBus.getDefault().unregister(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// onBackPressed may already have unregistered this screen, hence the check.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
}
