package unnamed;

import java.util.List;

/**
 * A content config: its list of ItemSummary.
 */
public class ConfigInfo {
    private List itemList;

    public ConfigInfo(List itemList) {
        this.itemList = itemList;
    }

    public List getItemList() {
        return itemList;
    }
}
