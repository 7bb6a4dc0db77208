/*
 * Shows albums in two swipeable pages titled recent and popular, with a tab strip above them and a
 * shuffle button whose panel can also move the view to the second page. Each page inflates an
 * album list view initialized with its page index. currentPage follows the shown page and changes
 * on tab selection and on shuffle actions. Back first closes an open shuffle menu, and leaving the
 * screen stops any running shuffle.
 */
package com.ixvoro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ixvoro.russia.R;
import com.ixvoro.view.AlbumListView;
import com.ixvoro.view.CustomTabStrip;

import unnamed.ShufflePanel;

public class AlbumListActivity extends BaseActivity implements ShufflePanel.Callback {
    CustomTabStrip tabStrip;
    ViewPager viewPager;
    AlbumPagerAdapter pagerAdapter;
    int currentPage;

    private ShufflePanel shufflePanel;

    /**
     * Pages are plain Views. instantiateItem returns the inflated view itself as the page key, so
     * isViewFromObject compares by identity and destroyItem casts the key back to View before
     * removing it.
     */
    private static class AlbumPagerAdapter extends PagerAdapter {
        private Context context;

        public AlbumPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at two pages. getPageTitle maps 0 to recent and every other position to
            // popular.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? context.getString(R.string.recent) : context
                    .getString(R.string.popular);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (container != null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_album_list, container,
                        false);
                container.addView(view);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.view_album_list, null);
            }

            AlbumListView list = (AlbumListView) view.findViewById(R.id.alv_view);
            list.init(position);

            return view;
        }
    }

    @Override
    public void onBackPressed() {
        // An open shuffle menu takes the back press instead of the screen closing.
        if (shufflePanel.isMenuShown()) {
            shufflePanel.hideMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_list);

        setLeftTitleRes(R.string.loadingpage_text);

        currentPage = 0;
        viewPager = (ViewPager) findViewById(R.id.vp_albums);
        // With only two pages, a limit of one keeps both pages alive, so switching tabs does not
        // reinflate a list.
        viewPager.setOffscreenPageLimit(1);

        pagerAdapter = new AlbumPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (CustomTabStrip) findViewById(R.id.cts_sliding_tab);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // The listener is attached to the tab strip, and setting the item keeps the pager
                // on the page the strip reports.
                viewPager.setCurrentItem(currentPage);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setCurrentItem(currentPage);

        // onBackPressed and onStop use shufflePanel without a null check, so it must be created
        // here.
        if (shufflePanel == null) {
            shufflePanel = new ShufflePanel(this, this);
        }
        ImageButton btn = (ImageButton) findViewById(R.id.ib_shuffle);
        shufflePanel.bindButton(btn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (shufflePanel.isShuffling()) {
            shufflePanel.stopShuffle();
        }

    }

    @Override
    public void onShuffleAction(int action) {
        // Every shuffle action first stops shuffling, and only action 1 also changes the page.
        if (shufflePanel != null) {
            shufflePanel.stopShuffle();
        }

        // action 1 switches to the second (popular) page
        if (action == 1) {
            if (viewPager != null) {
                currentPage = 1;
                viewPager.setCurrentItem(currentPage);
            }
        }
    }
}
