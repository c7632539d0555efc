/*
 * Converts a JSON array text into an ArrayList of Chats through a fresh Jackson ObjectMapper per
 * call, skipping JSON fields that Chats has no property for. Any parse, mapping or read failure is
 * logged under TAG and rethrown as ConnectionException carrying the original exception, so callers
 * handle one checked type.
 */
package app.json;

import android.util.Log;

import com.zalvito.fenrevo.data.model.Chats;

import exception.ConnectionException;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public final class ChatListParser {

    private static final String TAG = ChatListParser.class.getSimpleName();

    //Parses and returns an ArrayList of chats.
    public static ArrayList<Chats> parseChats(String jsonStringchats)
            throws ConnectionException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            // The anonymous TypeReference subclass keeps the element type Chats at runtime;
            // passing a plain ArrayList.class would lose it to erasure and Jackson would fill the
            // list with untyped maps.
            ArrayList<Chats> chatList = mapper.readValue(jsonStringchats,
                    new TypeReference<ArrayList<Chats>>() {
                    });
            return chatList;
        } catch (JsonParseException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            throw new ConnectionException(e);
        } catch (JsonMappingException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            throw new ConnectionException(e);
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            throw new ConnectionException(e);
        }
    }
}
