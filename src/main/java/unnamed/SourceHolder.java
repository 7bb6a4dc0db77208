/*
 * Holds a single CardState that callers set and read back.
 */
package unnamed;

public class SourceHolder {
    private CardState source;

    public CardState getSource() {
        return source;
    }

    public void setSource(CardState card) {
        source = card;
    }
}
