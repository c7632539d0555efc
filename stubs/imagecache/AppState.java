/*
 * Stand-in for the image cache library's loader (not served by any registry): decodes a drawable
 * resource at the wanted size into an ImageView, keeping decoded bitmaps in a memory cache while
 * the cache is enabled.
 */
package imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import images.ResourceImageSize;

public class AppState {

    private final Resources resources;
    private final int imageSize;
    private LruCache<String, Bitmap> memoryCache;
    private boolean enabled = true;

    /** imageSize: the default edge, in pixels, of images loaded without a size of their own. */
    public AppState(Context context, int imageSize) {
        this.resources = context.getResources();
        this.imageSize = imageSize;
    }

    public void init(Context context, ImageCacheOptions.Builder builder) {
        ImageCacheOptions options = builder.build();
        int kilobytes = Math.round(options.maxFraction * Runtime.getRuntime().maxMemory() / 1024);
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, kilobytes)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled && memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    public void loadImage(ResourceImageSize size, ImageView imageView) {
        Bitmap bitmap = bitmap(size);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(size.resId);
        }
    }

    /** Decodes the image ahead of its first use. */
    public void preload(ResourceImageSize size) {
        bitmap(size);
    }

    private Bitmap bitmap(ResourceImageSize size) {
        String key = size.resId + ":" + size.width + "x" + size.height;
        Bitmap bitmap = enabled && memoryCache != null ? memoryCache.get(key) : null;
        if (bitmap == null) {
            bitmap = decode(size);
            if (bitmap != null && enabled && memoryCache != null) {
                memoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap decode(ResourceImageSize size) {
        int width = size.width > 0 ? size.width : imageSize;
        int height = size.height > 0 ? size.height : imageSize;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, size.resId, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= width
                && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeResource(resources, size.resId, options);
    }
}
