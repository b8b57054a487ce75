// Stand-in for the crash-report kit (Crashlytics): built by SplashActivity, it reports nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private CrashlyticsCore core;

    /** Takes the core settings and builds the kit. */
    public static class Builder {
        private final Crashlytics kit = new Crashlytics();

        public Builder core(CrashlyticsCore core) {
            kit.core = core;
            return this;
        }

        public Crashlytics build() {
            return kit;
        }
    }
}
