/*
 * Pages through the wallpaper list passed in the Intent, starting at the given index, with one
 * footer button that either downloads the current wallpaper or, once a source path or downloaded
 * file exists, opens WallpaperSettingsActivity. onPageSelected keeps currentIndex, the title, the
 * footer state and any running download in step with the visible page. A successful settings
 * result may show the rating screen once and then replaces this screen with RecommendedActivity. A
 * banner ad is added in onCreate and removed and destroyed in onDestroy.
 */
package com.ixvoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoro.model.Wallpaper;
import com.ixvoro.russia.R;
import com.ixvoro.view.ProcessButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import unnamed.DownloadUtil;
import unnamed.ImageLoader;
import unnamed.IntentUtil;
import unnamed.Prefs;
import unnamed.ViewUtil;

public class WallpaperPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private ViewPager viewPager;
    private ArrayList<Wallpaper> wallpapers;
    private ProcessButton footerButton;
    private AdView adView;
    /**
     * The only download started from this screen; it is cancelled on every page change and in
     * onDestroy.
     */
    private DownloadUtil.DownloadTask downloadTask;
    private int currentIndex;

    /**
     * Each page is a single ImageView that is also its key object, which is why isViewFromObject
     * compares by identity and destroyItem removes that object directly.
     */
    private static class WallpaperPagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<Wallpaper> wallpapers;

        public WallpaperPagerAdapter(Context context, ArrayList<Wallpaper> wallpapers) {
            this.context = context;
            this.wallpapers = wallpapers;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            return wallpapers == null ? 0 : wallpapers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Wallpaper wallpaper = wallpapers.get(position);
            LayoutInflater inflater = LayoutInflater.from(context);
            final ImageView view = (ImageView) inflater.inflate(R.layout.item_wallpaper_pager, container, false);
            // Load the image once the view has been measured
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    if (width > 0 && height > 0) {
                        ImageLoader.with(context.getApplicationContext()).load(wallpaper.previewUrl).fit().into(view);
                    }
                    // The listener is removed after its first call even when the size is still
                    // zero, so such a page gets no image from this path.
                    ViewUtil.removeOnGlobalLayoutListener(view, this);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private void setupAds() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_admob);
        adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        linearLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Called on every page change and in onResume, so a finished download or a return from
     * settings shows as full progress.
     */
    private void refreshFooter() {
        footerButton.setEnabled(true);
        if (isCurrentDownloaded()) {
            footerButton.setProgress(footerButton.getMaxProgress());
        } else {
            footerButton.setProgress(footerButton.getMinProgress());
        }
    }

    /**
     * A non-empty srcPath counts as downloaded without checking disk; otherwise a downloaded file
     * for the URL must exist.
     */
    private boolean isCurrentDownloaded() {
        final Wallpaper wallpaper = wallpapers.get(currentIndex);
        return (!TextUtils.isEmpty(wallpaper.srcPath))
                || (DownloadUtil.getDownloadedPath(WallpaperPreviewActivity.this, wallpaper.url) != null);
    }

    private void openRecommended() {
        Intent i = new Intent(this, RecommendedActivity.class);
        i.putExtra("title", getString(R.string.set_wallpaper_success));
        i.putExtra("buttonName", getString(R.string.more_wallpaper));
        startActivity(i);
        // Calling finish before overridePendingTransition applies the custom animation to this
        // switch and leaves the preview off the back stack.
        finish();
        overridePendingTransition(R.anim.pushout, R.anim.pushin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is the request code used when opening the settings screen in onClick.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The first successful set is recorded once; the rating screen is offered only
                // then, and only if a store can be opened and the user has not rated yet.
                if (!Prefs.hasSetWallpaper(this)) {
                    Prefs.markWallpaperSet(this);
                    if (IntentUtil.canOpenMarket(this)) {
                        if (!Prefs.hasRated(this)) {
                            BaseActivity.startActivityAnimated(this, new Intent(this, RateActivity.class));
                        }
                    }
                }
                // Runs on every successful set, the first included, and ends this screen.
                openRecommended();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_footer:
            if (isCurrentDownloaded()) {
                Wallpaper wallpaper = wallpapers.get(currentIndex);
                // Either path extra may be null; the settings screen receives both.
                Intent i = new Intent(this, WallpaperSettingsActivity.class);
                i.putExtra("src_path", wallpaper.srcPath);
                i.putExtra("download_path", DownloadUtil.getDownloadedPath(WallpaperPreviewActivity.this, wallpaper.url));
                startActivityForResult(i, 0);
            } else {
                // The task reports to footerButton; keeping the reference lets onPageSelected and
                // onDestroy cancel it.
                downloadTask = new DownloadUtil.DownloadTask(WallpaperPreviewActivity.this, footerButton,
                        wallpapers.get(currentIndex).url);
                DownloadUtil.start(downloadTask);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_preview);
        Intent intent = getIntent();
        // Falls back to page 0 when no index is passed.
        currentIndex = intent.getIntExtra("current_index", 0);
        wallpapers = intent.getParcelableArrayListExtra("wallpapers");
        setLeftTitleRes(R.string.app_name);
        viewPager = (ViewPager) findViewById(R.id.vp_wallpaper);
        viewPager.setAdapter(new WallpaperPagerAdapter(this, wallpapers));
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(this);
        footerButton = (ProcessButton) findViewById(R.id.btn_footer);
        footerButton.setOnClickListener(this);
        // setCurrentItem ran before this activity was registered as listener, so the first page's
        // title and footer are set by calling onPageSelected directly.
        onPageSelected(currentIndex);
        setupAds();
    }

    @Override
    protected void onDestroy() {
        // Ends any running download before the screen is torn down.
        DownloadUtil.cancel(downloadTask);
        viewPager.removeOnPageChangeListener(this);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_admob);
        linearLayout.removeView(adView);
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // A download started for the previous page is cancelled, so its progress never shows
        // against the new page.
        DownloadUtil.cancel(downloadTask);
        currentIndex = position;
        // The title is one-based: position 2 of 10 shows "3/10".
        setLeftTitle((currentIndex + 1) + "/" + wallpapers.size());
        refreshFooter();
        ImageView view = (ImageView) viewPager.findViewWithTag(position);
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            Wallpaper wallpaper = wallpapers.get(position);
            ImageLoader.with(getApplicationContext()).load(wallpaper.previewUrl).fit().into(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshFooter();
    }

}
