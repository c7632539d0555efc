/*
 * Static helpers for a dice game: random draws (tiers, avatars, winner pictures), labels for score
 * rows, levels and ranks, level and XP arithmetic, medal keys and names, and Firebase Realtime
 * Database work for presence, medals and daily leader boards. Every database call here attaches a
 * one-time listener and returns at once, so results arrive later in the application object's
 * fields, in views or in further writes. Medal state is shared through the application object:
 * loadMedals seeds a list from win count and level, merges the keys stored under
 * dw_medals/<userId>, and publishes it as pendingFriendRequests, which awardMedal checks before
 * writing a medal and appends to afterwards. Leader recording chains calls: updateLeaderRecord
 * updates today's record for the user, on a first entry also calls recordDailyLeader, and after
 * either branch calls recordGlobalLeader. The only state held by the class itself is the static
 * Random used by all the random helpers.
 */
package app.dice.helpers;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.LeaderRecord;
import com.zalvito.fenrevo.data.model.MedalRecord;
import com.zalvito.fenrevo.data.model.OnlineRecord;
import com.zalvito.fenrevo.data.model.User;
import com.zalvito.fenrevo.dto.MedalDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * Database references below come from FirebaseDatabase.getInstance(), the default instance, so
 * every path string is relative to its root.
 */
public final class DiceUtils {

    /**
     * One generator serves randomInt and, through it, every random helper in the class (tiers,
     * both avatar pickers, the picture for winner id 9), so replacing or seeding it changes all of
     * them together.
     */
    private static Random rand = new Random();

    /**
     * Draws 1..13 with randomInt and buckets the draw: 1–3 give tier 3, 4–6 tier 2, 7–9 tier 4 and
     * 10–13 tier 1, so tiers 2, 3 and 4 each come up 3 times in 13 and tier 1 four times in 13.
     * For example a draw of 8 fails the first two tests and lands in tier 4.
     */
    public static int randomTier() {

        // The starting 1 is always overwritten, because the final else takes every draw from 10 to
        // 13.
        int tier = 1;
        int chance = randomInt(1, 13);

        if (chance <= 3) {
            tier = 3;
        } else if (chance <= 6) {
            tier = 2;
        } else if (chance <= 9) {
            tier = 4;
        } else {
            tier = 1;
        }
        return tier;

    }

    /**
     * Maps a score-row index to its label: 0–5 are the single-face rows "1's" to "6's", 6–12 the
     * combination rows ending with "Choice". Any other index falls through the switch and returns
     * null, so callers showing the text must handle null; a null Long throws NullPointerException
     * at intValue().
     */
    public static String categoryName(Long choice) {

        // intValue() narrows the Long, so a value outside int range wraps before the switch;
        // 4294967296L, for instance, becomes 0 and returns "1's".
        switch (choice.intValue()) {
            case 0:
                return "1's";
            case 1:
                return "2's";
            case 2:
                return "3's";
            case 3:
                return "4's";
            case 4:
                return "5's";
            case 5:
                return "6's";
            case 6:
                return "3 of a Kind";
            case 7:
                return "4 of a Kind";
            case 8:
                return "Full House";
            case 9:
                return "Small Straight";
            case 10:
                return "Large Straight";
            case 11:
                return "Yatzy";
            case 12:
                return "Choice";
        }

        return null;
    }

