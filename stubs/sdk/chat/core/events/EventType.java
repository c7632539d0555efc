// Stand-in for the chat SDK's event kinds (sdk.chat.core.events.EventType).
package sdk.chat.core.events;

public enum EventType {
    ContactAdded,
    ContactDeleted,
    ContactsUpdated
}
