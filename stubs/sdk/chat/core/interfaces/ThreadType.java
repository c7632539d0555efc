// Stand-in for the chat SDK's thread kinds (sdk.chat.core.interfaces.ThreadType): bits tested with
// Thread.typeIs, Private covering both private kinds.
package sdk.chat.core.interfaces;

public class ThreadType {

    public static final int Private1to1 = 1;
    public static final int PrivateGroup = 2;
    public static final int Private = Private1to1 | PrivateGroup;
    public static final int Public = 4;
}
