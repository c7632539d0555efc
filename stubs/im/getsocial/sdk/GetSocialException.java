// Stand-in for the GetSocial SDK's error (im.getsocial.sdk.GetSocialException), handed to
// Callback.onFailure.
package im.getsocial.sdk;

public class GetSocialException extends Exception {

    public GetSocialException(String message) {
        super(message);
    }
}
