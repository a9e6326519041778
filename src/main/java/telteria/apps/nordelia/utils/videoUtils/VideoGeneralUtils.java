package telteria.apps.nordelia.utils.videoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoGeneralUtils {

    /**
     * Copies in 1 KB chunks until end of stream into outFile, overwriting it. Both streams are
     * closed here, also when the copy fails.
     */
    public static void copyFile(InputStream in, File outFile) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
