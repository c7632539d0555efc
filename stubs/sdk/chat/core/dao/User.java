// Stand-in for the chat SDK's user record (sdk.chat.core.dao.User), kept in memory by CoreHandler.
package sdk.chat.core.dao;

import java.io.Serializable;
import java.util.HashMap;

public class User implements Serializable {

    private final Long id;
    private final String entityID;
    private String name;
    private String avatarURL;
    private String status;
    private final HashMap<String, String> meta = new HashMap<>();

    public User(Long id, String entityID) {
        this.id = id;
        this.entityID = entityID;
    }

    public Long getId() {
        return id;
    }

    public String getEntityID() {
        return entityID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String metaStringForKey(String key) {
        return meta.get(key);
    }

    public void setMetaString(String key, String value) {
        meta.put(key, value);
    }

    @Override
    public String toString() {
        return "User " + entityID + " (" + name + ")";
    }
}
