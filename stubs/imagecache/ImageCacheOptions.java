/*
 * Stand-in for the image cache library's options (not served by any registry): the cache's name
 * and the share of the process's memory it may use.
 */
package imagecache;

import android.content.Context;

public class ImageCacheOptions {

    final String name;
    final float maxFraction;

    private ImageCacheOptions(Builder builder) {
        name = builder.name;
        maxFraction = builder.maxFraction;
    }

    public static class Builder {
        private final String name;
        private float maxFraction = 0.1f;

        public Builder(Context context, String name) {
            this.name = name;
        }

        public Builder setMaxFraction(float maxFraction) {
            this.maxFraction = maxFraction;
            return this;
        }

        ImageCacheOptions build() {
            return new ImageCacheOptions(this);
        }
    }
}
