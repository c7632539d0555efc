// Stand-in for the chat SDK's file-upload module (sdk.chat.firebase.upload.FirebaseUploadModule).
// The stand-in chat sends text only, so there is nothing to upload.
package sdk.chat.firebase.upload;

import android.content.Context;

import sdk.chat.core.module.Module;

public class FirebaseUploadModule implements Module {

    private static final FirebaseUploadModule shared = new FirebaseUploadModule();

    public static FirebaseUploadModule shared() {
        return shared;
    }

    @Override
    public void activate(Context context) {
    }
}
