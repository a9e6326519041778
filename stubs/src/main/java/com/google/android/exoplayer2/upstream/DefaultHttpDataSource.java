// Stand-in for ExoPlayer 2.8's DefaultHttpDataSource: only the members this app calls.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSource implements DataSource {

    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;

    private DefaultHttpDataSource() {
    }
}
