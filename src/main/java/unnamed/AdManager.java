package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.ixvoro.view.AdScrollView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The interstitial (a scroller of native ads shown over the screen) and the recommended apps from
 * the content server. Posts AppEvent(1) when a forced load is done and AppEvent(5) after an
 * interstitial was shown.
 */
public class AdManager {
    private static AdManager instance;

    private NativeAdsManager adsManager;
    private boolean loading;
    private boolean shown;
    /** A screen asked for an ad now: AppEvent(1) is posted when the loading ends. */
    private boolean wanted;
    private List items;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context) {
        adsManager = new NativeAdsManager(context.getApplicationContext(), "FB_PLACEMENT_ID", 5);
        loading = false;
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                loading = false;
                shown = false;
                if (wanted) {
                    wanted = false;
                    EventBus.getDefault().post(new AppEvent(1));
                }
            }

            @Override
            public void onAdError(AdError error) {
                loading = false;
            }
        });
        load(context, false);
    }

    /** Ads loaded and not shown yet. */
    public boolean isReady() {
        return adsManager != null && adsManager.isLoaded() && !shown;
    }

    /**
     * Shows the interstitial over the activity. The overlay is added by a posted task, so a screen
     * that calls this before setContentView (MainActivity) keeps it.
     */
    public void show(final Activity activity) {
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AdScrollView(activity).show(activity, adsManager);
                EventBus.getDefault().post(new AppEvent(5));
            }
        });
    }

    /**
     * Loads new ads when none is ready, or when forced; a forced load is to be shown when done.
     * Fetches the recommended apps too.
     */
    public void load(Context context, boolean force) {
        if (force) {
            wanted = true;
        }
        if (adsManager != null && !loading && (force || !isReady())) {
            loading = true;
            adsManager.loadAds();
        }
        requestItems(context);
    }

    /** The recommended apps last fetched, or null before the first answer. */
    public List getItems() {
        return items;
    }

    public void requestItems(Context context) {
        final Context appContext = context.getApplicationContext();
        new Fetch(new Fetch.Listener() {
            @Override
            public void onResponse(Object result) {
                ContentSource source = new ContentSource();
                source.initFromCard(appContext, new CardState(0, 0, 1, 0), (List) result);
                items = source.getItems();
                Prefs.setLastUpdateTime(appContext, System.currentTimeMillis());
            }
        }, null) {
            @Override
            protected String path() {
                return "/apps";
            }

            @Override
            protected Object parse(String body) throws Exception {
                JSONArray array = new JSONArray(body);
                List details = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    details.add(ItemDetail.fromJson(array.getJSONObject(i)));
                }
                return details;
            }
        }.send();
    }
}
