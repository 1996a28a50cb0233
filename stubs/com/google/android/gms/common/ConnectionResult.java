// Stand-in for Google Play services: the result code of a connection attempt. Only SUCCESS is
// known here, since the stand-ins never fail to connect.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
