/*
 * Forms the middle level of the item hierarchy, adding source counts, a float rating, and text and
 * link fields to ItemSummary's. Each field has a getter that returns it unchanged, and the
 * package-private fields are set directly by code in this package.
 */
package unnamed;

/**
 * An item with its source counts, title, numeric rating, author and links.
 */
public class ItemRecord extends ItemSummary {
    int sourceType;
    int sourceCount;
    int sourceTotal;
    String titleText;
    /**
     * The rating is returned exactly as stored, with no rounding and no range check.
     */
    float rating;
    String authorName;
    int downloads;
    String iconUrl;
    String categoryName;
    String linkUrl;
    String shareUrl;
    String previewUrl;
    int previewCount;

    public int getSourceType() {
        return sourceType;
    }

    public int getSourceCount() {
        return sourceCount;
    }

    public int getSourceTotal() {
        return sourceTotal;
    }

    public String getTitleText() {
        return titleText;
    }

    public float getRating() {
        return rating;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getDownloads() {
        return downloads;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getPreviewCount() {
        return previewCount;
    }
}
