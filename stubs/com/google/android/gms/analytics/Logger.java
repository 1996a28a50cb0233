// Stand-in for Google Analytics: the log level setting of the analytics instance; nothing is
// logged. Not the real SDK.
package com.google.android.gms.analytics;

public class Logger {

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int ERROR = 3;
    }

    private int logLevel = LogLevel.ERROR;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }
}
