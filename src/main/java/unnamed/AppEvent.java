package unnamed;

/**
 * Posted by AdManager: action 1 means an interstitial is ready to show, 5 means load the next one.
 */
public class AppEvent {
    private int action;

    public AppEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
