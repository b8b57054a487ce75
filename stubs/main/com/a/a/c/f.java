// Stand-in for the crash-report kit's core settings: only whether reporting is disabled.
package com.a.a.c;

public class f {

    private boolean disabled;

    public static class a_2 {
        private final f core = new f();

        public a_2 a(boolean disabled) {
            core.disabled = disabled;
            return this;
        }

        public f a() {
            return core;
        }
    }
}
