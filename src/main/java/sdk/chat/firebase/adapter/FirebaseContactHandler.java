/*
 * Writes and removes contact records in Firebase for the current user and mirrors each change in
 * the other user's contact list. addContact and deleteContact wrap the current user's write in a
 * Completable on the IO scheduler. When that write succeeds, its callback starts the mirrored
 * operation as a separate subscription whose result is only printed. Each record is a map with a
 * single "type" key holding the ConnectionType ordinal. It is stored under the owner's contacts
 * path, keyed by the other user's entity ID.
 */
package sdk.chat.firebase.adapter;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;

import sdk.chat.core.base.BaseContactHandler;
import sdk.chat.core.dao.User;
import sdk.chat.core.session.ChatSDK;
import sdk.chat.core.types.ConnectionType;
import sdk.guru.common.RX;

public class FirebaseContactHandler extends BaseContactHandler {

    private static void onCorrespondingContactAdded() {
        System.out.println("Corresponding Contact added successfully");
    }

    private static void onAddCorrespondingContactError(Throwable error) {
        // Log error
        System.err.println("Error adding Corresponding contact: " + error.getMessage());
    }

    /**
     * Runs in the Firebase write callback. On success it subscribes to the mirrored write and
     * completes the emitter straight away, so the caller's Completable neither waits for nor
     * reports the mirrored result.
     */
    private void onContactSaved(User user, ConnectionType type, CompletableEmitter emitter, DatabaseError databaseError, DatabaseReference databaseReference) {
        if (databaseError == null) {
            // Add the corresponding contact
            addCorrespondingContact(user, type).subscribe(
                    () -> onCorrespondingContactAdded(),
                    error -> onAddCorrespondingContactError(error)
            );
            emitter.onComplete();
        } else {
            emitter.onError(databaseError.toException());
        }
    }

    private void saveContact(User user, ConnectionType type, CompletableEmitter emitter) {
        // The current user's record is keyed by the contact's entity ID.
        DatabaseReference userContactsRef = FirebasePaths.userContactsRef(ChatSDK.currentUserID()).child(user.getEntityID());
        Map<String, Object> contactMap = new HashMap<>();
        // Only the ordinal is stored, so reordering the ConnectionType constants changes what
        // existing records mean.
        contactMap.put("type", type.ordinal());

        userContactsRef.setValue(contactMap, (databaseError, databaseReference) -> {
            onContactSaved(user, type, emitter, databaseError, databaseReference);
        });
    }

    /**
     * Turns the Firebase callback into completion, or into an error built with
     * DatabaseError.toException().
     */
    private static void completeSave(CompletableEmitter emitter, DatabaseError databaseError, DatabaseReference databaseReference) {
        if (databaseError == null) {
            emitter.onComplete();
        } else {
            emitter.onError(databaseError.toException());
        }
    }

    private static void saveCorrespondingContact(ConnectionType type, User user, CompletableEmitter emitter) {
        // A blocked contact is stored as blocking on the other side
        ConnectionType contactType = type.equals(ConnectionType.Blocked) ? ConnectionType.Blocking : type;
        // The mirror record sits under the other user's contacts, keyed by the current user's ID;
        // connection types other than Blocked are copied unchanged.
        DatabaseReference correspondingContactRef = FirebasePaths.userContactsRef(user.getEntityID()).child(ChatSDK.currentUserID());
        Map<String, Object> correspondingContactMap = new HashMap<>();
        correspondingContactMap.put("type", contactType.ordinal());
        correspondingContactRef.setValue(correspondingContactMap, (databaseError, databaseReference) -> {
            completeSave(emitter, databaseError, databaseReference);
        });
    }

    private static void onCorrespondingContactDeleted() {
        System.out.println("Corresponding Contact deleted successfully");
    }

    private static void onDeleteCorrespondingContactError(Throwable error) {
        // Log error
        System.err.println("Error deleting Corresponding contact: " + error.getMessage());
    }

    /**
     * Completes the emitter before starting the mirrored deletion, so a failure there does not
     * reach the caller.
     */
    private void onContactRemoved(CompletableEmitter emitter, User user, ConnectionType type, DatabaseError databaseError, DatabaseReference databaseReference) {
        if (databaseError == null) {
            emitter.onComplete();
            // Delete the corresponding contact
            deleteCorrespondingContact(user, type).subscribe(
                    () -> onCorrespondingContactDeleted(),
                    error -> onDeleteCorrespondingContactError(error)
            );
        } else {
            emitter.onError(databaseError.toException());
        }
    }

    private void removeContact(User user, ConnectionType type, CompletableEmitter emitter) {
        FirebasePaths.userContactsRef(ChatSDK.currentUserID()).child(user.getEntityID()).removeValue((databaseError, databaseReference) -> {
            onContactRemoved(emitter, user, type, databaseError, databaseReference);
        });
    }

    /**
     * Same callback-to-emitter mapping as completeSave, used for the mirrored removal.
     */
    private static void completeRemove(CompletableEmitter emitter, DatabaseError databaseError, DatabaseReference databaseReference) {
        if (databaseError == null) {
            emitter.onComplete();
        } else {
            emitter.onError(databaseError.toException());
        }
    }

    private static void removeCorrespondingContact(User user, CompletableEmitter emitter) {
        // The removal depends only on the two user IDs, not on the connection type.
        FirebasePaths.userContactsRef(user.getEntityID()).child(ChatSDK.currentUserID()).removeValue((databaseError, databaseReference) -> {
            completeRemove(emitter, databaseError, databaseReference);
        });
    }

    @Override
    public Completable addContact(User user, ConnectionType type) {
        // Completable.create defers the write until subscription, and subscribeOn(RX.io()) runs
        // saveContact on the IO scheduler.
        return Completable.create(emitter -> saveContact(user, type, emitter)).subscribeOn(RX.io());
    }

    /**
     * Errors from this write reach subscribers of this Completable. When it is started from
     * onContactSaved, they are only printed.
     */
    public Completable addCorrespondingContact(User user, ConnectionType type) {
        return Completable.create(emitter -> saveCorrespondingContact(type, user, emitter)).subscribeOn(RX.io());
    }

    @Override
    public Completable deleteContact(User user, ConnectionType type) {
        // Like addContact, nothing is removed until the returned Completable is subscribed.
        return Completable.create(emitter -> removeContact(user, type, emitter)).subscribeOn(RX.io());
    }

    public Completable deleteCorrespondingContact(User user, ConnectionType type) {
        ConnectionType contactType = type.equals(ConnectionType.Blocked) ? ConnectionType.Blocking : type;
        return Completable.create(emitter -> removeCorrespondingContact(user, emitter)).subscribeOn(RX.io());
    }

}
