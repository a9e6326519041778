/*
 * Implements the image picker's ImageLoader with Picasso, loading a local file path into an
 * ImageView. Both display methods behave the same, and neither puts anything into Picasso's memory
 * cache.
 */
package telteria.apps.nordelia.utils;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

import telteria.apps.nordelia.R;

public class PicassoImageLoader implements ImageLoader {
   @Override
   public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
      // The path is read as a file on disk and scaled to fit within width by height, keeping its
      // ratio: 400 by 300 into 100 by 100 gives 100 by 75.
      Picasso.get().load(Uri.fromFile(new File(path)))
              .placeholder(R.color.light_gray)
              .error(R.color.light_gray)
              .resize(width, height)
              .centerInside()
              .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
              .into(imageView);
   }

   @Override public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
      Picasso.get().load(Uri.fromFile(new File(path)))
              .placeholder(R.color.light_gray)
              .error(R.color.light_gray)
              .resize(width, height)
              .centerInside()
              .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
              .into(imageView);
   }

   /**
    * There is nothing to clear, since the display methods neither read nor write the memory cache.
    */
   @Override
   public void clearMemoryCache() {
      //这里是清除缓存的方法,根据需要添加
   }
}
