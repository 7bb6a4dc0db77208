/*
 * Downloads a list of wallpaper urls one at a time over Wi-Fi through the system DownloadManager,
 * and shows batch progress in one custom notification. Clients talk to it through a Messenger.
 * Client requests, download-complete broadcasts and connectivity changes all become Messages
 * handled by processMessage on the handler's thread, so the batch state (urls, index, downloadId,
 * downloading) changes in one place. startDownload resets the batch and calls downloadNext. Each
 * accepted completion advances index and calls downloadNext again until index reaches the list
 * size. A lost network or a failed download ends the batch with a message in the notification.
 */
package com.ixvoro.service;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.RemoteViews;

import com.ixvoro.activity.WallpaperListActivity;
import com.ixvoro.russia.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadUtil;
import unnamed.NetworkUtil;

public class DownloadService extends Service {

    /**
     * Clients send MSG_CONNECT and MSG_DOWNLOAD. The receivers and downloadNext post
     * MSG_DOWNLOAD_COMPLETE and MSG_NETWORK_UNAVAILABLE internally. notifyClient sends
     * MSG_DOWNLOAD_PROGRESS or MSG_DOWNLOAD back as a status reply.
     */
    private static final int MSG_CONNECT = 10;
    private static final int MSG_DOWNLOAD = 11;
    private static final int MSG_DOWNLOAD_PROGRESS = 12;
    private static final int MSG_NETWORK_UNAVAILABLE = 14;
    private static final int MSG_DOWNLOAD_COMPLETE = 16;

    /**
     * This is the replyTo of the latest MSG_CONNECT or MSG_DOWNLOAD. notifyClient sends to it, so
     * a MSG_CONNECT must carry a replyTo.
     */
    private Messenger clientMessenger = null;
    private Messenger serviceMessenger;
    private ServiceHandler handler;

    NotificationManager notificationManager;
    RemoteViews remoteViews;
    Notification notification;

    /**
     * This is the id of the request enqueued last. Completion broadcasts carrying any other id are
     * ignored in processMessage.
     */
    long downloadId;
    /**
     * Set by the first downloadNext of a batch and cleared when the batch finishes or the network
     * is lost. While it is true, startDownload ignores new lists.
     */
    boolean downloading;
    DownloadManager downloadManager;
    private BroadcastReceiver downloadReceiver;
    private ConnectivityReceiver networkReceiver;

    /**
     * This is the position in urls of the item in progress. It runs from 0 to urls.size(), and
     * reaching the size ends the batch.
     */
    private int index;
    private List urls;

    public DownloadService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients get the binder of the Messenger made in onCreate, so what they send lands in
        // ServiceHandler.
        return serviceMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The handler uses the Looper of the thread running onCreate. Messages from clients,
        // receivers and downloadNext are therefore processed one at a time, in order.
        handler = new ServiceHandler(this);
        serviceMessenger = new Messenger(handler);

        initNotification();
        // The download receiver stays registered for the service's whole life. The network
        // receiver is registered only while a batch runs.
        registerDownloadReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        notificationManager = null;
        notification = null;
        remoteViews = null;

