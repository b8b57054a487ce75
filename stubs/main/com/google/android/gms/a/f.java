// Stand-in for Google Analytics' hit builders under the short names AnalyticsTracker uses.
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class f {

    /** Event hit builder: category, action, label, then the hit's fields. */
    public static class a_2 {
        private final Map<String, String> hit = new HashMap<>();

        public a_2 a(String category) {
            hit.put("category", category);
            return this;
        }

        public a_2 b(String action) {
            hit.put("action", action);
            return this;
        }

        public a_2 c(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> a() {
            return hit;
        }
    }
}
