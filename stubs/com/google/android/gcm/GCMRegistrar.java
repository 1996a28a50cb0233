// Stand-in for the GCM client library: keeps the registration id that GCMBaseIntentService
// received in private preferences. Nothing registers with a server here.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The id stored by the last completed registration, "" when there is none. While
     * GCMBaseIntentService.onRegistered runs, this is still the previous id.
     */
    public static String getLastRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * The current registration id, "" when the application is not registered.
     */
    public static String getRegistrationId(Context context) {
        return getLastRegistrationId(context);
    }

    /**
     * A null or empty id clears the registration.
     */
    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId == null ? "" : regId).commit();
    }
}
