// Stand-in for the chat SDK's device helper (sdk.chat.core.utils.Device).
package sdk.chat.core.utils;

import android.os.Build;

public class Device {

    public static boolean honor() {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
