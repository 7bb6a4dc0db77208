/*
 * Converts lists of ItemRecord, ItemDetail and ItemSummary objects into a single serializable
 * AppItem shape, which the rest of the code reads through getters. Each public convert method
 * walks its input list and drops null elements. It maps each remaining element through a private
 * per-type converter and returns a new list, or null when the input is null or empty. ItemDetail
 * supplies every field, ItemRecord supplies part of them with fixed defaults for the rest, and
 * ItemSummary supplies only a handful. No converter sets rank; it is filled afterwards through
 * setRank.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppItem implements Serializable {
    /**
     * Only convertItemDetail sets this; items from the other two converters keep false.
     */
    private boolean selected = false;
    private int itemId;
    private int sourceType;
    private int sourceCount;
    private int sourceTotal;
    private String sourceName;
    private int sourceKind;
    private String sourceUrl;
    private String sourceIcon;
    private String sourceBanner;
    private String sourceDesc;
    private String extraA;
    private String extraB;
    private boolean enabled;
    private String titleText;
    private String subtitleText;
    private String versionCode;
    private String packageName;
    private String ratingText;
    private String sizeText;
    private String dateText;
    private String authorName;
    private int downloads;
    private String iconUrl;
    private String coverUrl;
    private int position;
    private String categoryName;
    private String linkUrl;
    private String shareUrl;
    private int itemType;
    private String detailText;
    private int detailCount;
    private int viewType;
    private String previewUrl;
    private int previewCount;

    private String thumbUrl;
    private String extraC;
    private String extraD;
    private int extraE;
    private int extraF;
    /**
     * Stays 0 after conversion until setRank is called, which ContentSource does with the card's
     * rank.
     */
    private int rank;

    /**
     * Elements must be ItemRecord instances; any other type fails the cast below with
     * ClassCastException. A list holding only nulls yields an empty list rather than null, so
     * callers must handle both results.
     */
    public static List convertItemRecords(List records) {
        if (records != null && !records.isEmpty()) {
            List result = new ArrayList();
            ItemRecord record;
            for (Iterator iterator = records.iterator(); iterator.hasNext(); ) {
                record = (ItemRecord) iterator.next();
                if (record == null) {
                    continue;
                }
                result.add(convertItemRecord(record));
            }

            return result;
        } else {

            // Null and empty input share this result, so callers cannot tell them apart.
            return null;
        }
    }

    /**
     * Fills the fields ItemRecord has no source for with fixed values instead of Java defaults:
     * empty strings for texts such as sourceName and packageName, false for enabled, 0 for
     * position, "0" for versionCode, 1 for itemType and 2 for viewType. thumbUrl and the extra C
     * to F fields are not set, so they stay null or 0.
     */
    private static AppItem convertItemRecord(ItemRecord record) {
        AppItem items = new AppItem();
        items.itemId = record.getItemId();
        items.sourceType = record.getSourceType();
        items.sourceCount = record.getSourceCount();
        items.sourceTotal = record.getSourceTotal();
        items.sourceName = "";
        items.sourceKind = record.getSourceKind();
        items.sourceUrl = record.getSourceUrl();
        items.sourceIcon = record.getSourceIcon();
        items.sourceBanner = record.getSourceBanner();
        items.sourceDesc = record.getSourceDesc();
        items.extraA = "";
        items.extraB = "";
        items.enabled = false;
        items.titleText = record.getTitleText();
        items.subtitleText = "";
        items.versionCode = "0";
        items.packageName = "";
        // The only field whose type changes here: the record's rating becomes text through
        // String.valueOf.
        items.ratingText = String.valueOf(record.getRating());
        items.sizeText = "";
        items.dateText = "";
        items.authorName = record.getAuthorName();
        items.downloads = record.getDownloads();
        items.iconUrl = record.getIconUrl();
        items.coverUrl = "";
        items.position = 0;
        items.categoryName = record.getCategoryName();
        items.linkUrl = record.getLinkUrl();
        items.shareUrl = record.getShareUrl();
        items.itemType = 1;
        items.detailText = record.getIconUrl();
        items.detailCount = record.getDetailCount();
        items.viewType = 2;
        items.previewUrl = record.getPreviewUrl();
        items.previewCount = record.getPreviewCount();
        return items;
    }

    /**
     * Same walk as convertItemRecords, but every element must be an ItemDetail.
     */
    public static List convertItemDetails(List records) {
        if (records != null && !records.isEmpty()) {
            List result = new ArrayList();
            ItemDetail record;
            for (Iterator iterator = records.iterator(); iterator.hasNext(); ) {
                record = (ItemDetail) iterator.next();
                if (record == null) {
                    continue;
                }
                result.add(convertItemDetail(record));
            }

            return result;
        } else {

            return null;
        }
    }

    /**
     * Copies every field one to one, including selected, thumbUrl and the extra C to F values,
     * which no other converter sets; only rank is left at 0.
     */
    private static AppItem convertItemDetail(ItemDetail record) {
        AppItem items = new AppItem();
        items.itemId = record.getItemId();
        items.sourceType = record.getSourceType();
        items.sourceCount = record.getSourceCount();
        items.sourceTotal = record.getSourceTotal();
        items.sourceName = record.getSourceName();
        items.sourceKind = record.getSourceKind();
        items.sourceUrl = record.getSourceUrl();
        items.sourceIcon = record.getSourceIcon();
        items.sourceBanner = record.getSourceBanner();
        items.sourceDesc = record.getSourceDesc();
        items.extraA = record.getExtraA();
        items.extraB = record.getExtraB();
        items.enabled = record.isEnabled();
        items.titleText = record.getTitleText();
        items.subtitleText = record.getSubtitleText();
        items.versionCode = record.getVersionCode();
        items.packageName = record.getPackageName();
        items.ratingText = record.getRatingText();
        items.sizeText = record.getSizeText();
        items.dateText = record.getDateText();
        items.authorName = record.getAuthorName();
        items.downloads = record.getDownloads();
        items.iconUrl = record.getIconUrl();
        items.coverUrl = record.getCoverUrl();
        items.position = record.getPosition();
        items.categoryName = record.getCategoryName();
        items.linkUrl = record.getLinkUrl();
        items.shareUrl = record.getShareUrl();
        items.itemType = record.getItemType();
        items.detailText = record.getDetailText();
        items.detailCount = record.getDetailCount();
        items.viewType = record.getViewType();
        items.previewUrl = record.getPreviewUrl();
        items.previewCount = record.getPreviewCount();
        items.thumbUrl = record.getThumbUrl();
        items.selected = record.isSelected();
        items.extraC = record.getExtraC();
        items.extraD = record.getExtraD();
        items.extraE = record.getExtraE();
        items.extraF = record.getExtraF();
        return items;
    }

    /**
     * Same null and empty handling as the other list converters, for ItemSummary elements.
     */
    public static List convertItemSummaries(List records) {
        if (records != null && !records.isEmpty()) {
            List result = new ArrayList();
            ItemSummary record;
            for (Iterator iterator = records.iterator(); iterator.hasNext(); ) {
                record = (ItemSummary) iterator.next();
                if (record == null) {
                    continue;
                }
                result.add(convertItemSummary(record));
            }

            return result;
        } else {

            return null;
        }
    }

    /**
     * Sets only the id, the source kind with its URL, icon, banner and description, detailText,
     * detailCount and a fixed itemType of 1. Every other field keeps its Java default, so for
     * example getSourceType returns 0 and getCoverUrl returns null, unlike the empty string the
     * ItemRecord path gives.
     */
    private static AppItem convertItemSummary(ItemSummary record) {
        AppItem items = new AppItem();
        items.itemId = record.getItemId();
        items.sourceKind = record.getSourceKind();
        items.sourceUrl = record.getSourceUrl();
        items.sourceIcon = record.getSourceIcon();
        items.sourceBanner = record.getSourceBanner();
        items.sourceDesc = record.getSourceDesc();
        items.itemType = 1;
        items.detailText = record.getDetailText();
        items.detailCount = record.getDetailCount();
        return items;
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * Overrides the itemType that was fixed or copied at conversion.
     */
    public void setItemType(int value) {
        itemType = value;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setDetailCount(int value) {
        detailCount = value;
    }

    public int getSourceCount() {
        return sourceCount;
    }

    /**
     * The only way rank gets a value; no converter touches it.
     */
    public void setRank(int value) {
        rank = value;
    }

    public int getSourceTotal() {
        return sourceTotal;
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

    public boolean isEnabled() {
        return enabled;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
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

    public int getItemType() {
        return itemType;
    }

    public String getDetailText() {
        return detailText;
    }

    public int getDetailCount() {
        return detailCount;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getPreviewCount() {
        return previewCount;
    }

    public int getRank() {
        return rank;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
