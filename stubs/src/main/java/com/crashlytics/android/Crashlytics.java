// Stand-in for Crashlytics' Crashlytics kit: only the members this app calls (a no-op).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
