// Stand-in for the ironSource MobileCore ad SDK: there is no ad network, so init sets nothing up.
package com.ironsource.mobilcore;

import android.content.Context;

public class MobileCore {
    public enum LOG_TYPE {
        PRODUCTION
    }

    public enum AD_UNITS {
        INTERSTITIAL, STICKEEZ
    }

    public static void init(Context context, String devHash, UserProperties userProperties,
            LOG_TYPE logType, AD_UNITS... adUnits) {
    }
}
