/*
 * Builds a single-choice list of three sound kinds into the builder passed to build(), and stores
 * the RingtoneManager type of the tapped row in option.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.RingtoneManager;

import com.ixvoro.russia.R;

/**
 * Asks which sound the ringtone replaces. option holds the RingtoneManager type picked.
 */
public class RingtoneDialog extends BaseDialog {
    /**
     * The types are in the same order as the labels in build(), so the row index maps straight to
     * a type; for example, row 1 gives TYPE_NOTIFICATION.
     */
    private static final int[] TYPES = {
            RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM
    };

    /**
     * Starts as the first row's type, matching row 0, which setSingleChoiceItems shows as checked.
     */
    public int option = RingtoneManager.TYPE_RINGTONE;

    public RingtoneDialog(Activity activity) {
    }

    @Override
    protected void build(AlertDialog.Builder builder) {
        String[] labels = {
                builder.getContext().getString(R.string.ringtone_type_ringtone),
                builder.getContext().getString(R.string.ringtone_type_notification),
                builder.getContext().getString(R.string.ringtone_type_alarm)
        };
        builder.setTitle(R.string.ringtone_dialog_title);
        builder.setSingleChoiceItems(labels, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                option = TYPES[which];
            }
        });
    }
}
