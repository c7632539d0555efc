// Stand-in for the chat SDK's Firebase module (sdk.chat.firebase.adapter.module.FirebaseModule).
// It makes the project's FirebaseContactHandler the contact handler and, as that handler writes the
// contacts only to the Realtime Database, reads the current user's contacts back from there into
// the in-memory contact list whenever they change.
package sdk.chat.firebase.adapter.module;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.LinkedHashMap;
import java.util.Map;

import sdk.chat.core.dao.User;
import sdk.chat.core.module.Module;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;
import sdk.chat.firebase.adapter.FirebaseContactHandler;
import sdk.chat.firebase.adapter.FirebasePaths;

public class FirebaseModule implements Module {

    private static final FirebaseModule shared = new FirebaseModule();

    private DatabaseReference contactsRef;
    private ValueEventListener contactsListener;

    public static FirebaseModule shared() {
        return shared;
    }

    /** Activating again (a new start-up) replaces the earlier contacts listener. */
    @Override
    public void activate(Context context) {
        ChatSDK.setContactHandler(new FirebaseContactHandler());
        if (contactsListener != null) {
            contactsRef.removeEventListener(contactsListener);
        }
        contactsRef = FirebasePaths.userContactsRef(ChatSDK.currentUserID());
        contactsListener = contactsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<User, ConnectionType> contacts = new LinkedHashMap<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    Object type = child.child("type").getValue();
                    if (type instanceof Number) {
                        contacts.put(ChatSDK.core().getUserNowForEntityID(child.getKey()),
                                ConnectionType.values()[((Number) type).intValue()]);
                    }
                }
                ChatSDK.contact().updateContacts(contacts);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                ChatSDK.events().onError(error.toException());
            }
        });
    }
}
