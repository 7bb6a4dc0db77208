package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Finishes the item lists of a ContentSource: null items are dropped; a null list stays null.
 */
public class ListBuilder {
    public static List build(Context context, List items) {
        if (items != null) {
            items.removeAll(Collections.singleton(null));
        }
        return items;
    }

    /** As build(context, items), with the extra items appended after them. */
    public static List build(Context context, List items, List extra) {
        items = build(context, items);
        extra = build(context, extra);
        if (items == null) {
            return extra;
        }
        if (extra != null) {
            items.addAll(extra);
        }
        return items;
    }
}
