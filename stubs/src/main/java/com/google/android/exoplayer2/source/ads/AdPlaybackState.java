// Stand-in for ExoPlayer 2.8's AdPlaybackState: only the members this app calls. Immutable: the
// with* methods return changed copies.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;

import java.util.Arrays;

public final class AdPlaybackState {

    public final long[] adGroupTimesUs;
    public final AdGroup[] adGroups;

    public AdPlaybackState(long... adGroupTimesUs) {
        this.adGroupTimesUs = Arrays.copyOf(adGroupTimesUs, adGroupTimesUs.length);
        adGroups = new AdGroup[adGroupTimesUs.length];
        for (int i = 0; i < adGroups.length; i++) {
            adGroups[i] = new AdGroup(-1, new Uri[0], false);
        }
    }

    private AdPlaybackState(long[] adGroupTimesUs, AdGroup[] adGroups) {
        this.adGroupTimesUs = adGroupTimesUs;
        this.adGroups = adGroups;
    }

    public AdPlaybackState withSkippedAdGroup(int adGroupIndex) {
        AdGroup[] groups = Arrays.copyOf(adGroups, adGroups.length);
        AdGroup group = groups[adGroupIndex];
        groups[adGroupIndex] = new AdGroup(group.count, group.uris, true);
        return new AdPlaybackState(adGroupTimesUs, groups);
    }

    public static final class AdGroup {

        /** -1 while unknown. */
        public final int count;
        public final Uri[] uris;
        public final boolean skipped;

        private AdGroup(int count, Uri[] uris, boolean skipped) {
            this.count = count;
            this.uris = uris;
            this.skipped = skipped;
        }

        /**
         * No check is made here, unlike the library, which accepts a count only while it is still
         * unset and no smaller than the URIs already set.
         */
        public AdGroup withAdCount(int count) {
            return new AdGroup(count, Arrays.copyOf(uris, count), skipped);
        }

        public AdGroup withAdUri(Uri uri, int index) {
            Uri[] newUris = Arrays.copyOf(uris, Math.max(uris.length, index + 1));
            newUris[index] = uri;
            return new AdGroup(Math.max(count, newUris.length), newUris, skipped);
        }
    }
}
