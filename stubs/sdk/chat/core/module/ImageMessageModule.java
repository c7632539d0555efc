// Stand-in for the chat SDK's image-message module (sdk.chat.core.module.ImageMessageModule). The
// stand-in chat sends text only, so there is nothing to switch on.
package sdk.chat.core.module;

import android.content.Context;

public class ImageMessageModule implements Module {

    private static final ImageMessageModule shared = new ImageMessageModule();

    public static ImageMessageModule shared() {
        return shared;
    }

    @Override
    public void activate(Context context) {
    }
}
