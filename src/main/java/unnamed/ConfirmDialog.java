package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A title and a message, answered with OK or Cancel.
 */
public class ConfirmDialog extends BaseDialog {
    private int titleRes;
    private int textRes;

    public ConfirmDialog(Activity activity, int titleRes, int textRes) {
        this.titleRes = titleRes;
        this.textRes = textRes;
    }

    @Override
    protected void build(AlertDialog.Builder builder) {
        builder.setTitle(titleRes).setMessage(textRes);
    }
}
