/*
 * Forms the third level of the item hierarchy, adding app-listing fields to those of ItemRecord
 * and ItemSummary. fromJson turns a server JSON object into an instance, and callers read it
 * through getters that return the fields unchanged. The fields are package-private, so only code
 * in this package can set them.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A recommended app as the content server lists it, with everything an AppItem copies.
 */
public class ItemDetail extends ItemRecord {
    String sourceName;
    String extraA;
    String extraB;
    boolean enabled;
    String subtitleText;
    String versionCode;
    String packageName;
    String ratingText;
    String sizeText;
    String dateText;
    String coverUrl;
    int position;
    int itemType;
    int viewType;
    String thumbUrl;
    boolean selected;
    String extraC;
    String extraD;
    int extraE;
    int extraF;

    /** Reads the fields the server's /apps entries carry; the others keep their defaults. */
    public static ItemDetail fromJson(JSONObject o) {
        // A missing key gives 0 for itemId and null for a string; for example,
        // {"itemId":7,"packageName":"a.b"} yields itemId 7, packageName "a.b", and null
        // sourceIcon, sourceBanner, versionCode and detailText.
        ItemDetail d = new ItemDetail();
        d.itemId = o.optInt("itemId");
        // Of the six fields read here, only packageName and versionCode are declared in this
        // class; the other four are inherited.
        d.packageName = o.optString("packageName", null);
        d.sourceIcon = o.optString("sourceIcon", null);
        d.sourceBanner = o.optString("sourceBanner", null);
        // versionCode is kept as text and is not parsed as a number.
        d.versionCode = o.optString("versionCode", null);
        d.detailText = o.optString("detailText", null);
        return d;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getExtraA() {
        return extraA;
    }

    public String getExtraB() {
        return extraB;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRatingText() {
        return ratingText;
    }

    public String getSizeText() {
        return sizeText;
    }

    public String getDateText() {
        return dateText;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getPosition() {
        return position;
    }

    public int getItemType() {
        return itemType;
    }

    public int getViewType() {
        return viewType;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getExtraC() {
        return extraC;
    }

    public String getExtraD() {
        return extraD;
    }

    public int getExtraE() {
        return extraE;
    }

    public int getExtraF() {
        return extraF;
    }
}
