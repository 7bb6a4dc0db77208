package unnamed;

/**
 * Set on a ContentSource; nothing calls it yet.
 */
public interface ContentListener {
}
