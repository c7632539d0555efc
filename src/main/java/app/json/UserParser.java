/*
 * Parses user-related server responses: a JSON array into an ArrayList of User, a single JSON
 * object into User, and the account creation reply into UserCreateResponseDTO. Each method is
 * independent, building its own ObjectMapper configured to ignore fields the target class does not
 * declare. Any JsonParseException, JsonMappingException or other IOException is logged under TAG
 * and rethrown as ConnectionException with the original as cause.
 */
package app.json;

import android.util.Log;

import com.zalvito.fenrevo.data.model.User;
import com.zalvito.fenrevo.dto.UserCreateResponseDTO;

import exception.ConnectionException;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public final class UserParser {

    private static final String TAG = UserParser.class.getSimpleName();

    //Parses and returns users.
    public static ArrayList<User> parseUsers(String jsonStringUserList)
            throws ConnectionException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            // A TypeReference is needed here because the element type User would otherwise be
            // erased and Jackson would fill the list with maps.
            ArrayList<User> userList = mapper.readValue(jsonStringUserList,
                    new TypeReference<ArrayList<User>>() {
                    });

            return userList;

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

    //Parses and returns user information.
    public static User parseUser(String jsonStringUser)
            throws ConnectionException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            // User is a plain class, so User.class is enough; parseUsers needs the TypeReference
            // only for the list.
            User user = mapper.readValue(jsonStringUser, User.class);

            return user;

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

    //Parses and returns user registration response.
    public static UserCreateResponseDTO parseUserCreateResponse(String jsonStringUserCreateResponse)
            throws ConnectionException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            // Unknown fields in the registration reply are dropped by the mapper setting above, so
            // only properties UserCreateResponseDTO declares are filled.
            UserCreateResponseDTO createResponseDTO = mapper.readValue(
                    jsonStringUserCreateResponse, UserCreateResponseDTO.class);

            return createResponseDTO;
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
