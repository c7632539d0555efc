// Stand-in for the chat SDK's Realtime Database paths (sdk.chat.firebase.adapter.FirebasePaths),
// used by the project's FirebaseContactHandler. Everything sits under the root path given to
// ChatSDKFirebase.quickStartWithPatreon, e.g. <root>/users/<entityID>/contacts.
package sdk.chat.firebase.adapter;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebasePaths {

    private static String root;

    public static void setRoot(String rootPath) {
        root = rootPath;
    }

    public static DatabaseReference userContactsRef(String entityID) {
        return FirebaseDatabase.getInstance().getReference().child(root).child("users").child(entityID).child("contacts");
    }
}
