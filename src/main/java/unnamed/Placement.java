package unnamed;

/**
 * Where a content source's records are placed; ContentSource only keeps it.
 */
public class Placement {
}
