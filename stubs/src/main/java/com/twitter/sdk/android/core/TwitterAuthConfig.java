// Stand-in for Twitter Kit's TwitterAuthConfig: only the members this app calls.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
