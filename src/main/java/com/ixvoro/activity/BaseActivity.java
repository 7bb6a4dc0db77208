/*
 * Base class for the app's screens, providing title helpers, an animated start helper, a destroyed
 * check for older platform versions, and analytics session calls paired in onResume and onPause.
 * It also posts a rate-the-app notification and drives a change-wallpaper button.
 * setupChangeButton shows the button with a marker icon until its tip is seen. A click then either
 * prompts to install an external package when it is missing or older than the required version, or
 * opens that package's wallpaper settings screen.
 */
package com.ixvoro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvoro.russia.R;
import com.umeng.analytics.MobclickAgent;

import unnamed.BaseDialog;
import unnamed.ConfirmDialog;
import unnamed.IntentUtil;
import unnamed.PackageUtil;
import unnamed.Prefs;

public class BaseActivity extends FragmentActivity {

	protected boolean destroyed;

	@SuppressLint("NewApi")
	public static void showRateNotification(Context context, Intent intent) {
		// A null context does nothing. The intent must be non-null because its flags are set
		// before use.
		if (context != null) {
			String title = String.format(context.getString(R.string.tv_like),
					context.getString(R.string.app_name));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder builder = new Notification.Builder(context)
					.setTicker(title)
					.setAutoCancel(true)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentText(
							context.getString(R.string.notification_rate_text))
					.setContentTitle(title)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(pendingIntent)
					.setWhen(System.currentTimeMillis());
			Notification notification = null;
			// API levels above 16 use build(), and levels 15 and 16 use getNotification().
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				notification = builder.build();
			} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				notification = builder.getNotification();
			}

			// The notification id is a fixed resource id, so posting again replaces an earlier
			// rate notification rather than adding a second one.
			notificationManager.notify(R.string.notify_test, notification);
		}
	}

	private void handleChangeWallpaper() {
		// The first click records the tip as seen and swaps the marker icon set by
		// setupChangeButton back to the plain one.
		if (!Prefs.isChangeTipShown(this)) {
			Prefs.setChangeTipShown(this);
			ImageButton ib = (ImageButton) findViewById(R.id.ib_change);
			ib.setImageResource(R.drawable.img_timetask);
		}
		String version = PackageUtil.getVersionName(this, "com.kittyplay.ex");
		// Versions are compared part by part as numbers. For example, "3.2" and "3.1.10" pass,
		// while "3.1.7" and a missing package trigger the install prompt.
		if (version == null || PackageUtil.compareVersions(version, "3.1.8") < 0) {
			// prompt to install KittyPlay when it is missing or too old
			ConfirmDialog confirmDialog = new ConfirmDialog(this,
					R.string.wp_auto_change_title, R.string.wp_auto_change_text);
			confirmDialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
				@Override
				public void onButtonClick(BaseDialog dialog,
						int which, String data) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						IntentUtil.launchOrInstall(
								getApplicationContext(), "com.kittyplay.ex");
					}
				}
			});
			confirmDialog.show(this);
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			ComponentName comp = new ComponentName("com.kittyplay.ex",
					"com.jiubang.kittyplay.ui.activity.drawer.TimingWallpaperSettingsActivity");
			intent.setComponent(comp);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// This replaces the SEND action given to the constructor, so the launched intent
			// carries ACTION_VIEW. This app's package name goes along as an extra.
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("packageName", getPackageName());
			startActivity(intent);
		}
	}

	protected void setupChangeButton() {
		ImageButton ib = (ImageButton) findViewById(R.id.ib_change);
		ib.setVisibility(View.VISIBLE);
		if (!Prefs.isChangeTipShown(this)) {
			ib.setImageResource(R.drawable.img_timetask_spot);
		}
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleChangeWallpaper();
			}
		});
	}

	/**
	 * Starts the screen with the push animations.
	 */
	public static void startActivityAnimated(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.pushin, R.anim.pushout);
	}

	public void setLeftTitle(String title) {
		// A null or empty title, or a layout without this TextView, leaves the current title
		// unchanged.
		if (!TextUtils.isEmpty(title)) {
			TextView tv = (TextView) findViewById(R.id.tv_title_left);
			if (tv != null) {
				tv.setText(title);
			}
		}
	}

	public void setLeftTitleRes(int titleRes) {
		// Non-positive ids are ignored, so passing 0 leaves the title as it is.
		if (titleRes > 0) {
			setLeftTitle(getString(titleRes));
		}
	}

	public void setRightTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			TextView tv = (TextView) findViewById(R.id.tv_title_right);
			if (tv != null) {
				tv.setText(title);
			}
		}
	}

	@Override
	public boolean isDestroyed() {
		// From API 17 the platform tracks destruction; earlier versions fall back to the flag set
		// in onDestroy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return super.isDestroyed();
		} else {
			return destroyed;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so isDestroyed already reports true while teardown runs.
		destroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
