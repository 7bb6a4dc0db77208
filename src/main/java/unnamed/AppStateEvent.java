package unnamed;

/**
 * Posted by StartupTasks' init task: type 1 means the startup work is done.
 */
public class AppStateEvent {
    private int type;

    public AppStateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
