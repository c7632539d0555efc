// Stand-in for the chat SDK's message record (sdk.chat.core.dao.Message): a text sent to a thread.
package sdk.chat.core.dao;

import java.util.Date;

public class Message {

    private final String entityID;
    private final User sender;
    private final String text;
    private final Date date;

    public Message(String entityID, User sender, String text, Date date) {
        this.entityID = entityID;
        this.sender = sender;
        this.text = text;
        this.date = date;
    }

    public String getEntityID() {
        return entityID;
    }

    public User getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }
}
