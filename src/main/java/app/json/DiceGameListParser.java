/*
 * Maps one JSON object text onto a DiceGameListDTO, using a new ObjectMapper for each call. Any
 * failure raised by Jackson is logged and surfaced as ConnectionException with the cause kept.
 */
package app.json;

import android.util.Log;

import com.zalvito.fenrevo.dto.dice.DiceGameListDTO;

import exception.ConnectionException;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public final class DiceGameListParser {

    private static final String TAG = DiceGameListParser.class.getSimpleName();

    //Parses and returns a dice game list.
    public static DiceGameListDTO parseDiceGameList(String jsonStringDiceGameList)
            throws ConnectionException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Turning off FAIL_ON_UNKNOWN_PROPERTIES lets the JSON carry fields the DTO lacks;
            // they are ignored instead of raising JsonMappingException.
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            DiceGameListDTO dataList = mapper
                    .readValue(jsonStringDiceGameList, DiceGameListDTO.class);

            return dataList;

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
