// Stand-in for the GetSocial SDK's result callback (im.getsocial.sdk.Callback): one of the two
// methods is called on the main thread when an operation ends.
package im.getsocial.sdk;

public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(GetSocialException exception);
}
