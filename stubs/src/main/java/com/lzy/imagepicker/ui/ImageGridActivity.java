// Stand-in for lzy ImagePicker's ImageGridActivity: only the members this app calls. Instead of its
// own grid it asks the system picker for one image, copies it into the cache directory and returns
// it as an ImageItem (result RESULT_CODE_ITEMS); it finishes with no result if nothing is picked.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    /** true asks for the camera in the library; this stand-in always picks from the gallery. */
    public static final String EXTRAS_TAKE_PICKERS = "TAKE";

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && uri != null) {
            File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                ImageItem item = new ImageItem();
                item.path = file.getAbsolutePath();
                ArrayList<ImageItem> items = new ArrayList<>();
                items.add(item);
                setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
