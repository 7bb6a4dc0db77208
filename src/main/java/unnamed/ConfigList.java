/*
 * Keeps a list of string entries parsed from, and written back to, a comma-separated string, and
 * tells whether a stored last update time lies within the past day.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import com.jiubang.commerce.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfigList {
    private List entries = new ArrayList();

    public List getEntries() {
        return entries;
    }

    /**
     * Null input leaves the old entries in place. For "a,b,c" the entries become c, b, a.
     * String.split drops trailing empty parts, so "a,b," gives b, a.
     */
    public void setEntriesFromCsv(String strConfig) {
        if (strConfig != null) {
            entries.clear();
            String[] categoryIds = strConfig.split(",");
            // Entries are stored in reverse order
            for (int i = categoryIds.length; i > 0; i--) {
                entries.add(categoryIds[i - 1]);
            }
        }
    }

    public boolean isRecentlyUpdated(Context context) {
        long lastUpdateTime = Prefs.getLastUpdateTime(context);
        long intervalUpdateTime = System.currentTimeMillis() - lastUpdateTime;
        if (LogUtils.isLoggable) {
            LogUtils.log("comm_debug", "lastUpdateTime: " + lastUpdateTime + "intervalUpdateTime: " + intervalUpdateTime);
        }

        // With a last update 2 hours ago the interval is 7,200,000 ms, which is positive and
        // within DateUtils.DAY_IN_MILLIS, so the result is true; a stored time in the future gives
        // a negative interval and false.
        return (intervalUpdateTime > 0L) && (intervalUpdateTime <= DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Joins entries in their stored order, so after setEntriesFromCsv("a,b,c") this returns
     * "c,b,a"; an empty list gives an empty string.
     */
    public String toCsv() {
        if (entries == null) {
            return null;
        }
        String result = "";

        for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
            String entry = (String) iterator.next();
            result += entry + ",";
        }
        // Removes the comma added after the last entry.
        if (!result.isEmpty()) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
