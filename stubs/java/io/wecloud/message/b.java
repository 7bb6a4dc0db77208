// Stand-in for the WeCloud push SDK's init: there is no push server to register with.
package io.wecloud.message;

import android.content.Context;

public class b {
    public static void a(Context context) {
    }
}
