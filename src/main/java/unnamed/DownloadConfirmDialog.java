package unnamed;

import android.app.Activity;

import com.ixvoro.russia.R;

/**
 * Asks before every wallpaper of the list is downloaded in the background.
 */
public class DownloadConfirmDialog extends ConfirmDialog {

    public DownloadConfirmDialog(Activity activity) {
        super(activity, R.string.wp_download_all_title, R.string.wp_download_all_text);
    }
}
