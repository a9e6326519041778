// Stand-in for ExoPlayer 2.8's ExoPlayerLibraryInfo: only the members this app calls.
package com.google.android.exoplayer2;

import java.util.HashSet;
import java.util.Set;

public final class ExoPlayerLibraryInfo {

    private static final Set<String> registeredModules = new HashSet<>();

    public static synchronized void registerModule(String name) {
        registeredModules.add(name);
    }

    private ExoPlayerLibraryInfo() {
    }
}
