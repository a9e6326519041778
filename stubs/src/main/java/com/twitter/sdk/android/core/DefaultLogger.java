// Stand-in for Twitter Kit's DefaultLogger: only the members this app calls.
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {

    public DefaultLogger(int logLevel) {
    }
}
