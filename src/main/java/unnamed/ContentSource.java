/*
 * Holds the content behind one card: the CardState, the raw list it was built from and the AppItem
 * list produced from it. A load state records which init method filled it. Each init method
 * converts its raw list through AppItem and ListBuilder, and the two card-based ones then copy the
 * card's rank onto every item. The static helpers test lists and cards for fixed type codes, and
 * map a card's style to the code searched for in an int array.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class ContentSource {
    private CardState cardState;
    private Placement placement;
    private List items;
    private List details;
    private List records;
    private int loadState;
    private ConfigInfo configInfo;
    private ContentListener listener;

    private boolean loaded = false;

    /**
     * True when the list holds the boxed Integer 2 or 11; a list of another number type such as
     * Long would not match.
     */
    public static boolean containsAdType(List list) {
        return (list != null) && ((list.contains(2)) || (list.contains(11)));
    }

    /**
     * Maps the card's style to one code and searches types for it: primary style looks for 1,
     * secondary for 2 and any other card for 3. For example, types {2, 5} matches a
     * secondary-style card both here and in matchesBadgeType.
     */
    public static boolean matchesAdType(CardState card, int[] types) {
        if (CardState.isPrimaryStyle(card)) {
            return containsValue(types, 1);
        }
        if (CardState.isSecondaryStyle(card)) {
            return containsValue(types, 2);
        }
        return containsValue(types, 3);
    }

    /**
     * Linear search that returns false for a null array.
     */
    private static boolean containsValue(int[] types, int type) {
        boolean result = false;
        if (types != null)
            for (int i : types)
                if (i == type) {
                    result = true;
                    break;
                }
        return result;
    }

    public static boolean containsBadge(List list) {
        return (list != null) && (list.contains(8));
    }

    public static boolean isSpecialCard(CardState card) {
        return (card != null) && ((card.getType() == 2) || (card.getType() == 11));
    }

    public static boolean matchesBadgeType(CardState card, int[] types) {
        if (CardState.isPrimaryStyle(card)) {
            return containsValue(types, 4);
        }
        if (CardState.isSecondaryStyle(card)) {
            return containsValue(types, 5);
        }
        return containsValue(types, 6);
    }


    public static boolean containsPromoType(List list) {
        return (list != null) && ((list.contains(9)) || (list.contains(10)));
    }

    public static boolean isCard8(CardState card) {
        return (card != null) && (card.getType() == 8);
    }

    /**
     * Unlike the two matches methods above, a card of neither style never matches, whatever types
     * holds.
     */
    public static boolean matchesPromoType(CardState card, int[] types) {
        if (CardState.isPrimaryStyle(card)) {
            return containsValue(types, 7);
        }
        if (CardState.isSecondaryStyle(card)) {
            return containsValue(types, 8);
        }
        return false;
    }

    public static boolean containsType16(List list) {
        return (list != null) && (list.contains(16));
    }

    public static boolean isCard9Or10(CardState card) {
        return (card != null) && ((card.getType() == 9) || (card.getType() == 10));
    }

    /**
     * The card is not consulted; only whether types contains 9 matters, just as matchesType0
     * checks only for 0.
     */
    public static boolean matchesType9(CardState card, int[] types) {
        return containsValue(types, 9);
    }

    public static boolean isCard16(CardState card) {
        return (card != null) && (card.getType() == 16);
    }

    public static boolean matchesType0(CardState card, int[] types) {
        return containsValue(types, 0);
    }

    /**
     * Copies the card's single rank onto every item, so all items of one card share it; does
     * nothing when items or card is null.
     */
    private void updateItemRanks(CardState card) {
        if ((items != null) && (card != null)) {
            for (int i = 0; i < items.size(); i++) {
                ((AppItem) items.get(i)).setRank(card.getRank());
            }
        }
    }

    /**
     * -1 stands for no card; initFromConfig does not set a card, so a source filled only that way
     * returns -1.
     */
    public int getContentType() {
        if (cardState != null) {
            return cardState.getId();
        }
        return -1;
    }

    /**
     * Load state 3 marks a source built from config, and config must not be null. cardState and
     * item ranks are left as they were.
     */
    public void initFromConfig(Context context, ConfigInfo config) {
        loadState = 3;
        configInfo = config;
        items = ListBuilder.build(context, AppItem.convertItemSummaries(config.getItemList()));
    }

    /**
     * Load state 0: details keeps the raw ItemDetail list alongside the converted items.
     */
    public void initFromCard(Context context, CardState card, List list) {
        loadState = 0;
        cardState = card;
        details = list;
        items = ListBuilder.build(context, AppItem.convertItemDetails(details));
        updateItemRanks(card);
    }

    /**
     * Load state 1: the converted records and the extra list both go to ListBuilder, and records
     * keeps the raw input.
     */
    public void initFromPlacement(Context context, CardState card, Placement placementInfo, List records, List list) {
        loadState = 1;
        cardState = card;
        placement = placementInfo;
        this.records = records;
        items = ListBuilder.build(context, AppItem.convertItemRecords(records), list);
        updateItemRanks(card);
    }

    /**
     * Load state 2: only the card is replaced; items and lists from an earlier init stay.
     */
    public void setCardState(CardState card) {
        loadState = 2;
        cardState = card;
    }

    public void setListener(ContentListener contentListener) {
        listener = contentListener;
    }

    public void setLoaded(boolean value) {
        loaded = value;
    }

    public int getLoadState() {
        return loadState;
    }

    public List getItems() {
        return items;
    }

    public ContentListener getListener() {
        return listener;
    }

    public List getDetails() {
        return details;
    }

    public List getRecords() {
        return records;
    }

    public CardState getCardState() {
        return cardState;
    }

    public Placement getPlacement() {
        return placement;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }
}
