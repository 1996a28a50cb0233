// Stand-in for Google Analytics: builds hits as the parameter maps the SDK sends. Not the real
// SDK.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * A screen view hit: hit type "&t" is "screenview".
     */
    public static class AppViewBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public AppViewBuilder() {
            params.put("&t", "screenview");
        }

        /**
         * A new map on every call.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
