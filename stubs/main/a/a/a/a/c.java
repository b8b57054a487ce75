// Stand-in for the crash-report kit's starter under the short name SplashActivity uses: it logs
// which kits were started and reports nothing anywhere.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {

    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("CrashReports", "started " + kit.getClass().getName());
        }
    }
}
