package telteria.apps.nordelia.utils.videoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoGeneralUtils {

    /**
     * Copies in 1 KB chunks until end of stream. Neither stream is flushed or closed here, so the
     * caller owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
