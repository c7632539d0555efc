/*
 * Deserializes a single JSON object text into a Statistics instance with a per-call ObjectMapper
 * that ignores unrecognized fields; Jackson failures are logged and rethrown as
 * ConnectionException.
 */
package app.json;

import android.util.Log;

import com.zalvito.fenrevo.data.model.Statistics;

import exception.ConnectionException;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public final class StatisticsParser {

    private static final String TAG = StatisticsParser.class.getSimpleName();

    //Parses and returns a statistics object.
    public static Statistics parseStatistics(String jsonStringStatistics)
            throws ConnectionException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            // Statistics is not generic, so the TypeReference behaves like passing
            // Statistics.class; only properties Statistics declares are bound from the object.
            Statistics statistics = mapper.readValue(jsonStringStatistics,
                    new TypeReference<Statistics>() {
                    });

            return statistics;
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
