/*
 * Holds a card's fixed values. The style checks accept null and answer false for it, so callers
 * need not test the card first.
 */
package unnamed;

/**
 * A content card: its id, type, display style (1 primary, 2 secondary) and rank.
 */
public class CardState {
    private int id;
    private int type;
    private int style;
    private int rank;

    public CardState(int id, int type, int style, int rank) {
        this.id = id;
        this.type = type;
        this.style = style;
        this.rank = rank;
    }

    /**
     * Any style other than 1 or 2 answers false to both checks.
     */
    public static boolean isPrimaryStyle(CardState card) {
        return card != null && card.style == 1;
    }

    public static boolean isSecondaryStyle(CardState card) {
        return card != null && card.style == 2;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getRank() {
        return rank;
    }
}
