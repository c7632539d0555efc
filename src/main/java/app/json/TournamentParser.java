/*
 * Turns tournament JSON into model objects in three shapes: a JSON array of Tournament, a JSON
 * object mapped straight onto TournamentLeader, and a JSON array of TournamentEntries that is
 * sorted and then placed into a new TournamentLeader. The two leader methods expect different
 * input shapes, so a body meant for one does not fit the other. Each method creates its own
 * ObjectMapper that skips unknown fields, and every failure is logged under TAG and rethrown as
 * ConnectionException with the cause attached.
 */
package app.json;

import android.util.Log;

import com.zalvito.fenrevo.data.model.Tournament;
import com.zalvito.fenrevo.data.model.TournamentEntries;
import com.zalvito.fenrevo.data.model.TournamentLeader;

import exception.ConnectionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public final class TournamentParser {

    private static final String TAG = TournamentParser.class.getSimpleName();

    //Parses and returns a sorted tournament leader.
    public static TournamentLeader parseSortedTournamentLeader(String jsonStringLeader)
            throws ConnectionException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            // Here the payload is a bare array of entries, not a leader object; the
            // TournamentLeader is assembled below by hand.
            ArrayList<TournamentEntries> tournamentEntries = mapper.readValue(
                    jsonStringLeader, new TypeReference<ArrayList<TournamentEntries>>() {
                    });

            // Sorts entries in ascending place order; for places 3, 1, 2 the comparator returns 1
            // or -1 per pair and the list becomes 1, 2, 3. Collections.sort is stable, so entries
            // sharing a place keep the order the server sent.
            Collections.sort(tournamentEntries, new Comparator<TournamentEntries>() {

                @Override
                public int compare(TournamentEntries lhs, TournamentEntries rhs) {
                    // place is a numeric wrapper, so equals compares values, while the > below
                    // unboxes both sides.
                    if (lhs.place.equals(rhs.place)) {
                        return 0;
                    }
                    return (lhs.place > rhs.place) ? 1 : -1;
                }
            });

            // Only tournamentEntries is set on the new leader; it holds the same list, now sorted.
            TournamentLeader sortedTournamentLeader = new TournamentLeader();
            sortedTournamentLeader.tournamentEntries = tournamentEntries;

            return sortedTournamentLeader;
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

    //Parses and returns a tournament leader.
    public static TournamentLeader parseTournamentLeader(String jsonStringLeader)
            throws ConnectionException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            // Unlike the sorted variant, this expects a JSON object whose properties map onto
            // TournamentLeader, and entries keep the server's order.
            TournamentLeader leader = mapper.readValue(jsonStringLeader,
                    new TypeReference<TournamentLeader>() {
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

    //Parses and returns tournaments.
    public static ArrayList<Tournament> parseTournaments(String jsonStringTournaments)
            throws ConnectionException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            // An empty JSON array gives an empty list.
            ArrayList<Tournament> tournaments = mapper.readValue(jsonStringTournaments,
                    new TypeReference<ArrayList<Tournament>>() {
                    });

            return tournaments;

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