    /**
     * Deletes presence/<myUserID>, the node setOnlineColor tests and markOnline writes. The node
     * is read once first and removed only if it exists; the removal happens in the callback, after
     * this method has returned.
     */
    public static void setOffline(String myUserID) {
        String nodePath = "presence/" +myUserID;

        DatabaseReference dbr = FirebaseDatabase.getInstance().getReference().child(nodePath);
        // A single-value listener fires once with the current data and then detaches, so nothing
        // keeps watching the node after the check.
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // removeValue deletes the whole presence node, including the OnlineRecord
                    // written by markOnline.
                    dbr.removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError dbe) {
                // Errors are only printed to standard output; the node is left as it was and the
                // caller gets no signal.
                System.out.println("error setting offline!");
            }
        });

    } // set offline

    /**
     * Rebuilds the local user's medal list: first the medals implied by totalWins and level, then
     * every key stored under dw_medals/<userId>. The merged list is published as
     * appVar.pendingFriendRequests, the list awardMedal checks, and its size as text in
     * appVar.lastError. Because the database part runs in a callback, those two fields only change
     * after this method returns; until then pendingFriendRequests keeps its previous value.
     */
    public static void loadMedals(Activity activity, int totalWins, int level) {

        // The activity's application must be this application class, or the cast throws
        // ClassCastException; the shared medal lists live on that object.
        final FenreVoApplication appVar = (FenreVoApplication) activity.getApplication();

        // build the recognized medal names
        appVar.blockingNames = DiceUtils.buildMedalList(totalWins, level);

        // Medals are stored one child per medal key under dw_medals/<userId>, the same layout
        // awardMedal writes, so the keys read here match what it stores.
        String msgTable = "dw_medals";

        // appVar.blockingNames was replaced by a fresh list just above, before the read is sent,
        // so earlier contents are dropped even if this read later fails.
        String nodePath = msgTable + "/" + appVar.userId.toString();

        DatabaseReference dbr = FirebaseDatabase.getInstance().getReference().child(nodePath);
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                MedalDTO[] medalRecords = null;

                // user record exists?
                if (dataSnapshot.exists()) {
                    // Only child keys are collected; the stored value, such as the MedalRecord
                    // awardMedal writes, is not read. A key that buildMedalList already produced
                    // is appended again, so the list may hold it twice; contains() checks still
                    // find it.
                    for (DataSnapshot dataSnap: dataSnapshot.getChildren()) {
                        String medalKey = dataSnap.getKey();
                        appVar.blockingNames.add(medalKey);
                    }

                    medalRecords = new MedalDTO[appVar.blockingNames.size()];

                    int count = 0;
                    MedalDTO mdto = null;

                    for (String bName: appVar.blockingNames) {
                        mdto = new MedalDTO();
                        mdto.setName(bName);
                        medalRecords[count] = mdto;
                        count++;
                    }
                }

                // This runs whether or not the node existed, so a user with no stored medals still
                // gets the derived list published. pendingFriendRequests then refers to the very
                // same ArrayList as blockingNames, so additions made later by awardMedal show up
                // in both fields.
                if (appVar.blockingNames != null) {
                    appVar.pendingFriendRequests = appVar.blockingNames;
                    // lastError receives the entry count as text, e.g. "7" for seven entries;
                    // awardMedal refreshes it the same way after each award.
                    appVar.lastError = String.valueOf(appVar.blockingNames.size());
                }

            } // onDataChange

            // A cancelled read leaves blockingNames with only the derived medals and does not
            // touch pendingFriendRequests or lastError.
            @Override
            public void onCancelled(DatabaseError dbe) {
            }
        });
    }

    /**
     * Same merge as loadMedals, but for another player: the medals implied by the opponent's
     * totalWins and level are combined with the keys under dw_medals/<opponentID> into
     * appVar.incomingIds. Nothing else is published, and the list keeps growing in the callback
     * after this method returns, so a screen reading incomingIds right away sees only the derived
     * part.
     */
    public static void loadOpponentMedals(Activity activity, int totalWins, int level, String opponentID) {

        final FenreVoApplication appVar = (FenreVoApplication) activity.getApplication();

        // build the recognized medal names
        appVar.incomingIds = DiceUtils.buildMedalList(totalWins, level);

        // incomingIds was replaced just above, so medals from a previously viewed opponent do not
        // carry over into this one's list.
        String msgTable = "dw_medals";

        String nodePath = msgTable + "/" + opponentID;

        DatabaseReference dbr = FirebaseDatabase.getInstance().getReference().child(nodePath);
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // user record exists?
                if (dataSnapshot.exists()) {
                    // As in loadMedals, keys already produced by buildMedalList are appended a
                    // second time.
                    for (DataSnapshot dataSnap: dataSnapshot.getChildren()) {
                        String medalKey = dataSnap.getKey();
                        appVar.incomingIds.add(medalKey);
                    }

                }

            } // onDataChange

            // On cancel the list keeps only the derived medals and no error is reported.
            @Override
            public void onCancelled(DatabaseError dbe) {
            }
        });
    }


    /**
     * Returns a uniform int in low..high inclusive via nextInt(high - low + 1) + low; randomInt(1,
     * 13) is nextInt(13) + 1, giving 1 to 13. A hi of zero or below is replaced by 6, so
     * randomInt(1, 0) rolls a six-sided die. The range must be non-empty after that substitution:
     * randomInt(9, 0) becomes nextInt(-2), and any call with low above the effective high throws
     * IllegalArgumentException.
     */
    public static int randomInt(int low, int hi) {

        int high = 0;

        if (hi <= 0) {
            high = 6; //  6-sided die
        } else {
            high = hi;
        }

        return (rand.nextInt( (high - low) + 1 ) + low);
    }

    /**
     * Shows a player as online when presence/<userId> exists: the optional text view gets a green
     * "Online Now!" and the avatar gets the green border background. When the node is absent
     * nothing is changed, so the caller must set the offline look beforehand. avatarImage must be
     * non-null; opIndicator may be null when only the border is wanted.
     */
    public static void setOnlineColor(String userId, final ImageView avatarImage, final TextView opIndicator) {

        String nodePath = "presence/" + userId;

        DatabaseReference dbr = FirebaseDatabase.getInstance().getReference().child(nodePath);
        // The views are updated only when the one-time read returns, after this method has
        // finished, so the caller's own settings are visible until then.
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    if (opIndicator != null) {
                        opIndicator.setText("Online Now!");
                        opIndicator.setTextColor(Color.GREEN);
                    }
                    avatarImage.setBackgroundResource(R.drawable.avatar_boarder_green);
                }
            }

            @Override
            public void onCancelled(DatabaseError dbe) {
                // Read errors are only printed; the views keep whatever state the caller gave
                // them.
                System.out.println("error checking setOnlineColor!");
            }
        });
    }

    /**
     * Builds the medal keys a player has earned from the two counts alone, with no database
     * access. Win medals are cumulative: the branch for the bracket holding totalWins adds every
     * win threshold up to that bracket's lower bound, e.g. 30 wins falls in 25..49 and adds
     * medalwon1, medalwon5, medalwon10 and medalwon25. Rank medals are then added for each level
     * threshold met. A fresh list is returned on every call and it is never null; totalWins below
     * 1 together with level below 4 gives an empty list.
     */
    private static ArrayList<String> buildMedalList(int totalWins, int level) {

        // Insertion order is kept: win medals from the lowest threshold up, then rank medals from
        // the highest level down.
        ArrayList<String> buildWinList = new ArrayList<String>();

        // Zero or negative win counts skip the whole win ladder; rank medals below are still
        // checked.
        if (totalWins >= 1) {

            if (totalWins < 5) {
                // Bracket 1..4 wins: only the first-win medal.
                buildWinList.add("medalwon1");
            } else if (totalWins < 10) {
                // Each later bracket repeats the previous bracket's list and adds the medal for
                // its own lower bound; 5..9 wins add medalwon5, giving two entries.
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
            } else if (totalWins < 25) {
                // 10..24 wins give three medals; from 25 on the brackets step by 25 until 200.
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
            } else if (totalWins < 50) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
            } else if (totalWins < 75) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
            } else if (totalWins < 100) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
            } else if (totalWins < 125) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
            } else if (totalWins < 150) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
            } else if (totalWins < 175) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
            } else if (totalWins < 200) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
            } else if (totalWins < 250) {
                // From 200 wins the step widens to 50; 200..249 wins give eleven medals ending
                // with medalwon200.
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
            } else if (totalWins < 300) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
            } else if (totalWins < 350) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
            } else if (totalWins < 400) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
            } else if (totalWins < 450) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
            } else if (totalWins < 500) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
            } else if (totalWins < 600) {
                // From 500 wins the step is 100; 500..599 wins give seventeen medals, the last
                // being medalwon500.
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
            } else if (totalWins < 700) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
            } else if (totalWins < 800) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
            } else if (totalWins < 900) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
            } else if (totalWins < 1000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
            } else if (totalWins < 1250) {
                // From 1000 wins the step is 250; 1000..1249 wins add medalwon1000 as the 22nd
                // entry.
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
            } else if (totalWins < 1500) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
            } else if (totalWins < 1750) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
            } else if (totalWins < 2000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
            } else if (totalWins < 2500) {
                // From 2000 wins the step is 500 for two brackets, 2000..2499 and 2500..2999.
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
            } else if (totalWins < 3000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
            } else if (totalWins < 4000) {
                // From 3000 wins the step is 1000 up to 10000; 3000..3999 wins give 28 medals.
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
            } else if (totalWins < 5000) {
                // Worked case: 4999 wins fail every test below 5000 and land here, giving 29
                // medals ending with medalwon4000.
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
            } else if (totalWins < 6000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
            } else if (totalWins < 7000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
            } else if (totalWins < 8000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
            } else if (totalWins < 9000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
            } else if (totalWins < 10000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
            } else if (totalWins < 15000) {
                // From 10000 wins the step is 5000 until 30000; 10000..14999 wins give 35 medals.
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
                buildWinList.add("medalwon10000");
            } else if (totalWins < 20000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
                buildWinList.add("medalwon10000");
                buildWinList.add("medalwon15000");
            } else if (totalWins < 25000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
                buildWinList.add("medalwon10000");
                buildWinList.add("medalwon15000");
                buildWinList.add("medalwon20000");
            } else if (totalWins < 30000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
                buildWinList.add("medalwon10000");
                buildWinList.add("medalwon15000");
                buildWinList.add("medalwon20000");
                buildWinList.add("medalwon25000");
            } else if (totalWins < 40000) {
                // From 30000 wins the step is 10000; 30000..39999 wins give 39 medals.
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
                buildWinList.add("medalwon10000");
                buildWinList.add("medalwon15000");
                buildWinList.add("medalwon20000");
                buildWinList.add("medalwon25000");
                buildWinList.add("medalwon30000");
            } else if (totalWins < 50000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
                buildWinList.add("medalwon10000");
                buildWinList.add("medalwon15000");
                buildWinList.add("medalwon20000");
                buildWinList.add("medalwon25000");
                buildWinList.add("medalwon30000");
                buildWinList.add("medalwon40000");
            } else if (totalWins < 60000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
                buildWinList.add("medalwon10000");
                buildWinList.add("medalwon15000");
                buildWinList.add("medalwon20000");
                buildWinList.add("medalwon25000");
                buildWinList.add("medalwon30000");
                buildWinList.add("medalwon40000");
                buildWinList.add("medalwon50000");
            } else if (totalWins < 70000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
                buildWinList.add("medalwon10000");
                buildWinList.add("medalwon15000");
                buildWinList.add("medalwon20000");
                buildWinList.add("medalwon25000");
                buildWinList.add("medalwon30000");
                buildWinList.add("medalwon40000");
                buildWinList.add("medalwon50000");
                buildWinList.add("medalwon60000");
            } else if (totalWins < 80000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
                buildWinList.add("medalwon10000");
                buildWinList.add("medalwon15000");
                buildWinList.add("medalwon20000");
                buildWinList.add("medalwon25000");
                buildWinList.add("medalwon30000");
                buildWinList.add("medalwon40000");
                buildWinList.add("medalwon50000");
                buildWinList.add("medalwon60000");
                buildWinList.add("medalwon70000");
            } else if (totalWins < 90000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
                buildWinList.add("medalwon10000");
                buildWinList.add("medalwon15000");
                buildWinList.add("medalwon20000");
                buildWinList.add("medalwon25000");
                buildWinList.add("medalwon30000");
                buildWinList.add("medalwon40000");
                buildWinList.add("medalwon50000");
                buildWinList.add("medalwon60000");
                buildWinList.add("medalwon70000");
                buildWinList.add("medalwon80000");
            } else if (totalWins < 100000) {
                buildWinList.add("medalwon1");
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
                buildWinList.add("medalwon10000");
                buildWinList.add("medalwon15000");
                buildWinList.add("medalwon20000");
                buildWinList.add("medalwon25000");
                buildWinList.add("medalwon30000");
                buildWinList.add("medalwon40000");
                buildWinList.add("medalwon50000");
                buildWinList.add("medalwon60000");
                buildWinList.add("medalwon70000");
                buildWinList.add("medalwon80000");
                buildWinList.add("medalwon90000");
            } else {
                // 100,000+
                buildWinList.add("medalwon1");
                // The final branch yields all 46 win medals, the longest list this ladder can
                // produce; there is no threshold above medalwon100000.
                buildWinList.add("medalwon5");
                buildWinList.add("medalwon10");
                buildWinList.add("medalwon25");
                buildWinList.add("medalwon50");
                buildWinList.add("medalwon75");
                buildWinList.add("medalwon100");
                buildWinList.add("medalwon125");
                buildWinList.add("medalwon150");
                buildWinList.add("medalwon175");
                buildWinList.add("medalwon200");
                buildWinList.add("medalwon250");
                buildWinList.add("medalwon300");
                buildWinList.add("medalwon350");
                buildWinList.add("medalwon400");
                buildWinList.add("medalwon450");
                buildWinList.add("medalwon500");
                buildWinList.add("medalwon600");
                buildWinList.add("medalwon700");
                buildWinList.add("medalwon800");
                buildWinList.add("medalwon900");
                buildWinList.add("medalwon1000");
                buildWinList.add("medalwon1250");
                buildWinList.add("medalwon1500");
                buildWinList.add("medalwon1750");
                buildWinList.add("medalwon2000");
                buildWinList.add("medalwon2500");
                buildWinList.add("medalwon3000");
                buildWinList.add("medalwon4000");
                buildWinList.add("medalwon5000");
                buildWinList.add("medalwon6000");
                buildWinList.add("medalwon7000");
                buildWinList.add("medalwon8000");
                buildWinList.add("medalwon9000");
                buildWinList.add("medalwon10000");
                buildWinList.add("medalwon15000");
                buildWinList.add("medalwon20000");
                buildWinList.add("medalwon25000");
                buildWinList.add("medalwon30000");
                buildWinList.add("medalwon40000");
                buildWinList.add("medalwon50000");
                buildWinList.add("medalwon60000");
                buildWinList.add("medalwon70000");
                buildWinList.add("medalwon80000");
                buildWinList.add("medalwon90000");
                buildWinList.add("medalwon100000");
            }

        } // totalWins >= 1

        // Rank medals use independent ifs rather than else-if, so every threshold at or below the
        // level adds its medal; level 12 adds medaldiceplayer, medaldicerookie and
        // medaldicenewbie, in that order. The thresholds are the same ones getRankName uses from
        // level 4 up, so the first rank medal added matches the rank name shown for that level.
        if (level >= 200) {
            buildWinList.add("medalworldchampion");
        }
        if (level >= 180) {
            buildWinList.add("medaldicelord");
        }
        if (level >= 160) {
            buildWinList.add("medaldicezombie");
        }
        if (level >= 140) {
            buildWinList.add("medaldiceruler");
        }
        if (level >= 120) {
            buildWinList.add("medaldicemonster");
        }
        if (level >= 110) {
            buildWinList.add("medaldicemaniac");
        }
        if (level >= 105) {
            buildWinList.add("medaldicenut");
        }
        if (level >= 100) {
            buildWinList.add("medaldicefanatic");
        }
        // Below 100 the thresholds step by 4 (100, 96, 92, 88, 84, 80), then by 3 from 77 down to
        // 8, with a last step of 4 to level 4; above 100 they are 105, 110, 120, 140, 160, 180 and
        // 200.
        if (level >= 96) {
            buildWinList.add("medaldiceglutton");
        }
        if (level >= 92) {
            buildWinList.add("medaldiceaholic");
        }
        if (level >= 88) {
            buildWinList.add("medaldicefiend");
        }
        if (level >= 84) {
            buildWinList.add("medaldicejunkie");
        }
        if (level >= 80) {
            buildWinList.add("medaldiceaddict");
        }
        if (level >= 77) {
            buildWinList.add("medaldicenorris");
        }
        if (level >= 74) {
            buildWinList.add("medaldiceshooter");
        }
        if (level >= 71) {
            buildWinList.add("medaldicedominator");
        }
        if (level >= 68) {
            buildWinList.add("medaldiceowner");
        }
        if (level >= 65) {
            buildWinList.add("medaldicemachine");
        }
        if (level >= 62) {
            buildWinList.add("medaldicepsycho");
        }
        if (level >= 59) {
            buildWinList.add("medaldice3po");
        }
        if (level >= 56) {
            buildWinList.add("medaldiceanimal");
        }
        if (level >= 53) {
            buildWinList.add("medaldicezilla");
        }
        if (level >= 50) {
            buildWinList.add("medaldicekong");
        }
        if (level >= 47) {
            buildWinList.add("medaldicetyson");
        }
        if (level >= 44) {
            buildWinList.add("medaldiceking");
        }
        if (level >= 41) {
            buildWinList.add("medaldicerambo");
        }
        if (level >= 38) {
            buildWinList.add("medaldicevader");
        }
        if (level >= 35) {
            buildWinList.add("medaldiceninja");
        }
        if (level >= 32) {
            buildWinList.add("medaldicemaster");
        }
        if (level >= 29) {
            buildWinList.add("medaldiceboss");
        }
        if (level >= 26) {
            buildWinList.add("medaldicefreak");
        }
        if (level >= 23) {
            buildWinList.add("medaldicechief");
        }
        if (level >= 20) {
            buildWinList.add("medaldicechamp");
        }
        if (level >= 17) {
            buildWinList.add("medaldiceroller");
        }
        if (level >= 14) {
            buildWinList.add("medaldicecoach");
        }
        if (level >= 11) {
            buildWinList.add("medaldiceplayer");
        }
        if (level >= 8) {
            buildWinList.add("medaldicerookie");
        }
        // Levels 1 to 3 add no rank medal, although getRankName still gives them a name.
        if (level >= 4) {
            buildWinList.add("medaldicenewbie");
        }
        // loadMedals and loadOpponentMedals store this list and then append database keys to the
        // same object.
        return buildWinList;
    }

    /**
     * Decides from a version string whether the client may continue. Strings with a dot are parsed
     * as a float and must be at least 7, so "6.9" gives false and "7.0" true; strings without a
     * dot are parsed as an integer and must exceed 102, so "102" gives false and "103" true. null
     * returns false. Input neither parser accepts, such as "7.1.2" or "abc", makes
     * Float.parseFloat or Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public static boolean isVersionSupported(String version) {

        // The default true matters only in the dotted branch, which can only lower it; the integer
        // branch sets the result explicitly either way.
        boolean isSupported = true;

        int subVersion = 0;

        // The null check has to come before contains(), which would otherwise throw
        // NullPointerException.
        if (null == version) {
            return false;
        }

        // dotted versions need at least 7, plain build numbers more than 102
        if (version.contains(".")) {
            subVersion = 7;
            // A dotted value compares as a decimal, so "7.10" parses to 7.1 and "7.9" to 7.9, and
            // both pass the minimum of 7.
            Float versionFloat = Float.parseFloat(version);
            if ( versionFloat < (float)subVersion) {
                isSupported = false;
            }
        } else {
            // Plain build numbers must be strictly greater than 102.
            subVersion = 102;
            int versionInt = Integer.parseInt(version);
            if (versionInt > subVersion) {
                isSupported = true;
            } else {
                isSupported = false;
            }
        }

        return isSupported;
    }

    /**
     * Updates the caller's entry under <dayTimeFrame>/<date key>, stored at the child named
     * userID. If a child with player1Id equal to userID exists, its count grows by one and score
     * and bonus each keep the higher of stored and current; otherwise a new record with count 1 is
     * written and recordDailyLeader is called for "DW_DayStreak". After either branch
     * recordGlobalLeader updates "DW_DayGlobal". All of this happens in a one-time callback, so
     * the returned true says nothing about the outcome.
     */
    public static boolean updateLeaderRecord(String dayTimeFrame, final String userID,
                                             final String username, final String locale, final int currentScore,
                                             final int currentBonus) {

        boolean keepGoing = true;

        String leadersPath = dayTimeFrame;

        final String msgTable = leadersPath;

        Date now = new Date();
        // The date key is computed once, before the query is sent, so the read and the later
        // writes in the callback use the same day node.
        String currentDate = DateParser.getDateKey(now);

        final String nodePath = msgTable +"/" + currentDate;

        DatabaseReference fbDatabase = FirebaseDatabase.getInstance().getReference().child(nodePath);
        // Children are matched by their player1Id field, not by key, while the writes below go to
        // the child named userID; records created here are stored under userID, which keeps the
        // matched child and the written child the same.
        Query queryRef = fbDatabase.orderByChild("player1Id").equalTo(userID);

        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                LeaderRecord leaderRecord = null;

                // am i in the leader list?
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dataSnap: dataSnapshot.getChildren()) {

                        // getValue maps the child onto a LeaderRecord, whose public fields count,
                        // score and bonusScore are then changed in place before the whole object
                        // is written back.
                        leaderRecord = dataSnap.getValue(LeaderRecord.class);
                        // count tallies the calls that reached this branch for the day; a stored
                        // count of 3 becomes 4.
                        leaderRecord.count++;

                        // do high score check
                        if (currentScore > leaderRecord.score) {
                            // Only a higher score replaces the stored one: stored 120 with
                            // currentScore 150 becomes 150, with currentScore 90 it stays 120.
                            leaderRecord.score = currentScore;
                        }

                        // do high bonus check
                        if (currentBonus > leaderRecord.bonusScore) {
                            // Bonus follows the same keep-the-maximum rule independently of score,
                            // so one record can hold the best score from one game and the best
                            // bonus from another.
                            leaderRecord.bonusScore = currentBonus;
                        }

                        // setValue replaces every field of the child with the updated object
                        // rather than merging single fields.
                        DatabaseReference fbUpdate = FirebaseDatabase.getInstance().getReference().child(nodePath).child(String.valueOf(userID));

                        // update the record!
                        fbUpdate.setValue(leaderRecord);

                    }
                } else {

                    // First entry for the day: the new record starts with count 1 and this game's
                    // score and bonus.
                    DatabaseReference fbInsert = FirebaseDatabase.getInstance().getReference().child(nodePath);
                    leaderRecord = new LeaderRecord(String.valueOf(userID), username, 1, currentScore, currentBonus, locale);
                    fbInsert.child(String.valueOf(userID)).setValue(leaderRecord);

                    // Only this first-entry branch calls recordDailyLeader; later games that day
                    // find the record and skip the call.
                    recordDailyLeader("DW_DayStreak", userID, username, locale);

                }

                // global record (today)
                recordGlobalLeader("DW_DayGlobal", userID, username, locale, currentScore);

            }

            // A cancelled query writes nothing, including the daily and global records that would
            // follow.
            @Override
            public void onCancelled(DatabaseError dbe) {
            }

        }); // queryRef.

        // Always true and returned before the callback runs; callers cannot learn from it whether
        // the update happened.
        return keepGoing;

    }

    /**
     * Awards a single Farkle turn medal for the highest 500-point step reached, from 1000 to 8000:
     * a 4720-point turn gets medalfarkle4500points only. Lower steps are not awarded by this call,
     * and a turn under 1000 awards nothing. The key goes through awardMedal, which skips medals
     * already known locally.
     */
    public static void awardFarkleMedal(int turnPoints) {

        String achievement = null;

        if (turnPoints >= 8000) {
            achievement = "medalfarkle8000points";
        } else if (turnPoints >= 7500) {
            achievement = "medalfarkle7500points";
        } else if (turnPoints >= 7000) {
            achievement = "medalfarkle7000points";
        } else if (turnPoints >= 6500) {
            achievement = "medalfarkle6500points";
        } else if (turnPoints >= 6000) {
            achievement = "medalfarkle6000points";
        } else if (turnPoints >= 5500) {
            achievement = "medalfarkle5500points";
        } else if (turnPoints >= 5000) {
            achievement = "medalfarkle5000points";
        } else if (turnPoints >= 4500) {
            achievement = "medalfarkle4500points";
        } else if (turnPoints >= 4000) {
            achievement = "medalfarkle4000points";
        } else if (turnPoints >= 3500) {
            achievement = "medalfarkle3500points";
        } else if (turnPoints >= 3000) {
            achievement = "medalfarkle3000points";
        } else if (turnPoints >= 2500) {
            achievement = "medalfarkle2500points";
        } else if (turnPoints >= 2000) {
            achievement = "medalfarkle2000points";
        } else if (turnPoints >= 1500) {
            achievement = "medalfarkle1500points";
        } else if (turnPoints >= 1000) {
            achievement = "medalfarkle1000points";
        }

        // achievement stays null only when no threshold was met, which is the one case with no
        // award.
        if (null != achievement) {
            awardMedal(achievement, 0);
        }
    }

    /**
     * Same pattern as updateLeaderRecord for a board that tracks score only: an existing record
     * gets count + 1 and the higher score, a missing one is created with count 1 and bonus 0.
     * Unlike updateLeaderRecord it starts no further writes. The returned true is fixed and comes
     * back before the query answers.
     */
    public static boolean recordGlobalLeader(String dayTimeFrame, final String userID,
                                             final String username, final String locale, final int currentScore) {

        boolean keepGoing = true;

        String leadersPath = dayTimeFrame;
        final String msgTable = leadersPath;

        Date now = new Date();
        String currentDate = DateParser.getDateKey(now);

        final String nodePath = msgTable +"/" + currentDate;

        DatabaseReference fbDatabase = FirebaseDatabase.getInstance().getReference().child(nodePath);
        // As in updateLeaderRecord, matching is by the player1Id field and the write goes to the
        // child named userID.
        Query queryRef = fbDatabase.orderByChild("player1Id").equalTo(userID);

        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                LeaderRecord leaderRecord = null;

                // am i in the leader list?
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dataSnap: dataSnapshot.getChildren()) {

                        leaderRecord = dataSnap.getValue(LeaderRecord.class);
                        // A stored count 2 and score 300 with currentScore 250 becomes count 3 and
                        // score 300; bonusScore keeps its stored value.
                        leaderRecord.count++;

                        // do high score check
                        if (currentScore > leaderRecord.score) {
                            leaderRecord.score = currentScore;
                        }

                        // The updated record replaces the child at <nodePath>/<userID> as a whole.
                        DatabaseReference fbUpdate = FirebaseDatabase.getInstance().getReference().child(nodePath).child(String.valueOf(userID));

                        // update the record!
                        fbUpdate.setValue(leaderRecord);

                    }
                } else {

                    DatabaseReference fbInsert = FirebaseDatabase.getInstance().getReference().child(nodePath);
                    // Bonus starts at 0 here and is never raised by this method, since this board
                    // compares scores only.
                    leaderRecord = new LeaderRecord(String.valueOf(userID), username, 1, currentScore, 0, locale);
                    fbInsert.child(String.valueOf(userID)).setValue(leaderRecord);
                    // Logged under the "FBDroid" tag using the player1Name read back from the
                    // object just built.
                    Log.d("FBDroid", "new leader record - " +leaderRecord.player1Name);

                }

            }

            @Override
            public void onCancelled(DatabaseError dbe) {
            }

        }); // queryRef.

        return keepGoing;

    }

    /**
     * Records a medal for the current user once. The local list pendingFriendRequests, filled by
     * loadMedals, stops medals already known; otherwise dw_medals/<userId>/<medal> is read and,
     * only if absent, written with a MedalRecord holding the current time, and a notice message is
     * built from the medal's display name. In both callback cases the key is then appended to the
     * local list, so later calls for the same medal stop at the contains check without a database
     * read.
     */
    public static void awardMedal(final String medalToAward, final int gamePoints) {

        // A missing list is created empty so the contains check works before loadMedals has
        // published one; loadMedals later replaces it with its merged list.
        if (null == FenreVoApplication.getInstance().pendingFriendRequests) {
            FenreVoApplication.getInstance().pendingFriendRequests = new ArrayList<String>();
        }

        // is this record already existing?
        if (! FenreVoApplication.getInstance().pendingFriendRequests.contains(medalToAward)) {

            // The path always uses the application singleton's userId, so medals are written to
            // the current user and never to an opponent.
            String nodePath = "dw_medals/" + FenreVoApplication.getInstance().userId.toString() + "/" + medalToAward;

            final DatabaseReference dbr = FirebaseDatabase.getInstance().getReference().child(nodePath);
            dbr.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // A medal present in the database but missing from the local list, for example
                    // one written after loadMedals last read, is only logged here and then added
                    // locally.
                    if (dataSnapshot.exists()) {
                        // medal exists, do nothing
                        System.out.println("medal exists in table: " + medalToAward);
                    } else {

                        // The timestamp is System.currentTimeMillis(), milliseconds since the
                        // epoch, boxed as a Double.
                        MedalRecord medalRecord = new MedalRecord(Double.valueOf(System.currentTimeMillis()));
                        dbr.setValue(medalRecord);
                        System.out.println("medal added: " + medalToAward);

                        String newMedalMessage = "I just got the " + DiceUtils.getMedalName(buildMedalNames(), medalToAward) + " medal!";

                        // Only newly written medals reach sendNotice; a medal that was already
                        // stored produces no message.
                        DiceUtils.sendNotice("medal", newMedalMessage);

                    }

                    // update local list
                    FenreVoApplication.getInstance().pendingFriendRequests.add(medalToAward);
                    // lastError is refreshed with the new list size, e.g. from "7" to "8", in the
                    // same form loadMedals stores.
                    FenreVoApplication.getInstance().lastError = String.valueOf(FenreVoApplication.getInstance().pendingFriendRequests.size());

                }

                @Override
                public void onCancelled(DatabaseError dbe) {
                }
            });

        } else {
            // Known locally: no database read and no notice.
            System.out.println("medal exists in array: " + medalToAward);
        }
    }


    /**
     * Chooses the one medal for a won game. The opponent id is checked first: ids 1 to 9, 11 and
     * 15 map to their own "beat" medals, so beating one of them yields that medal and no game-type
     * medal. Any other opponent falls back to the game kind, compared ignoring case, with unknown
     * kinds getting medallevel2. The chosen key goes to awardMedal, which writes it only if the
     * user lacks it.
     */
    public static void awardWinMedal(Game game) {

        String fineMedal = "";

        // The same set of ids 1–9, 11 and 15 appears in getWinnerDrawable and getAvatarUri.
        long opId = game.theirUserID;

        if (opId == 1) { fineMedal = "medalbeatbones"; }
        else if (opId == 2) { fineMedal = "medalbeatdiva"; }
        else if (opId == 3) { fineMedal = "medalbeatplaya"; }
        else if (opId == 4) { fineMedal = "medalbeatjill"; }
        else if (opId == 5) { fineMedal = "medalbeattrump"; }
        else if (opId == 6) { fineMedal = "medalbeathillary"; }
        else if (opId == 7) { fineMedal = "medalbeatgretchen"; }
        else if (opId == 8) { fineMedal = "medalbeatwidow"; }
        else if (opId == 9) { fineMedal = "medalbeatclown"; }
        else if (opId == 11) { fineMedal = "medalbeathoff"; }
        else if (opId == 15) { fineMedal = "medalbeatarnold"; }
        else if (game.gameKind.equalsIgnoreCase("Farkle")) {
            // gameKind is read only when the opponent id is not one of the listed ones; a null
            // gameKind then throws NullPointerException at equalsIgnoreCase.
            fineMedal = "medalwinfarkle";
        }
        else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
            fineMedal = "medalwinyatzy";
        }
        else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
            // The "Talnorio" kind maps to the medalwinbalut key, which buildMedalNames shows as
            // "Talnorio Win".
            fineMedal = "medalwinbalut";
        }
        else if (game.gameKind.equalsIgnoreCase("Pig")) {
            fineMedal = "medalwinpig";
        }
        else if (game.gameKind.equalsIgnoreCase("Threes")) {
            fineMedal = "medalwinthrees";
        } else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
            fineMedal = "medalwin24";
        }
        else {
            // Unmatched game kinds still award a medal, medallevel2, so every call ends in one
            // awardMedal call.
            fineMedal = "medallevel2";
        }

        awardMedal(fineMedal, 0);

    }

    /**
     * Awards a streak medal only when userDays exactly equals a listed day count (7, 14, 21, 30,
     * 45 and so on up to 365); any other value, such as 8 or 400, awards nothing. A streak must
     * therefore be reported on the exact day it reaches a milestone to earn that medal.
     */
    public static void awardStreakMedal(int userDays) {

        switch (userDays) {
            case 7:
                awardMedal("medalstreak7", 5);
                break;
            case 14:
                awardMedal("medalstreak14", 10);
                break;
            case 21:
                awardMedal("medalstreak21", 10);
                break;
            case 30:
                awardMedal("medalstreak30", 10);
                break;
            case 45:
                awardMedal("medalstreak45", 20);
                break;
            case 60:
                awardMedal("medalstreak60", 50);
                break;
            case 75:
                awardMedal("medalstreak75", 50);
                break;
            case 90:
                awardMedal("medalstreak90", 50);
                break;
            case 120:
                awardMedal("medalstreak120", 100);
                break;
            case 135:
                awardMedal("medalstreak135", 100);
                break;
            case 150:
                awardMedal("medalstreak150", 150);
                break;
            case 165:
                awardMedal("medalstreak165", 150);
                break;
            case 180:
                awardMedal("medalstreak180", 150);
                break;
            case 210:
                awardMedal("medalstreak210", 200);
                break;
            case 240:
                awardMedal("medalstreak240", 200);
                break;
            case 270:
                awardMedal("medalstreak270", 200);
                break;
            case 300:
                awardMedal("medalstreak300", 200);
                break;
            case 330:
                awardMedal("medalstreak330", 200);
                break;
            case 365:
                awardMedal("medalstreak365", 365);
                break;
        }
    }

    /**
     * Starts a one-time query on <dayTimeFrame>/<date key> for a child whose player1Id equals
     * userID and hands the result to DayStreakListener, together with the <dayTimeFrame>/<week
     * key> path and the user's name and locale. The returned true is fixed and available before
     * the listener runs.
     */
    public static boolean recordDailyLeader(String dayTimeFrame, String userID, String username, String locale) {

        boolean keepGoing = true;

        // Both keys come from this one Date, so the day and the week passed on both contain the
        // same moment.
        Date now = new Date();
        String currentDate = DateParser.getDateKey(now);
        String bonusWeek = DateParser.getWeekKey(now);

        String nodePath = dayTimeFrame +"/" + currentDate;
        String weekNodePath = dayTimeFrame +"/" +bonusWeek;

        final String utilUserName = username;
        final String utilLocale = locale;
        final String utilNodePath = nodePath;
        final String utilWeekNodePath = weekNodePath;


        DatabaseReference fbDatabase = FirebaseDatabase.getInstance().getReference().child(nodePath);
        Query queryRef = fbDatabase.orderByChild("player1Id").equalTo(userID);

        // The listener receives both the day path and the week path; what it writes is decided
        // inside it.
        queryRef.addListenerForSingleValueEvent(new DayStreakListener(utilWeekNodePath, userID, utilNodePath, utilUserName, utilLocale));


        return keepGoing;
    }

    /**
     * Shows the current user as online by writing an OnlineRecord with marker "online" to
     * presence/<myUserID>, the node setOnlineColor tests and setOffline removes. The write happens
     * only if the one-time read of .info/connected returns an existing value.
     */
    public static void markOnline(String myUserID) {

        final String onlineMarker = "online";

        String myNode = "presence/" +myUserID;

        // .info/connected is a special location kept by the Firebase client to reflect whether it
        // is connected to the server.
        Query authQuery = FirebaseDatabase.getInstance().getReference().child(".info/connected");
        final DatabaseReference dbr = FirebaseDatabase.getInstance().getReference().child(myNode);
        // A single-value read reacts only to the connection state at this moment; after a
        // disconnect removes the node, it is not written again unless markOnline is called again.
        authQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    OnlineRecord onlineContact = new OnlineRecord(onlineMarker);
                    // The removal on disconnect is registered before the value is written, so by
                    // the time the node exists the server already knows to delete it when this
                    // client's connection drops.
                    dbr.onDisconnect().removeValue();
                    dbr.setValue(onlineContact);
                }
            }

            @Override
            public void onCancelled(DatabaseError dbe) {
                System.out.println("error setting amOnline!");
            }
        });

    }

    /**
     * Level is the truncated value of 0.05 * sqrt(score), raised to at least 1, so level L begins
     * at score 400 * L * L: 1600 gives 2, 10000 gives 5, and anything below 1600 gives 1 (e.g. 399
     * gives 0.998, truncated to 0, then raised to 1). A null score throws NullPointerException
     * when unboxed for Math.sqrt.
     */
    public static int computeLevel (Double score) {

        // level grows with the square root of the score
        Double levelDouble = 0.05 * (Math.sqrt(score));

        // intValue truncates toward zero; a negative score makes sqrt return NaN, whose intValue
        // is 0, so it also ends at level 1.
        int level = levelDouble.intValue();

        if (level <= 0) {
            level = 1;
        }

        return level;
    }

    /**
     * Fraction of the way from the current level to the next, on the same 0.05 * sqrt(score) scale
     * as computeLevel: score 2500 gives 2.5, so progress is 0.5 toward level 3. Below score 400
     * the whole value is under 1, mark is 0 and progress is reported as 0 even though computeLevel
     * already returns level 1. An exact boundary such as 1600 gives 2.0 and therefore 0.
     */
    public static double levelProgress(Double score) {

        double progress = 0.05 * (Math.sqrt(score));

        // only worry about the part after the decimal
        int mark = (int)progress;

        // A negative score gives NaN, whose int cast is 0, so it also takes the zero branch.
        if (mark > 0) {
            progress = progress - (double)mark;
        } else {
            progress = 0;
        }

        return progress;
    }

    /**
     * Label for an index of the second board layout: 0–2 are the face rows "4's" to "6's", 3–6 the
     * combination rows ending with "Talnorio". Other values return null, and a null argument
     * throws NullPointerException at intValue().
     */
    public static String boardCategoryName(Long choice) {
        switch (choice.intValue()) {
            case 0:
                return "4's";
            case 1:
                return "5's";
            case 2:
                return "6's";
            case 3:
                return "Straight";
            case 4:
                return "Full House";
            case 5:
                return "Choice";
            case 6:
                return "Talnorio";
        }

        return null;
    }

    /**
     * Picks the winner picture for opponent ids 1–9, 11 and 15; any other id returns 0, which
     * callers must treat as no picture. Id 9 chooses between two pictures with equal odds, so
     * repeated calls for the same game can differ.
     */
    public static int getWinnerDrawable(long winnerId) {

        int winDrawable = 0;

        if (winnerId == 1) {
            winDrawable = R.drawable.full_bones_winner;
        } else if (winnerId == 2) {
            winDrawable = R.drawable.full_diva_winner;
        } else if (winnerId == 3) {
            winDrawable = R.drawable.full_playa_winner;
        } else if (winnerId == 4) {
            winDrawable = R.drawable.full_chilljill_winner;
        } else if (winnerId == 5) {
            winDrawable = R.drawable.full_trump_winner;
        } else if (winnerId == 6) {
            winDrawable = R.drawable.full_hillary_winner;
        } else if (winnerId == 7) {
            winDrawable = R.drawable.full_gretchen_winner;
        } else if (winnerId == 8) {
            winDrawable = R.drawable.full_blackwidow_winner;
        } else if (winnerId == 9) { // clown
            // randomUpTo(2) is randomInt(1, 2), i.e. nextInt(2) + 1, so only 1 and 2 occur and one
            // of the two branches always sets the id.
            int chance = randomUpTo(2);
            if (chance == 1) {
                winDrawable = R.drawable.full_clown_winner;
            } else if (chance == 2) {
                winDrawable = R.drawable.full_clown_evil;
            }
        } else if (winnerId == 11) { // hoff
            winDrawable = R.drawable.full_hoff_winner;
        } else if (winnerId == 15) { // arnold
            winDrawable = R.drawable.full_arnold_winner;
        } // winnerId

        return winDrawable;

    }

    // the stored parts are kept reversed and joined at runtime
    public static String getStoredKeyA() {

        // Part 2 is reversed first, then part 1 is reversed and placed in front, so the result is
        // reverse(part 1) followed by reverse(part 2); parts "abc" and "def" would give "cbafed".
        String token = "";

        String storedKey = "<KEY_A_PART_2>";
        token = new StringBuilder(storedKey).reverse().toString();

        String storedKey2 = "<KEY_A_PART_1>";
        token = new StringBuilder(storedKey2).reverse().toString() +token;

        return token;

    }

    public static String getStoredKeyB() {

        // Unlike getStoredKeyA, only part 2 is reversed and part 1 is prepended as written, so
        // parts "abc" and "def" would give "abcfed".
        String token2 = "";

        String storedKey = "<KEY_B_PART_2>";
        token2 = new StringBuilder(storedKey).reverse().toString();

        String storedKey2 = "<KEY_B_PART_1>";

        token2 = storedKey2 +token2;

        return token2;

    }

    /**
     * Chooses a relative-time string from the age of lastMove: under one minute uses
     * lastMoveWasSeconds, under an hour the whole minutes, under a day the whole hours, otherwise
     * whole days, each by integer division. E.g. 150,000 ms gives 2 minutes and 200,000,000 ms
     * gives 2 days. A lastMove in the future gives a negative difference and falls into the
     * seconds text; a null lastMove throws NullPointerException.
     */
    public static String getLastMoveText(Date lastMove, Resources resources) {

        long earlier = lastMove.getTime();
        Date now = new Date();
        long later = now.getTime();

        long diffInMilliSeconds = later - earlier;

        // The bounds are int products, the largest 86,400,000, well inside int range, and each is
        // widened to long for the comparison.
        if (diffInMilliSeconds < (1000 * 60 * 1)) { // 1 min
            return resources.getString(R.string.lastMoveWasSeconds);
        } else if (diffInMilliSeconds < (1000 * 60 * 60)) { // 1 hour
            // The count is passed as a long format argument, so the string resource needs a
            // placeholder that accepts an integer value, such as %d.
            return resources.getString(R.string.lastMoveWasMinutes, diffInMilliSeconds / (1000 * 60));
        } else if (diffInMilliSeconds < (1000 * 60 * 60 * 24)) { // 1 day
            return resources.getString(R.string.lastMoveWasHours, diffInMilliSeconds / (1000 * 60 * 60));
        } else { // days
            return resources.getString(R.string.lastMoveWasDays, diffInMilliSeconds / (1000 * 60 * 60 * 24));
        }

    }

    /**
     * Composes the level-up message: the level_up format string receives the level and its XP from
     * getLevelXp as strings, e.g. level 10 with 20 XP. If a string resource named level_<n>
     * exists, such as level_10, its text is appended directly after, with no separator.
     */
    public static String getLevelUpText(long level, Resources resources, String packageName) {

        long currentXp = getLevelXp(level);

        // getIdentifier returns 0 when no resource of that name exists, which the check below uses
        // to skip the extra text; the lookup is by name at run time, so a renamed level string
        // simply drops out.
        int resourceId = resources.getIdentifier("level_" + String.valueOf(level), "string", packageName);

        // The format string must take two string arguments in the order level, XP.
        String levelUpText = String.format(resources.getString(R.string.level_up), String.valueOf(level), String.valueOf(currentXp));

        if (resourceId > 0) {
            levelUpText = levelUpText + resources.getString(resourceId);
        }

        return levelUpText;
    }

    /**
     * Returns a medal key's display name, falling back to "Medal ?" when the key is absent or
     * mapped to null; medalNames itself must not be null.
     */
    public static String getMedalName(HashMap<String, String> medalNames, String medalKey) {

        String medalName = "Medal ?";

        // get is called twice, once to test and once to read; a key mapped to null is treated like
        // a missing key.
        if (medalNames.get(medalKey) != null) {
            medalName = medalNames.get(medalKey);
        }

        return medalName;
    }

    /**
     * Builds a new key-to-name map on every call, so each award in awardMedal builds it again. The
     * raw HashMap return type is passed straight to getMedalName's HashMap<String, String>
     * parameter through an unchecked conversion. Keys here must match the strings the award
     * methods and buildMedalList produce, or the name falls back to "Medal ?".
     */
    public static HashMap buildMedalNames() {

        // build the medal hash
        HashMap<String, String> medalNames = new HashMap<String, String>();

        // Rank medals, from medaldicejoke up to medalworldchampion, in the order of the level
        // thresholds in getRankName.
        medalNames.put("medaldicejoke", "Dice Joke");

        medalNames.put("medaldicenewbie", "Dice Newbie");
        medalNames.put("medaldicerookie", "Dice Rookie");
        medalNames.put("medaldiceplayer", "Dice Player");
        medalNames.put("medaldicecoach", "Dice Coach");
        medalNames.put("medaldiceroller", "Dice Roller");
        medalNames.put("medaldicechamp", "Dice Champ");
        medalNames.put("medaldicechief", "Dice Chief");
        medalNames.put("medaldicefreak", "Dice Freak");
        medalNames.put("medaldiceboss", "Dice Boss");
        medalNames.put("medaldicemaster", "Dice Master");
        medalNames.put("medaldiceninja", "Dice Ninja");
        medalNames.put("medaldicevader", "Dice Vader");
        medalNames.put("medaldicerambo", "Dice Rambo");
        medalNames.put("medaldiceking", "Dice King");
        medalNames.put("medaldicetyson", "Dice Tyson");
        medalNames.put("medaldicekong", "Dice Kong");
        medalNames.put("medaldicezilla", "Dice Zilla");
        medalNames.put("medaldiceanimal", "Dice Animal");
        medalNames.put("medaldice3po", "Dice 3.P.O");
        medalNames.put("medaldicepsycho", "Dice Psycho");
        medalNames.put("medaldicemachine", "Dice Machine");
        medalNames.put("medaldiceowner", "Dice Owner");
        medalNames.put("medaldiceshooter", "Dice Shooter");
        medalNames.put("medaldicedominator", "Dice Dominator");
        medalNames.put("medaldicenorris", "Dice Norris");
        medalNames.put("medaldiceaddict", "Dice Addict");
        medalNames.put("medaldicejunkie", "Dice Junkie");
        medalNames.put("medaldicefiend", "Dice Fiend");
        medalNames.put("medaldiceaholic", "Dice Aholic");
        medalNames.put("medaldiceglutton", "Dice Glutton");
        medalNames.put("medaldicefanatic", "Dice Fanatic");
        medalNames.put("medaldicenut", "Dice Nut");
        medalNames.put("medaldicemaniac", "Dice Maniac");
        medalNames.put("medaldicemonster", "Dice Monster");
        medalNames.put("medaldiceruler", "Dice Ruler");
        medalNames.put("medaldicezombie", "Dice Zombie");
        medalNames.put("medaldicelord", "Dice Lord");
        medalNames.put("medalworldchampion", "World Champion");

        // One medal per special opponent id, as chosen by awardWinMedal.
        medalNames.put("medalbeatbones", "Beat Bones Jones");
        medalNames.put("medalbeatjill", "Beat Chill Jill");
        medalNames.put("medalbeatplaya", "Beat Dice Playa");
        medalNames.put("medalbeatdiva", "Beat Dice Diva");
        medalNames.put("medalbeattrump", "Beat Trump");
        medalNames.put("medalbeathillary", "Beat Hillary");
        medalNames.put("medalbeatarnold", "Beat Arnold");
        medalNames.put("medalbeathoff", "Beat Hoff");
        medalNames.put("medalbeatwidow", "Beat Black Widow");
        medalNames.put("medalbeatgretchen", "Beat Gretchen");
        medalNames.put("medalbeatclown", "Beat Pennywise");

        // Tournament medals, then win-count medals; the win-count entries include steps, such as
        // medalwon550, beyond the ones buildMedalList adds.
        medalNames.put("medalwonpigtourney", "Pig Tourn");
        medalNames.put("medalwonthreestourney", "Threes Tourn");
        medalNames.put("medalwonfarkletourney", "Farkle Tourn");
        medalNames.put("medalwonyatzytourney", "Yatzy Tourn");
        medalNames.put("medalwonbaluttourney", "Talnorio Tourn");
        medalNames.put("medalwononefourtourney", "1-4-24 Tourn");
        medalNames.put("medalwon1", "Won Game");
        medalNames.put("medalwon5", "Won 5");
        medalNames.put("medalwon10", "Won 10");
        medalNames.put("medalwon25", "Won 25");
        medalNames.put("medalwon50", "Won 50");
        medalNames.put("medalwon75", "Won 75");
        medalNames.put("medalwon100", "Won 100");
        medalNames.put("medalwon125", "Won 125");
        medalNames.put("medalwon150", "Won 150");
        medalNames.put("medalwon175", "Won 175");
        medalNames.put("medalwon200", "Won 200");
        medalNames.put("medalwon250", "Won 250");
        medalNames.put("medalwon300", "Won 300");
        medalNames.put("medalwon350", "Won 350");
        medalNames.put("medalwon400", "Won 400");
        medalNames.put("medalwon450", "Won 450");
        medalNames.put("medalwon500", "Won 500");
        medalNames.put("medalwon550", "Won 550");
        medalNames.put("medalwon600", "Won 600");
        medalNames.put("medalwon650", "Won 650");
        medalNames.put("medalwon700", "Won 700");
        medalNames.put("medalwon750", "Won 750");
        medalNames.put("medalwon800", "Won 800");
        medalNames.put("medalwon850", "Won 850");
        medalNames.put("medalwon900", "Won 900");
        medalNames.put("medalwon950", "Won 950");
        medalNames.put("medalwon1000", "Won 1000");
        medalNames.put("medalwon1250", "Won 1250");
        medalNames.put("medalwon1500", "Won 1500");
        medalNames.put("medalwon1750", "Won 1750");
        medalNames.put("medalwon2000", "Won 2000");
        medalNames.put("medalwon2500", "Won 2500");
        medalNames.put("medalwon3000", "Won 3000");
        medalNames.put("medalwon3500", "Won 3500");
        medalNames.put("medalwon4000", "Won 4000");
        medalNames.put("medalwon4500", "Won 4500");
        medalNames.put("medalwon5000", "Won 5000");
        medalNames.put("medalwon5500", "Won 5500");
        medalNames.put("medalwon6000", "Won 6000");
        medalNames.put("medalwon6500", "Won 6500");
        medalNames.put("medalwon7000", "Won 7000");
        medalNames.put("medalwon7500", "Won 7500");
        medalNames.put("medalwon8000", "Won 8000");
        medalNames.put("medalwon8500", "Won 8500");
        medalNames.put("medalwon9000", "Won 9000");
        medalNames.put("medalwon9500", "Won 9500");
        medalNames.put("medalwon10000", "Won 10000");
        medalNames.put("medalwon11000", "Won 11000");
        medalNames.put("medalwon12000", "Won 12000");
        medalNames.put("medalwon13000", "Won 13000");
        medalNames.put("medalwon14000", "Won 14000");
        medalNames.put("medalwon15000", "Won 15000");
        medalNames.put("medalwon16000", "Won 16000");
        medalNames.put("medalwon17000", "Won 17000");
        medalNames.put("medalwon18000", "Won 18000");
        medalNames.put("medalwon19000", "Won 19000");
        medalNames.put("medalwon20000", "Won 20000");
        medalNames.put("medalwon25000", "Won 25000");
        medalNames.put("medalwon30000", "Won 30000");
        medalNames.put("medalwon40000", "Won 40000");
        medalNames.put("medalwon50000", "Won 50000");
        medalNames.put("medalwon60000", "Won 60000");
        medalNames.put("medalwon70000", "Won 70000");
        medalNames.put("medalwon80000", "Won 80000");
        medalNames.put("medalwon90000", "Won 90000");
        medalNames.put("medalwon100000", "Won 100000!");
        // Streak medals, one per exact day count handled by awardStreakMedal.
        medalNames.put("medalstreak7", "7 Day Streak");
        medalNames.put("medalstreak14", "14 Day Streak");
        medalNames.put("medalstreak21", "21 Day Streak");
        medalNames.put("medalstreak30", "30 Day Streak");
        medalNames.put("medalstreak45", "45 Day Streak");
        medalNames.put("medalstreak60", "60 Day Streak");
        medalNames.put("medalstreak75", "75 Day Streak");
        medalNames.put("medalstreak90", "90 Day Streak");
        medalNames.put("medalstreak120", "120 Day Streak");
        medalNames.put("medalstreak135", "135 Day Streak");
        medalNames.put("medalstreak150", "150 Day Streak");
        medalNames.put("medalstreak165", "165 Day Streak");
        medalNames.put("medalstreak180", "180 Day Streak");
        medalNames.put("medalstreak210", "210 Day Streak");
        medalNames.put("medalstreak240", "240 Day Streak");
        medalNames.put("medalstreak270", "270 Day Streak");
        medalNames.put("medalstreak300", "300 Day Streak");
        medalNames.put("medalstreak330", "330 Day Streak");
        medalNames.put("medalstreak365", "365 Day Streak");

        medalNames.put("medalpig50points", "Pig 50 Pts");
        medalNames.put("medalpig75points", "Pig 75 Pts");
        medalNames.put("medalpig100points", "Pig 100 Pts");

        // Farkle turn medals; awardFarkleMedal picks among the keys from 1000 to 8000.
        medalNames.put("medalfarkle1000points", "Farkle 1000 pts.");
        medalNames.put("medalfarkle1500points", "Farkle 1500 pts.");
        medalNames.put("medalfarkle2000points", "Farkle 2000 pts.");
        medalNames.put("medalfarkle2500points", "Farkle 2500 pts.");
        medalNames.put("medalfarkle3000points", "Farkle 3000 pts.");
        medalNames.put("medalfarkle3500points", "Farkle 3500 pts.");
        medalNames.put("medalfarkle4000points", "Farkle 4000 pts.");
        medalNames.put("medalfarkle4500points", "Farkle 4500 pts.");
        medalNames.put("medalfarkle5000points", "Farkle 5000 pts.");
        medalNames.put("medalfarkle5500points", "Farkle 5500 pts.");
        medalNames.put("medalfarkle6000points", "Farkle 6000 pts.");
        medalNames.put("medalfarkle6500points", "Farkle 6500 pts.");
        medalNames.put("medalfarkle7000points", "Farkle 7000 pts.");
        medalNames.put("medalfarkle7500points", "Farkle 7500 pts.");
        medalNames.put("medalfarkle8000points", "Farkle 8000 pts.");
        medalNames.put("medalfarkle8500points", "Farkle 8500 pts.");
        medalNames.put("medalfarkle9000points", "Farkle 9000 pts.");
        medalNames.put("medalfarkle9500points", "Farkle 9500 pts.");

        // Per-game win medals awarded by awardWinMedal when the opponent id is not a special one.
        medalNames.put("medaldoubleyatzy", "Double Yatzy");
        medalNames.put("medalwinfarkle", "Farkle Win");
        medalNames.put("medalwinyatzy", "Yatzy Win");
        medalNames.put("medalwinpig", "Pig Win");
        medalNames.put("medalwinthrees", "Threes Win");
        medalNames.put("medalwin24", "24 Win");
        medalNames.put("medalwinbalut", "Talnorio Win");

        // Combination medals for single games; the display names carry the game's prefix.
        medalNames.put("medalyatzy", "Yatzy");
        medalNames.put("medalhouse", "Yatzy House");
        medalNames.put("medalstraight", "Yatzy Straight");
        medalNames.put("medal4kind", "Yatzy 4 Kind");
        medalNames.put("medal3kind", "Yatzy 3 Kind");
        medalNames.put("medalbalut", "Talnorio");
        medalNames.put("medalbalutpoints", "Talnorio. Talnorio pts.");
        medalNames.put("medalchoicepoints", "Talnorio. Choice pts.");
        medalNames.put("medalhousepoints", "Talnorio. House pts.");
        medalNames.put("medalstraightpoints", "Talnorio. Str. pts.");
        medalNames.put("medalsixespoints", "Talnorio. 6's pts.");
        medalNames.put("medalfivespoints", "Talnorio. 5's pts.");
        medalNames.put("medalfourspoints", "Talnorio. 4's pts.");

        medalNames.put("medal24", "24");
        medalNames.put("medalonefourones", "24. 1's Bonus");
        medalNames.put("medalonefourtwos", "24. 2's Bonus");
        medalNames.put("medalonefourthrees", "24. 3's Bonus");
        medalNames.put("medalthreesallsixes", "Threes. All 6's");
        medalNames.put("medalthreesallfives", "Threes. All 5's");
        medalNames.put("medalthreesallfours", "Threes. All 4's");
        medalNames.put("medalthreesallthrees", "Threes. All 3's");
        medalNames.put("medalfarkleallones", "Farkle All 1's");
        medalNames.put("medalfarkleallfives", "Farkle All 5's");
        medalNames.put("medalfarklethreepair", "Farkle 3 Pair");
        medalNames.put("medalfarklestraight", "Farkle Straight");
        medalNames.put("medalfarklethreekind", "Farkle 3 Kind");
        medalNames.put("medalfarklefourkind", "Farkle 4 Kind");
        medalNames.put("medalfarklefivekind", "Farkle 5 Kind");
        medalNames.put("medalfarklesixkind", "Farkle 6 Kind!");

        // The fallback key awardWinMedal uses for an unknown game kind.
        medalNames.put("medallevel2", "Level 2");

        return medalNames;

    }

    /**
     * Returns 1..numberOfChoices inclusive; a value of 0 or less becomes 6 inside randomInt, so
     * randomUpTo(0) behaves like a six-sided die.
     */
    public static int randomUpTo(int numberOfChoices) {
        return randomInt(1, numberOfChoices);
    }

    /**
     * Returns one of the fixed avatar id strings, each with a chance of 1 in 100; the array is
     * built anew on every call.
     */
    public static String randomAvatarId() {

        String newId = "";
        // randomInt(0, 99) yields 0..99, which is used directly as the array index and covers
        // every entry.
        int random = randomInt(0, 99);

        String[] avatarNames = {
                "0_5lh1ut6qnfhd",
                "0_4pgcw3bjxbrc",
                "0_6cl89j7p82w3",
                "0_34xfskghwbi9",
                "0_6166h8ch9fq9",
                "0_6cl5oemnf36f",
                "0_1oc1l3feqfhl",
                "0_2lyt4ycx18ar",
                "0_5n3yejy44mld",
                "0_1oc03ylhtoww",
                "0_11gyxtggc02a",
                "0_67omgmixeb8k",
                "0_3d41jxbvtfiq",
                "0_75cfvggp41vt",
                "0_2kclvxprhvbh",
                "0_67okawgrjkip",
                "0_1hsb8oo7laip",
                "0_34x7xthvxohx",
                "0_qo16q0lu5bj",
                "0_72319uy1qk0n",
                "0_2kcfw665xj64",
                "0_2ajk82u7fmpf",
                "0_3epxg7hpyny5",
                "0_2c6oute3r6rj",
                "0_2ffyq4wwkpnt",
                "0_6cksj4h85s5t",
                "0_11gpyvq4ij7q",
                "0_64f3nt2a3pft",
                "0_3d3qcojpyv62",
                "0_6ckqwub2womi",
                "0_4nsocf9vrv8k",
                "0_3bgl0r9qbdsh",
                "0_6e7vkp9s88tc",
                "0_4ha4an7vygic",
                "0_4sp3t7m1oa5i",
                "0_4kjddvj3c9rn",
                "0_6uj9xenem8hm",
                "0_qnshh80a0xo",
                "0_16d2lj36cppg",
                "0_4m6h4eiih5m1",
                "0_6uj8aikseq78",
                "0_69bdy3ppx8j6",
                "0_6uj7rh66pxma",
                "0_vk6bi0tpgke",
                "0_39tcgexdot5h",
                "0_5bnjgkrwtvux",
                "0_1moe7b69nqfw",
                "0_39tbaonkmgoo",
                "0_6cklump4ggns",
                "0_1t7xd6q966pr",
                "0_6w6an42avdvr",
                "0_3d3kb9pkoduk",
                "0_6r9ud9xte3x5",
                "0_5jt6v08s0tvl",
                "0_1l276nkxwybl",
                "0_1hrtx93psi5o",
                "0_1jeytbugfga3",
                "0_39t7ceguy7n2",
                "0_4m69jtq057hf",
                "0_2fflkxvuesob",
                "0_6e7kv9n7xh59",
                "0_661uc2cfscd8",
                "0_qni4kkojrce",
                "0_1pxghx000l0p",
                "0_3yb7v8b5s0de",
                "0_70fcpdv9sb9e",
                "0_447lv1u3cfly",
                "0_3ephv0q97cm8",
                "0_3d3cp95kcfuc",
                "0_2c693yu1fd4m",
                "0_4ns9cdhmhigi",
                "0_3d38hevbm0xw",
                "0_40x77wb9xomk",
                "0_4sokhkvqeavt",
                "0_30132f5cedep",
                "0_11g5qk3v9j6w",
                "0_4m5yvmeoitx4",
                "0_2aix93p6yu6j",
                "0_6ax28x4cdapx",
                "0_6w5vanb3o7rx",
                "0_1l1rn6uc9r1e",
                "0_1jem2yxatop2",
                "0_1l1p4e6rhgs1",
                "0_twg6yrug2b2",
                "0_70f08y6ns5fb",
                "0_6xru2jr3t9a9",
                "0_1oawdjhxqlh7",
                "0_4kin7jgx7e08",
                "0_721tbbd5hfct",
                "0_p4fo2uxw",
                "0_ixl7snjk",
                "0_lvu71iwi",
                "0_b83iwi1z",
                "0_d4jjto6f",
                "0_085kj4jp",
                "0_1og3bdrw",
                "0_mekgwn8v",
                "0_jiq7gjs6",
                "0_zwcv0kci",
                "0_un374190"
        };

        // The randomInt upper bound must stay at the array length minus one: a longer array would
        // leave entries unreachable and a shorter one would throw ArrayIndexOutOfBoundsException.
        newId = avatarNames[random];

        return newId;
    }

    /**
     * Picks one of eleven built-in avatar pictures with equal odds: randomInt(1, 33) gives 33
     * values, ten avatars take three values each (1–3, 4–6, … 28–30) and the final else takes
     * 31–33. A draw of 14 lands in the 13–15 slot.
     */
    public static int randomAvatarResource() {

        // The initial value is always replaced, because the final else covers every draw above 30.
        int newAvatar = R.drawable.bones; // default

        int random = randomInt(1, 33);

        if (random <= 3) {
            newAvatar = R.drawable.bones;
        } else if (random <= 6) {
            newAvatar = R.drawable.diva;
        } else if (random <= 9) {
            newAvatar = R.drawable.playa;
        } else if (random <= 12) {
            newAvatar = R.drawable.chilljill;
        } else if (random <= 15) {
            newAvatar = R.drawable.trump;
        } else if (random <= 18) {
            newAvatar = R.drawable.hillary;
        } else if (random <= 21) {
            newAvatar = R.drawable.gretchen;
        } else if (random <= 24) {
            newAvatar = R.drawable.blackwidow;
        } else if (random <= 27) {
            newAvatar = R.drawable.hoff;
        } else if (random <= 30) {
            newAvatar = R.drawable.arnold;
        } else {
            newAvatar = R.drawable.clown;
        }

        return newAvatar;
    }

    /**
     * Plain field read; a null argument throws NullPointerException and a null name is returned as
     * is.
     */
    public static String getTheirUsername(Game retrieved) {
        String username = retrieved.theirUsername;
        return username;
    }

    /**
     * Same for a User record.
     */
    public static String getUsername(User user) {
        String username = user.username;
        return username;
    }

    /**
     * awardMedal passes subject "medal" and the finished message; both are accepted and dropped.
     */
    public static void sendNotice(String subject, String message) {
        // currently a no-op
    }

    /**
     * Whether the ads configuration lets a game screen show its banner. The value is read as a
     * boolean flag ("true" in any case), so a missing configuration shows no banner.
     */
    public static boolean isBannerEnabled(String adsConfig) {
        return Boolean.parseBoolean(adsConfig);
    }

    /**
     * Maps a level to its rank name, checked from the highest threshold down so the first match
     * wins: level 12 gives DicePlayer, 100 gives DiceFanatic and 250 gives World Champion. From
     * level 4 up the thresholds match the rank medals in buildMedalList. Levels 1–3 give DiceJoke,
     * and level 0 or below returns null; computeLevel never returns below 1.
     */
    public static String getRankName(int level) {

        String rankName = null;

        if (level >= 200) {
            rankName = "World Champion";
        } else if (level >= 180) {
            rankName = "DiceLord";
        } else if (level >= 160) {
            rankName = "DiceZombie";
        } else if (level >= 140) {
            rankName = "DiceRuler";
        } else if (level >= 120) {
            rankName = "DiceMonster";
        } else if (level >= 110) {
            rankName = "DiceManiac";
        } else if (level >= 105) {
            rankName = "DiceNut";
        } else if (level >= 100) {
            rankName = "DiceFanatic";
        } else if (level >= 96) {
            rankName = "DiceGlutton";
        } else if (level >= 92) {
            rankName = "DiceAholic";
        } else if (level >= 88) {
            rankName = "DiceFiend";
        } else if (level >= 84) {
            rankName = "DiceJunkie";
        } else if (level >= 80) {
            rankName = "DiceAddict";
        } else if (level >= 77) {
            rankName = "DiceNorris";
        } else if (level >= 74) {
            rankName = "DiceShooter";
        } else if (level >= 71) {
            rankName = "DiceDominator";
        } else if (level >= 68) {
            rankName = "DiceOwner";
        } else if (level >= 65) {
            rankName = "DiceMachine";
        } else if (level >= 62) {
            rankName = "DicePsycho";
        } else if (level >= 59) {
            rankName = "Dice-3PO";
        } else if (level >= 56) {
            rankName = "DiceAnimal";
        } else if (level >= 53) {
            rankName = "DiceZilla";
        } else if (level >= 50) {
            rankName = "DiceKong";
        } else if (level >= 47) {
            rankName = "DiceTyson";
        } else if (level >= 44) {
            rankName = "DiceKing";
        } else if (level >= 41) {
            rankName = "DiceRambo";
        } else if (level >= 38) {
            rankName = "DiceVader";
        } else if (level >= 35) {
            rankName = "DiceNinja";
        } else if (level >= 32) {
            rankName = "DiceMaster";
        } else if (level >= 29) {
            rankName = "DiceBoss";
        } else if (level >= 26) {
            rankName = "DiceFreak";
        } else if (level >= 23) {
            rankName = "DiceChief";
        } else if (level >= 20) {
            rankName = "DiceChamp";
        } else if (level >= 17) {
            rankName = "DiceRoller";
        } else if (level >= 14) {
            rankName = "DiceCoach";
        } else if (level >= 11) {
            rankName = "DicePlayer";
        } else if (level >= 8) {
            rankName = "DiceRookie";
        } else if (level >= 4) {
            rankName = "DiceNewbie";
        } else if (level >= 1) {
            rankName = "DiceJoke";
        }

        return rankName;
    }

    public static String getAvatarUri(long avatarId) {

        String imageUri = null;

        if (avatarId == 1) { imageUri = "drawable://" +R.drawable.bones; }
        else if (avatarId == 2) { imageUri = "drawable://" +R.drawable.diva; }
        else if (avatarId == 3) { imageUri = "drawable://" +R.drawable.playa; }
        else if (avatarId == 4) { imageUri = "drawable://" +R.drawable.chilljill; }
        else if (avatarId == 5) { imageUri = "drawable://" +R.drawable.trump; }
        else if (avatarId == 6) { imageUri = "drawable://" +R.drawable.hillary; }
        else if (avatarId == 7) { imageUri = "drawable://" +R.drawable.gretchen; }
        else if (avatarId == 8) { imageUri = "drawable://" +R.drawable.blackwidow; }
        else if (avatarId == 9) { imageUri = "drawable://" +R.drawable.clown; }
        else if (avatarId == 11) { imageUri = "drawable://" +R.drawable.hoff; }
        else if (avatarId == 15) { imageUri = "drawable://" +R.drawable.arnold; }

        return imageUri;

    }

    /**
     * XP shown for a level: 10 for levels up to 5 (including zero and negatives), 1000 for exactly
     * level 200, and twice the level otherwise, e.g. 6 gives 12, 199 gives 398 and 201 gives 402.
     */
    public static long getLevelXp(long baseLevel) {

        long levelXp = 10; // low-end default

        if (baseLevel <= 5) {
            levelXp = 10;
        } else if (baseLevel == 200) {
            levelXp = 1000;
        } else {
            levelXp = (baseLevel * 2);
        }
        return levelXp;
    }
}
