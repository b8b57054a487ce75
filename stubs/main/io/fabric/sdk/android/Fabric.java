// Stand-in for Fabric, the crash-report kit's starter that SplashActivity calls: it logs which kits
// were started and reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("CrashReports", "started " + kit.getClass().getName());
        }
    }
}
