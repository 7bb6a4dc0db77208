/*
 * Keeps two separate booleans next to the popup. menuShown tracks whether the latest menu is open.
 * shuffling turns on when a menu item is chosen and turns off only through stopShuffle. No menu
 * can appear until bindButton has been called.
 */
package unnamed;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.ixvoro.russia.R;

/**
 * The title bar's shuffle button. A tap opens a menu under it (0 recent, 1 popular); a choice
 * starts shuffling and goes to the callback as the action.
 */
public class ShufflePanel {

    public interface Callback {
        void onShuffleAction(int action);
    }

    private Activity activity;
    private Callback callback;
    /**
     * Holds only the latest menu; each tap builds a new one, so hideMenu dismisses just that one.
     */
    private PopupMenu menu;
    private boolean menuShown;
    private boolean shuffling;

    public ShufflePanel(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void bindButton(ImageButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
    }

    private void showMenu(View anchor) {
        menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(0, 0, 0, R.string.recent);
        menu.getMenu().add(0, 1, 1, R.string.popular);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Set before the callback runs, so the callback already sees isShuffling() as
                // true.
                shuffling = true;
                callback.onShuffleAction(item.getItemId());
                return true;
            }
        });
        menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                // Runs on every dismissal, including after a choice and through hideMenu, so the
                // flag follows the menu.
                menuShown = false;
            }
        });
        menu.show();
        // Set after show(); the dismiss listener clears it again later.
        menuShown = true;
    }

    public boolean isMenuShown() {
        return menuShown;
    }

    public void hideMenu() {
        if (menu != null) {
            menu.dismiss();
        }
        // Cleared here as well, so the flag is false even when no menu was ever built.
        menuShown = false;
    }

    public boolean isShuffling() {
        return shuffling;
    }

    public void stopShuffle() {
        shuffling = false;
    }
}
