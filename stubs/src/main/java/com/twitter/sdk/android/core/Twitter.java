// Stand-in for Twitter Kit's Twitter: only the members this app calls (a no-op).
package com.twitter.sdk.android.core;

public class Twitter {

    public static void initialize(TwitterConfig config) {
    }

    private Twitter() {
    }
}
