package com.soldetix.init.vivo;

public final class R {
    private R() {
    }
    public static final class drawable {
        public static final int vivo_float = 2130968590;
        public static final int vivo_loading_bg = 2130968591;

        private drawable() {
        }
    }
}
