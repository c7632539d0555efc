// Stand-in for ChatKit's image-loading hook (com.stfalcon.chatkit.commons.ImageLoader), supplied
// by the app to show avatars in the message list.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}
