// Stand-in for Google Play services: names an API a GoogleApiClient is built with. Only
// LocationServices.API exists here.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
