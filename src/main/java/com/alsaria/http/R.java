package com.alsaria.http;

public final class R {
    private R() {

    }

    public static final class string {
        public static final int app_name = 2131427362;

        private string() {

        }
    }
}
