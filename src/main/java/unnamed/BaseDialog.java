/*
 * Shows an OK/Cancel AlertDialog whose title and content the subclass adds in build, before the
 * two buttons are set. Both buttons share one handler, which passes the pressed button to the
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * An AlertDialog with OK and Cancel. The listener gets DialogInterface.BUTTON_POSITIVE or
 * BUTTON_NEGATIVE; subclasses put the title and the content into the builder.
 */
public abstract class BaseDialog {

    public interface OnButtonClickListener {
        void onButtonClick(BaseDialog dialog, int which, String data);
    }

    private OnButtonClickListener listener;

    protected abstract void build(AlertDialog.Builder builder);

    public void setOnButtonClickListener(OnButtonClickListener l) {
        listener = l;
    }

    public void show(Activity a) {
        show(a, null);
    }

    public void show(Activity a, DialogInterface.OnDismissListener l) {
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The data argument is always null here.
                    listener.onButtonClick(BaseDialog.this, which, null);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        build(builder);
        // Set after build, so any buttons a subclass puts into the builder are replaced.
        builder.setPositiveButton(android.R.string.ok, buttons);
        builder.setNegativeButton(android.R.string.cancel, buttons);
        AlertDialog dialog = builder.create();
        // show(a) passes null here, which leaves no dismiss callback.
        dialog.setOnDismissListener(l);
        dialog.show();
    }
}
