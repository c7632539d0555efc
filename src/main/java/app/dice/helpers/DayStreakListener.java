package app.dice.helpers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalvito.fenrevo.data.model.LeaderRecord;

import java.util.Date;

/**
 * Answer to DiceUtils.recordDailyLeader's query for this user's row on a streak board for today.
 * A user already on today's board is left alone. Otherwise the streak is yesterday's day count
 * plus one (1 when yesterday has no row). Today's row is written with it, as the LeaderRecord
 * count the leaderboard shows as "Days:", the streak medal for that count is awarded, and the
 * user's row on the week node counts one more day played.
 */
public class DayStreakListener implements ValueEventListener {

    private final String weekNodePath;
    private final String userID;
    private final String nodePath;
    private final String userName;
    private final String locale;

    public DayStreakListener(String weekNodePath, String userID, String nodePath, String userName, String locale) {
        this.weekNodePath = weekNodePath;
        this.userID = userID;
        this.nodePath = nodePath;
        this.userName = userName;
        this.locale = locale;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        // already counted today
        if (dataSnapshot.exists()) {
            return;
        }

        // Yesterday's row sits beside today's under the same board, keyed by the user id.
        String board = nodePath.substring(0, nodePath.lastIndexOf('/'));
        String yesterday = DateParser.getDateKey(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));

        final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child(board + "/" + yesterday).child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot previous) {

                int days = 1;
                if (previous.exists()) {
                    LeaderRecord last = previous.getValue(LeaderRecord.class);
                    days = last.count + 1;
                }

                root.child(nodePath).child(userID).setValue(new LeaderRecord(userID, userName, days, 0, 0, locale));
                DiceUtils.awardStreakMedal(days);

                recordWeekDay(root);
            }

            @Override
            public void onCancelled(DatabaseError dbe) {
            }
        });
    }

    /**
     * Adds one day played to the user's row on the week node, creating it with 1.
     */
    private void recordWeekDay(DatabaseReference root) {

        final DatabaseReference weekRef = root.child(weekNodePath).child(userID);
        weekRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                LeaderRecord weekRecord;
                if (dataSnapshot.exists()) {
                    weekRecord = dataSnapshot.getValue(LeaderRecord.class);
                    weekRecord.count++;
                } else {
                    weekRecord = new LeaderRecord(userID, userName, 1, 0, 0, locale);
                }
                weekRef.setValue(weekRecord);
            }

            @Override
            public void onCancelled(DatabaseError dbe) {
            }
        });
    }

    @Override
    public void onCancelled(DatabaseError dbe) {
        System.out.println("error reading day streak!");
    }
}
