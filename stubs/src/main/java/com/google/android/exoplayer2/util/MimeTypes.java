// Stand-in for ExoPlayer 2.8's MimeTypes: only the members this app calls.
package com.google.android.exoplayer2.util;

/**
 * Only seven constants, with the library's values, and none of its helper methods.
 */
public final class MimeTypes {

    public static final String VIDEO_MP4 = "video/mp4";
    public static final String VIDEO_WEBM = "video/webm";
    public static final String VIDEO_H263 = "video/3gpp";
    public static final String AUDIO_MP4 = "audio/mp4a-latm";
    public static final String AUDIO_MPEG = "audio/mpeg";
    public static final String APPLICATION_MPD = "application/dash+xml";
    public static final String APPLICATION_M3U8 = "application/x-mpegURL";

    private MimeTypes() {
    }
}
