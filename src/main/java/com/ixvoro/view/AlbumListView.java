/*
 * Shows a vertical list of albums loaded page by page through AlbumRequest, with an optional ad
 * row at the top. init chooses the request and cache keys from the type, wires up the RecyclerView
 * and SwipeRefreshLayout, and requests page 0. The scroll listener asks for the next page when
 * scrolling stops on the last row. Each page goes through setData, which appends it, moves
 * installed albums to the end when the type is 1, adds the ad row when needed and hands the list
 * to the adapter. The adapter draws type 0 rows as albums and type 1 rows as the ad, and a tap on
 * either launches or installs a package.
 */
package com.ixvoro.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.activity.BaseActivity;
import com.ixvoro.model.Album;
import com.ixvoro.russia.R;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AlbumRequest;
import unnamed.Fetch;
import unnamed.PackageUtil;
import unnamed.RequestError;
import unnamed.ImageLoader;
import unnamed.ImageUrlUtil;
import unnamed.IntentUtil;
import unnamed.ScreenUtil;

public class AlbumListView extends LinearLayout
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Each constructor casts its context, so the view must be created with a BaseActivity.
     */
    BaseActivity activity;

    /**
     * Type 0 selects the recent keys. Any other value selects the popular keys.
     */
    int type;
    String cacheKey;
    String requestKey;

    /**
     * Refreshed on every scroll event and read once scrolling goes idle.
     */
    int lastVisiblePosition;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;

    private ArrayList albums;
    /**
     * This is the zero-based page of the latest request. It is decremented again when that request
     * fails.
     */
    private int page = 0;
    boolean hasMore = true;

    Fetch.Listener albumCallback = null;
    Fetch.ErrorListener errorCallback = null;

    public AlbumListView(Context context) {
        super(context);
        activity = (BaseActivity) context;
    }

    public AlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) context;
    }

    public AlbumListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (BaseActivity) context;
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading the next page fires when scrolling stops with the last item visible.
                // hasMore is cleared first so repeated idle events cannot stack requests; a
                // non-empty or failed page sets it again, an empty one leaves paging off.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1) == adapter.getItemCount()) {
                    if (hasMore) {
                        hasMore = false;
                        refreshLayout.setRefreshing(true);
                        page++;
                        getAlbums();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void getAlbums() {
        try {
            // Both callbacks are rebuilt for each request. The fields hold those of the latest
            // request.
            albumCallback = new Fetch.Listener() {
                @Override
                public void onResponse(Object result) {
                    handleAlbums((ArrayList) result);
                }

                public void handleAlbums(final ArrayList albums) {
                    // A response that arrives after the activity has gone is dropped without
                    // touching the views.
                    if (IntentUtil.isActivityAlive(activity)) {
                        refreshLayout.setRefreshing(false);

                        if (albums.size() > 0) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }

                        setData(albums);
                    }
                }
            };

            errorCallback = new Fetch.ErrorListener() {
                @Override
                public void onError(String rid, RequestError error) {
                    if (IntentUtil.isActivityAlive(activity)) {
                        refreshLayout.setRefreshing(false);
                        // A failed page is asked for again on the next scroll to the end.
                        page--;
                        hasMore = true;
                    }
                }
            };

            AlbumRequest albumRequest =
                    new AlbumRequest(getContext(), requestKey, albumCallback, errorCallback);
            // The response arrives later through albumCallback or errorCallback.
            albumRequest.setPage(page).send();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts at most one ad row (type 1) at the top, only when the named package is missing or
     * its version is below "3.0", compared part by part as numbers.
     */
    public void addAdPlaceholder() {
        // An empty list never gets an ad row.
        if (albums != null && albums.size() > 0) {
            Album firstAlbum = (Album) albums.get(0);
            // If the first row is already an ad, the checks below are skipped, so the call after
            // each page adds no second row.
            if (firstAlbum.type != 1) {
                String versionName = PackageUtil.getVersionName(getContext(), "com.kittyplay.ex");
                if (versionName == null || PackageUtil.compareVersions(versionName, "3.0") < 0) {
                    Album album = new Album();
                    album.type = 1;
                    albums.add(0, album);
                }
            }
        }
    }

    public void init(int type) {
        this.type = type;
        if (this.type == 0) {
            requestKey = "sp_get_albums";
            cacheKey = "albums_recent";
        } else {
            requestKey = "sp_get_albums_hot";
            cacheKey = "albums_popular";
        }

        // init must run after the layout holding srl_widget and rv_album has been inflated into
        // this view.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_widget);
        recyclerView = (RecyclerView) findViewById(R.id.rv_album);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(false);
        // 24 dp converted to pixels for this display. The spinner starts 100 px down and ends 24
        // dp from the top.
        final int offset24 = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        refreshLayout.setProgressViewOffset(false, 100, offset24);

        adapter = new AlbumAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // setData appends to this list, so init must run before any response can arrive.
        albums = new ArrayList();
        addScrollListener();
        getAlbums();
    }

    /**
     * Pulling down only stops the spinner. It loads nothing.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
    }

    public void setData(ArrayList albums) {
        // Each page is appended to everything already loaded. For type 1, the sort below reorders
        // the whole list each time.
        this.albums.addAll(albums);

        // Sort at first
        if (type == 1) {
            // This is a stable partition. For example, [A installed, B, C installed] becomes [B,
            // A, C].
            ArrayList backup = (ArrayList) this.albums.clone();
            this.albums.clear();
            ArrayList appendix = new ArrayList();
            for (Iterator iterator = backup.iterator(); iterator.hasNext(); ) {
                Album album = (Album) iterator.next();
                if (IntentUtil.isInstalled(getContext(), album.packageName)) {
                    appendix.add(album);
                } else {
                    this.albums.add(album);
                }
            }
            this.albums.addAll(appendix);
        }

        addAdPlaceholder();
        // The adapter keeps this same list instance, and notifyDataSetChanged redraws every row.
        adapter.setItems(this.albums);
    }

    /**
     * The row kind comes from Album.type, where 0 is an album and 1 is the ad row.
     */
    private static class AlbumAdapter extends RecyclerView.Adapter {

        private ArrayList items;
        private Context context;

        private int coverWidth;
        private int coverHeight;

        public AlbumAdapter(Context context) {
            this.context = context;
            final float WIDTH_RATIO = 2.0F;
            final int CORNER_RADIUS = 0;
            // Covers are sized from the screen with a width ratio of 2.0 and no corner radius. If
            // either size is not positive, no image is loaded.
            int[] imageSize = ScreenUtil.getItemSize(context, WIDTH_RATIO, CORNER_RADIUS);
            coverWidth = imageSize[0];
            coverHeight = imageSize[1];
        }

        private void launchOrInstall(String packageName) {
            IntentUtil.launchOrInstall(context, packageName);
        }

        public void setItems(ArrayList items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a row's id changes whenever rows before it are inserted or
            // moved.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return ((Album) items.get(position)).type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AlbumViewHolder) {
                AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
                final Album album = (Album) items.get(position);
                if (coverWidth > 0 && coverHeight > 0) {
                    // The thumbnail URL is requested at the cover width, then centre-cropped into
                    // the view.
                    String coverUrl = ImageUrlUtil.getThumbnailUrl(album.cover, coverWidth);
                    ImageLoader.with(context).load(coverUrl).centerCrop().into(albumViewHolder.coverImage);
                }
                albumViewHolder.titleView.setText(album.title);
                albumViewHolder.timeView.setText(album.time);
                albumViewHolder.countView.setText(album.count);

                albumViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Album clicks open packageName through launchOrInstall.
                        launchOrInstall(album.packageName);
                    }
                });
            } else if (holder instanceof AdViewHolder) {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                if (coverWidth > 0 && coverHeight > 0) {
                    ImageLoader.with(context).load(R.drawable.img_preset_ad_cover).centerCrop().into(adViewHolder.coverImage);
                }

                adViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchOrInstall("com.kittyplay.ex");
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both kinds inflate the same row layout with the cover height set from coverHeight.
            // The ad holder hides the like icon.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, parent, false);
                AlbumViewHolder viewHolder = new AlbumViewHolder(view);
                // Scale album cover image view size
                ImageView coverImage = viewHolder.coverImage;
                coverImage.getLayoutParams().height = coverHeight;
                coverImage.requestLayout();
                return viewHolder;
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, parent, false);
                AdViewHolder viewHolder = new AdViewHolder(view);
                // Scale album cover image view size
                ImageView coverImage = viewHolder.coverImage;
                coverImage.getLayoutParams().height = coverHeight;
                coverImage.requestLayout();
                return viewHolder;
            } else {
                return null;
            }
        }

        protected static final class AlbumViewHolder
                extends RecyclerView.ViewHolder{

            ImageView coverImage;
            TextView titleView;
            TextView timeView;
            TextView countView;
            ImageView likeIcon;

            public AlbumViewHolder(View itemView) {
                super(itemView);
                coverImage = (ImageView) itemView.findViewById(R.id.iv_album_main);
                titleView = (TextView) itemView.findViewById(R.id.tv_album_title);
                timeView = (TextView) itemView.findViewById(R.id.tv_album_time);
                countView = (TextView) itemView.findViewById(R.id.tv_album_count);
                likeIcon = (ImageView) itemView.findViewById(R.id.iv_album_like);
            }
        }

        protected static final class AdViewHolder extends RecyclerView.ViewHolder{

            ImageView coverImage;

            public AdViewHolder(View itemView) {
                super(itemView);
                coverImage = (ImageView) itemView.findViewById(R.id.iv_album_main);
                ImageView likeIcon = (ImageView) itemView.findViewById(R.id.iv_album_like);
                // Ad rows reuse the album layout, but without the like icon.
                likeIcon.setVisibility(View.GONE);
            }
        }
    }
}
