/*
 * Shows the shared wallpaper list as a two-column grid, opens a preview of any wallpaper, and
 * drives a download-all action through a bound DownloadService. The list comes from
 * WallpaperData.wallpapers, or from saved state after the process was killed, and is handed to
 * WallpaperAdapter, which opens WallpaperPreviewActivity with the whole list and the tapped index.
 * The service is bound in onResume and unbound in onPause. Requests go to it as Messages through
 * serviceMessenger, and replies arrive on incomingHandler through replyMessenger. A ShufflePanel
 * on the shuffle button has its menu closed by back, and its shuffling stops on any panel action
 * or in onStop.
 */
package com.ixvoro.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvoro.model.Wallpaper;
import com.ixvoro.russia.R;
import com.ixvoro.service.DownloadService;

import java.util.ArrayList;

import unnamed.BaseDialog;
import unnamed.DownloadConfirmDialog;
import unnamed.DownloadUtil;
import unnamed.ImageLoader;
import unnamed.ImageUrlUtil;
import unnamed.IntentUtil;
import unnamed.ConfirmDialog;
import unnamed.NetworkUtil;
import unnamed.PackageUtil;
import unnamed.Prefs;
import unnamed.ScreenUtil;
import unnamed.ShufflePanel;
import unnamed.WallpaperData;

public class WallpaperListActivity extends BaseActivity implements ShufflePanel.Callback {

    /**
     * Set from the service binder in onServiceConnected and cleared on disconnect; sendToService
     * does nothing while it is null.
     */
    private Messenger serviceMessenger = null;
    /**
     * Wraps incomingHandler so that replies from the service are handled on the thread that
     * created the activity; it is sent as replyTo with every outgoing message.
     */
    private Messenger replyMessenger = null;
    /**
     * True only when the last bindService call succeeded, so unbindDownloadService never unbinds a
     * connection that was not made.
     */
    boolean serviceBound;

