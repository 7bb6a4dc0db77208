/*
 * Forms the base of the item hierarchy, holding the id, source and detail fields behind read-only
 * getters; subclasses and package code set the package-private fields directly.
 */
package unnamed;

/**
 * The fields of an item that every kind of item record has.
 */
public class ItemSummary {
    /**
     * Stays 0 until it is set, as it does when ItemDetail.fromJson finds no itemId key.
     */
    int itemId;
    int sourceKind;
    String sourceUrl;
    String sourceIcon;
    String sourceBanner;
    String sourceDesc;
    String detailText;
    int detailCount;

    public int getItemId() {
        return itemId;
    }

    public int getSourceKind() {
        return sourceKind;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSourceIcon() {
        return sourceIcon;
    }

    public String getSourceBanner() {
        return sourceBanner;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    public String getDetailText() {
        return detailText;
    }

    public int getDetailCount() {
        return detailCount;
    }
}
