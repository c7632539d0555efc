// Stand-in for the chat SDK's contact kinds (sdk.chat.core.types.ConnectionType). The project's
// FirebaseContactHandler stores a contact's kind as its ordinal.
package sdk.chat.core.types;

public enum ConnectionType {
    Friend,
    Blocked,
    Blocking
}
