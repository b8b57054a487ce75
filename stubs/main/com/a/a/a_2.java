// Stand-in for the crash-report kit: built by SplashActivity, it reports nothing.
package com.a.a;

import com.a.a.c.f;

public class a_2 {

    private f core;

    /** Builder: takes the core settings and builds the kit. */
    public static class a_3 {
        private final a_2 kit = new a_2();

        public a_3 a(f core) {
            kit.core = core;
            return this;
        }

        public a_2 a() {
            return kit;
        }
    }
}