        // Both receivers are removed so that no more broadcasts are posted into the handler.
        unregisterNetworkReceiver();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Builds the single Notification that every later update reuses. processMessage changes its
     * contentView, flags and defaults, then reposts it under id 168. Tapping it opens
     * WallpaperListActivity in a new, cleared task.
     */
    private void initNotification() {
        notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        remoteViews = new RemoteViews(getPackageName(),
                R.layout.custom_notification);
        remoteViews.setTextViewText(R.id.tv_title,
                getString(R.string.app_name));

        Intent intent = new Intent(this, WallpaperListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendIntent);

        // build() is used from API 17 and getNotification() on API 16.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            notification = builder.getNotification();
        }
    }

    /**
     * Holds the service only weakly so that queued messages do not keep it reachable. Messages
     * that arrive after it has been collected are dropped.
     */
    private static class ServiceHandler extends Handler {
        private WeakReference serviceRef;

        public ServiceHandler(DownloadService s) {
            serviceRef = new WeakReference(s);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadService s = (DownloadService) serviceRef.get();
            if (s != null) {
                s.processMessage(msg);
            }
        }
    }

    /**
     * Posting to the handler, rather than calling processMessage directly, makes the work run
     * after the current handling returns. For example, a completion for a file already on disk is
     * handled on the next loop pass instead of recursively.
     */
    private void sendMessage(int what, Object obj) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    private void processMessage(Message msg) {
        // downloaded is computed before the switch, so on a completion it counts the item that
        // just finished. Example: with 4 urls and index 1, downloaded is 2, index becomes 2, and
        // the bar shows 2*100/4 = 50.
        int downloaded = index + 1;
        int total = 0;
        if (urls != null) {
            total = urls.size();
            // The counters are written into the views here, but they are only shown when one of
            // the branches below posts the notification.
            if (downloaded <= total) {
                remoteViews.setTextViewText(R.id.tv_downloaded, "" + downloaded);
                remoteViews.setTextViewText(R.id.tv_total, "" + total);
                notification.when = System.currentTimeMillis();
            }
        }

        switch (msg.what) {
            case MSG_CONNECT:
                clientMessenger = msg.replyTo;
                // Replies whether a batch is running, so a client that reconnects learns the
                // current state.
                notifyClient();
                break;
            case MSG_DOWNLOAD:
                // The Bundle is expected to hold a string list under "wallpapers". startDownload
                // ignores it while a batch is running.
                clientMessenger = msg.replyTo;
                Bundle data = msg.getData();
                if (data != null) {
                    ArrayList<String> wallpapers = data.getStringArrayList("wallpapers");
                    startDownload(wallpapers);
                }
                break;
            case MSG_DOWNLOAD_COMPLETE:
                // Only advance when a batch is active, on a local hit (no id) or on the download
                // that was enqueued last. Another id, such as one left from an earlier batch, is
                // ignored; a failed download stops the batch as a lost network does.
                if (urls != null && total != 0) {
                    if (msg.obj != null && (Long) msg.obj != downloadId) {
                        break;
                    }
                    // Queries the status of downloadId. A missing row counts as a failure as well.
                    if (msg.obj != null && !isDownloadSuccessful(downloadId)) {
                        sendMessage(MSG_NETWORK_UNAVAILABLE, null);
                        break;
                    }
                    index++;
                    // Example with 4 urls: after the third completion index is 3, so the bar shows
                    // 75 and the fourth item starts. After the fourth completion index equals 4,
                    // so the batch ends.
                    if (index < total) {
                        remoteViews.setViewVisibility(R.id.tv_info, View.GONE);
                        remoteViews.setViewVisibility(R.id.pb_notification, View.VISIBLE);
                        remoteViews.setProgressBar(R.id.pb_notification, 100,
                                downloaded * 100 / total, false);
                        // FLAG_ONGOING_EVENT keeps the notification from being swiped away
                        // mid-batch. The final states set only FLAG_AUTO_CANCEL.
                        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
                        notification.contentView = remoteViews;
                        notification.defaults = Notification.DEFAULT_LIGHTS;
                        notificationManager.notify(168, notification);
                        downloadNext();
                    } else if (index == total) {
                        remoteViews.setViewVisibility(R.id.pb_notification, View.GONE);
                        remoteViews.setViewVisibility(R.id.tv_info, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tv_info,
                                getString(R.string.download_complete));
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.contentView = remoteViews;
                        // DEFAULT_ALL adds sound and vibration to the lights, but only for the
                        // completion notice.
                        notification.defaults = Notification.DEFAULT_ALL;
                        notificationManager.notify(168, notification);
                        downloading = false;
                        unregisterNetworkReceiver();
                    }
                }
                break;
            case MSG_NETWORK_UNAVAILABLE:
                // Clears downloading so that a later MSG_DOWNLOAD is accepted and starts again
                // from index 0.
                downloading = false;
                remoteViews.setViewVisibility(R.id.pb_notification, View.GONE);
                remoteViews.setViewVisibility(R.id.tv_info, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_info,
                        getString(R.string.download_wifi));
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView = remoteViews;
                notificationManager.notify(168, notification);
                break;
        }
    }

    /**
     * Replies MSG_DOWNLOAD_PROGRESS while a batch runs and MSG_DOWNLOAD otherwise. A
     * RemoteException, such as from a client that has gone, is only logged.
     */
    private void notifyClient() {
        Message msg;
        if (downloading) {
            msg = Message.obtain(null, MSG_DOWNLOAD_PROGRESS);
        } else {
            msg = Message.obtain(null, MSG_DOWNLOAD);
        }

        try {
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the network receiver, replacing any earlier one, and resets index to 0. The
     * DownloadManager is fetched once and then kept.
     */
    private void startDownload(List urlList) {
        if (!downloading) {
            registerNetworkReceiver();
            urls = urlList;
            index = 0;
            if (downloadManager == null) {
                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            }
            downloadNext();
        }
    }

    /**
     * Precondition: index < urls.size(). Callers check this before calling.
     */
    private void downloadNext() {
        downloading = true;
        String url = (String) urls.get(index);

        String path = DownloadUtil.getDownloadedPath(this, url);
        // A non-null path means the file is already stored. No request is made, and a completion
        // with no id is posted, which processMessage accepts without checking the status.
        if (path != null) {
            // Already stored locally, treat it as completed
            sendMessage(MSG_DOWNLOAD_COMPLETE, null);
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Requests run only on Wi-Fi and never while roaming. They are hidden from the
            // Downloads UI and the system notification, so this service's notification is the only
            // progress shown.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setVisibleInDownloadsUi(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            // The destination comes from the same url as getDownloadedPath, so a finished file is
            // found on a later pass.
            request.setDestinationUri(Uri.fromFile(new File(DownloadUtil.localPath(this, url))));
            // The returned id is kept so that the matching completion broadcast can be recognised.
            downloadId = downloadManager.enqueue(request);
        }
    }

    /**
     * Returns true only when the row exists and its status is STATUS_SUCCESSFUL. The cursor is
     * closed in finally on every path.
     */
    private boolean isDownloadSuccessful(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        try {
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(
                    DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    /**
     * Forwards every ACTION_DOWNLOAD_COMPLETE broadcast as MSG_DOWNLOAD_COMPLETE with the boxed
     * id. This includes downloads the service did not enqueue, and processMessage filters them by
     * id.
     */
    private static class DownloadCompleteReceiver extends BroadcastReceiver {
        private WeakReference serviceRef;

        public DownloadCompleteReceiver(DownloadService s) {
            serviceRef = new WeakReference(s);
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

                // Missing id yields -1, which matches no enqueued download.
                Long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                DownloadService s = (DownloadService) serviceRef.get();
                if (s != null) {
                    s.sendMessage(MSG_DOWNLOAD_COMPLETE, id);
                }
            }
        }
    }

    /**
     * Unregistering first keeps at most one ConnectivityReceiver registered. CONNECTIVITY_ACTION
     * is a sticky broadcast, so registering can deliver the current state at once.
     */
    private void registerNetworkReceiver() {
        unregisterNetworkReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new ConnectivityReceiver(this);
        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Reports only loss of the network. Getting the network back does not resume a stopped batch.
     */
    private static class ConnectivityReceiver extends BroadcastReceiver {
        private WeakReference serviceRef;

        public ConnectivityReceiver(DownloadService s) {
            serviceRef = new WeakReference(s);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    DownloadService s = (DownloadService) serviceRef.get();
                    if (s != null) {
                        s.sendMessage(MSG_NETWORK_UNAVAILABLE, null);
                    }
                }
            }
        }
    }

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new DownloadCompleteReceiver(this);
        registerReceiver(downloadReceiver, filter);
    }
}
