/*
 * Reads two server payloads: a JSON array of high scores into an ArrayList of HighScore, and a
 * single JSON object into a FenreVoLeader. The two methods share no state; each builds and
 * configures its own ObjectMapper, so they can be called in any order. Every Jackson or read
 * failure is logged under TAG and converted to ConnectionException, keeping the original as its
 * cause.
 */
package app.json;

import android.util.Log;

import com.zalvito.fenrevo.data.model.FenreVoLeader;
import com.zalvito.fenrevo.data.model.HighScore;

import exception.ConnectionException;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public final class HighScoreParser {

    /**
     * Simple class name used as the Android log tag, so errors appear under HighScoreParser.
     */
    private static final String TAG = HighScoreParser.class.getSimpleName();

    //Parses and returns a list of high scores.
    public static ArrayList<HighScore> parseHighScores(String jsonStringHighScoreList)
            throws ConnectionException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            // The TypeReference carries ArrayList<HighScore> past erasure; an empty JSON array
            // yields an empty list rather than an exception.
            ArrayList<HighScore> highScoreList = mapper
                    .readValue(jsonStringHighScoreList,
                            new TypeReference<ArrayList<HighScore>>() {
                            });

            return highScoreList;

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

    //Parses and returns a leader.
    public static FenreVoLeader parseLeader(String jsonStringFenreVoLeader)
            throws ConnectionException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            // FenreVoLeader is not generic, so this TypeReference acts the same as passing
            // FenreVoLeader.class.
            FenreVoLeader leader = mapper
                    .readValue(jsonStringFenreVoLeader,
                            new TypeReference<FenreVoLeader>() {
                            });

            return leader;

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
