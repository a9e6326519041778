// Stand-in for Twitter Kit's Logger: only the members this app calls.
package com.twitter.sdk.android.core;

public interface Logger {
}
