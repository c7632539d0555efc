package app.dice.helpers;

import android.media.MediaPlayer;

import com.zalvito.fenrevo.FenreVoApplication;

/**
 * Playback of the screens' MediaPlayers, and the raw sound names the computer opponents 5, 6, 11
 * and 15 use for their roll, turn and special sounds. Callers turn a name into a player with
 * getIdentifier(name, "raw", package), so every name returned is one of the res/raw files. Those
 * opponents have no voice clips of their own there, so each picks at random from the effects the
 * game kind already plays (Farkle: cash register and splat, Pig: snort and squeal, 1-4-24: blip
 * and strike). Asking twice may give two different sounds for the pair of players.
 */
public final class SoundHelper {

    private static final String[] TURN_SOUNDS = {"play_blip", "pop"};
    private static final String[] CHEER_SOUNDS = {"firework", "hallelujah", "levelup"};
    private static final String INTRO_SOUND = "rolling_dice";

    private SoundHelper() {
    }

    /**
     * Starts the player from where it stands, unless sound is off in the settings. A null player,
     * or one already released, plays nothing.
     */
    public static void playSound(MediaPlayer player) {
        FenreVoApplication app = FenreVoApplication.getInstance();
        if (player == null || (app != null && Boolean.FALSE.equals(app.soundOn))) {
            return;
        }
        try {
            player.start();
        } catch (IllegalStateException e) {
            // released or not prepared
        }
    }

    /**
     * Frees the player. A null player is ignored, and releasing twice is harmless.
     */
    public static void releasePlayer(MediaPlayer player) {
        if (player != null) {
            player.release();
        }
    }

    private static String pick(String[] names) {
        return names[DiceUtils.randomUpTo(names.length) - 1];
    }

    private static String[] goodSounds(String gameKind) {
        if ("Farkle".equalsIgnoreCase(gameKind)) {
            return new String[] {"cash_register", "coinsshort"};
        } else if ("Pig".equalsIgnoreCase(gameKind)) {
            return new String[] {"snort"};
        } else if ("1-4-24".equalsIgnoreCase(gameKind) || "Threes".equalsIgnoreCase(gameKind)) {
            return new String[] {"play_blip", "dingding"};
        }
        return new String[] {"dingding", "hallelujah"};
    }

    private static String[] badSounds(String gameKind) {
        if ("Farkle".equalsIgnoreCase(gameKind)) {
            return new String[] {"splat"};
        } else if ("Pig".equalsIgnoreCase(gameKind)) {
            return new String[] {"squeal"};
        } else if ("1-4-24".equalsIgnoreCase(gameKind)) {
            return new String[] {"strike"};
        }
        return new String[] {"pop", "click"};
    }

    // opponent 15: good and bad roll pairs, turn sound, two specials
    public static String goodRollSoundName(String gameKind) { return pick(goodSounds(gameKind)); }
    public static String badRollSoundName(String gameKind) { return pick(badSounds(gameKind)); }
    public static String turnSoundName(String gameKind) { return pick(TURN_SOUNDS); }
    public static String fireworkSound1Name(String gameKind) { return pick(CHEER_SOUNDS); }
    public static String fireworkSound2Name(String gameKind) { return pick(CHEER_SOUNDS); }

    // opponent 6
    public static String setFourSoundName(String gameKind) { return pick(goodSounds(gameKind)); }
    public static String setThreeSoundName(String gameKind) { return pick(badSounds(gameKind)); }
    public static String setFiveRollName(String gameKind) { return pick(TURN_SOUNDS); }
    public static String setFiveFirstName(String gameKind) { return pick(CHEER_SOUNDS); }
    public static String setFiveSecondName(String gameKind) { return pick(CHEER_SOUNDS); }

    // opponent 11
    public static String setSevenSoundName(String gameKind) { return pick(goodSounds(gameKind)); }
    public static String setSixSoundName(String gameKind) { return pick(badSounds(gameKind)); }
    public static String setEightRollName(String gameKind) { return pick(TURN_SOUNDS); }
    public static String setNineFirstName(String gameKind) { return pick(CHEER_SOUNDS); }
    public static String setNineSecondName(String gameKind) { return pick(CHEER_SOUNDS); }

    // opponent 5
    public static String setTenSoundName(String gameKind) { return pick(goodSounds(gameKind)); }
    public static String setNineSoundName(String gameKind) { return pick(badSounds(gameKind)); }
    public static String setElevenRollName(String gameKind) { return pick(TURN_SOUNDS); }
    public static String setTenFirstName(String gameKind) { return pick(CHEER_SOUNDS); }
    public static String setTenSecondName(String gameKind) { return pick(CHEER_SOUNDS); }

    // intro on the game-kind screen for opponents 5, 6, 11 and 15
    public static String userFiveSound() { return INTRO_SOUND; }
    public static String userSixSound() { return INTRO_SOUND; }
    public static String userElevenSound() { return INTRO_SOUND; }
    public static String userFifteenSound() { return INTRO_SOUND; }
}