    private Handler incomingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WallpaperListActivity activity = WallpaperListActivity.this;
            // Code 11 asks the user to confirm, and a positive answer sends code 11 back to the
            // service with every wallpaper URL; code 12 only shows a downloading toast; any other
            // code is ignored.
            switch (msg.what) {
            case 11:
                DownloadConfirmDialog dialog = new DownloadConfirmDialog(activity);
                dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog dialog, int which, String result) {
                        if (which == Dialog.BUTTON_POSITIVE) {
                            WallpaperListActivity.this.sendToService(11, replyMessenger,
                                    wallpapers);
                        }
                    }
                });
                dialog.show(activity);
                break;
            case 12:
                Toast.makeText(activity, getString(R.string.downloading_text), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Both messengers are rebuilt on each connect; after a disconnect replyMessenger stays
            // set and only serviceMessenger is cleared.
            serviceMessenger = new Messenger(service);
            replyMessenger = new Messenger(incomingHandler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    /**
     * Builds a pooled Message with the given code and reply target and, when a list is given,
     * attaches the wallpaper URLs under the key "wallpapers" in list order. A null list sends the
     * code alone, as the download-all request 10 does. A RemoteException is printed and the
     * message is lost.
     */
    private void sendToService(int what, Messenger replyTo, ArrayList<Wallpaper> wallpapers) {
        Message msg = Message.obtain(null, what);
        msg.replyTo = replyTo;
        if (wallpapers != null) {
            ArrayList<String> paths = new ArrayList<String>();
            for (Wallpaper wallpaper : wallpapers) {
                paths.add(wallpaper.url);
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("wallpapers", paths);
            msg.setData(bundle);
        }
        // serviceMessenger is null until onServiceConnected runs, and again after a disconnect;
        // a tap in that time is dropped.
        if (serviceMessenger == null) {
            return;
        }
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private WallpaperAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Same list object as WallpaperData.wallpapers once loaded; it is also given to the adapter
     * and saved in onSaveInstanceState.
     */
    private ArrayList<Wallpaper> wallpapers;

    private ShufflePanel shufflePanel;

    /**
     * When the shared list is null nothing is set: the adapter keeps a count of zero and the title
     * keeps the app name from onCreate. Otherwise the title shows the count, e.g. "24" for 24
     * wallpapers.
     */
    private void loadWallpapers() {
        if (WallpaperData.wallpapers != null) {
            this.wallpapers = WallpaperData.wallpapers;
            adapter.setWallpapers(wallpapers);
            setLeftTitle(String.valueOf(wallpapers.size()));
        }
    }

    private void setupDownloadButton() {
        ImageButton ib = (ImageButton) findViewById(R.id.ib_download);
        ib.setVisibility(View.VISIBLE);
        // The marked icon stays until the first tap; onDownloadClicked records that tap in Prefs,
        // so later launches show the plain icon.
        if (!Prefs.hasClickedDownloadAll(this)) {
            ib.setImageResource(R.drawable.img_one_key_spot);
        }
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClicked();
            }
        });
    }

    private void onDownloadClicked() {
        if (!Prefs.hasClickedDownloadAll(this)) {
            Prefs.markDownloadAllClicked(this);
            ImageButton ib = (ImageButton) findViewById(R.id.ib_download);
            ib.setImageResource(R.drawable.img_one_key);
        }

        // An empty or unloaded list does nothing. When the package checked below is at version
        // 3.1.2 or later the request goes to the service; when it is missing (null version) or
        // older, a dialog offers to open its store page instead.
        if (wallpapers != null && wallpapers.size() > 0) {
            String versionName = PackageUtil.getVersionName(this, "com.kittyplay.ex");
            // Versions are compared part by part as numbers, so "3.10.0" is above "3.1.2".
            if (versionName != null && PackageUtil.compareVersions(versionName, "3.1.2") >= 0) {
                // Without a network the tap is ignored with no message.
                if (NetworkUtil.isNetworkAvailable(WallpaperListActivity.this)) {
                    // Counts wallpapers already on disk: with 10 wallpapers all downloaded only a
                    // toast is shown, while 9 of 10 sends request 10 to the service.
                    int downloadCount = 0;
                    for (Wallpaper wallpaper : wallpapers) {
                        if (DownloadUtil.getDownloadedPath(WallpaperListActivity.this, wallpaper.url) != null) {
                            downloadCount += 1;
                        }
                    }
                    if (downloadCount == wallpapers.size()) {
                        Toast.makeText(this, getString(R.string.downloaded_text), Toast.LENGTH_SHORT).show();
                    } else {
                        // This request carries no paths; the URL list is sent only after the user
                        // confirms the code 11 reply in incomingHandler.
                        sendToService(10, replyMessenger, null);
                    }
                }
            } else {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, R.string.wp_download_title, R.string.wp_download_text);
                confirmDialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog dialog, int which, String result) {
                        if (which == Dialog.BUTTON_POSITIVE) {
                            IntentUtil.openMarket(getApplicationContext(), "com.kittyplay.ex");
                        }
                    }
                });
                confirmDialog.show(this);
            }
        }
    }

    /**
     * Called from onResume and undone in onPause, so the service stays bound only while the
     * activity is in the foreground.
     */
    private void bindDownloadService() {
        Intent intent = new Intent(this, DownloadService.class);
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindDownloadService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onShuffleAction(int action) {
        if (shufflePanel != null) {
            shufflePanel.stopShuffle();
        }
    }

    @Override
    public void onBackPressed() {
        // shufflePanel is created in onCreate, so it is never null here.
        if (shufflePanel.isMenuShown()) {
            shufflePanel.hideMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_list);
        setLeftTitleRes(R.string.app_name);
        recyclerView = (RecyclerView) findViewById(R.id.rv_wallpaper);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Row height never depends on content, because onCreateViewHolder gives every image view
        // the same fixed size.
        recyclerView.setHasFixedSize(true);
        adapter = new WallpaperAdapter(this);
        recyclerView.setAdapter(adapter);

        // The adapter must exist before loadWallpapers hands it the list. After the process was
        // killed, the shared list comes back from the saved state.
        if (savedInstanceState != null && WallpaperData.wallpapers == null) {
            WallpaperData.wallpapers = savedInstanceState.getParcelableArrayList("wallpapers");
        }
        loadWallpapers();
        setupChangeButton();
        setupDownloadButton();
        if (shufflePanel == null) {
            shufflePanel = new ShufflePanel(this, this);
        }
        shufflePanel.bindButton((ImageButton) findViewById(R.id.ib_shuffle));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindDownloadService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindDownloadService();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Parcels the whole list so onCreate can refill WallpaperData.wallpapers after the process
        // is killed.
        if (wallpapers != null) {
            outState.putParcelableArrayList("wallpapers", wallpapers);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a running shuffle once the screen is no longer visible.
        if (shufflePanel.isShuffling()) {
            shufflePanel.stopShuffle();
        }
    }

    /**
     * Lays wallpapers out two per row, sizes every image from values computed once in the
     * constructor, and opens the preview screen on tap.
     */
    private static class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperItemHolder> {
        private ArrayList<Wallpaper> wallpapers;
        private int itemWidth;
        private int itemHeight;
        private Context context;

        public WallpaperAdapter(Context context) {
            this.context = context;
            // Index 0 of the result is used as the width and index 1 as the height of every image
            // in every row.
            int[] size = ScreenUtil.getItemSize(this.context, 4.0f / 3, 1);
            itemWidth = size[0];
            itemHeight = size[1];
        }

        /**
         * Passes the whole list, not one item, so the preview can page through all wallpapers
         * starting at wpIndex.
         */
        private void openPreview(int wpIndex) {
            Intent i = new Intent(context, WallpaperPreviewActivity.class);
            i.putParcelableArrayListExtra("wallpapers", wallpapers);
            i.putExtra("current_index", wpIndex);
            context.startActivity(i);
        }

        @Override
        public WallpaperItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper_list, parent, false);
            WallpaperItemHolder holder = new WallpaperItemHolder(view);
            // Sizes are set once per holder here rather than in onBindViewHolder, since they never
            // change between rows.
            holder.leftImage.getLayoutParams().width = itemWidth;
            holder.leftImage.getLayoutParams().height = itemHeight;
            holder.leftImage.requestLayout();
            holder.rightImage.getLayoutParams().width = itemWidth;
            holder.rightImage.getLayoutParams().height = itemHeight;
            holder.rightImage.requestLayout();
            return holder;
        }

        @Override
        public void onBindViewHolder(WallpaperItemHolder viewHolder, int position) {
            // Each row shows two wallpapers side by side
            final int leftIndex = position * 2;
            // Row 2 uses indexes 4 and 5; the left index is always in range, because getItemCount
            // never makes a row past the list.
            String leftThumbnailPath = ImageUrlUtil.getThumbnailUrl(wallpapers.get(leftIndex).url, 480);
            ImageLoader.with(context.getApplicationContext()).load(leftThumbnailPath).fit().into(viewHolder.leftImage);
            viewHolder.leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreview(leftIndex);
                }
            });
            final int rightIndex = leftIndex + 1;
            // Only the last row of an odd-sized list lacks a right item: with 5 wallpapers, row 2
            // has left index 4 and right index 5, which is out of range.
            if (rightIndex < wallpapers.size()) {
                String rightThumbnailPath = ImageUrlUtil.getThumbnailUrl(wallpapers.get(rightIndex).url, 480);
                ImageLoader.with(context.getApplicationContext()).load(rightThumbnailPath).fit().into(viewHolder.rightImage);
                viewHolder.rightImage.setVisibility(View.VISIBLE);
                viewHolder.rightImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(rightIndex);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the left image in its own column on the last
                // row.
                viewHolder.rightImage.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public long getItemId(int position) {
            // The row index serves as the id.
            return position;
        }

        @Override
        public int getItemCount() {
            // Rounds up so an odd count gets a last half-filled row: 5 wallpapers give (5 + 1) / 2
            // = 3 rows, 4 give 2.
            return wallpapers == null ? 0 : (wallpapers.size() + 1) / 2;
        }

        /**
         * Keeps the caller's list itself and redraws every row.
         */
        public void setWallpapers(ArrayList<Wallpaper> wallpapers) {
            this.wallpapers = wallpapers;
            notifyDataSetChanged();
        }

        protected static final class WallpaperItemHolder extends RecyclerView.ViewHolder {
            ImageView leftImage;
            ImageView rightImage;

            public WallpaperItemHolder(View view) {
                super(view);
                leftImage = (ImageView) view.findViewById(R.id.iv_wp_list_left);
                rightImage = (ImageView) view.findViewById(R.id.iv_wp_list_right);
            }
        }
    }
}
