// Stand-in for the crash-report kit's core settings (CrashlyticsCore): only whether reporting is disabled.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private boolean disabled;

    public static class Builder {
        private final CrashlyticsCore core = new CrashlyticsCore();

        public Builder disabled(boolean disabled) {
            core.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return core;
        }
    }
}
