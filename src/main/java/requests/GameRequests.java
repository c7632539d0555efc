/*
 * Builds the DataDroid Request objects the app sends: an integer type selects the operation, and
 * named parameters carry its input. Many public methods are aliases that return exactly what
 * another builder returns, so callers using different names get identical requests. The game
 * helper serves every operation whose only input is a Game under one key. Every call returns a
 * fresh Request. The only outside state read is the application's userId, in
 * getPlayerStatsRequest.
 */
package requests;

import com.foxykeep.datadroid.requestmanager.Request;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.data.model.ComputerPlay;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.Logon;
import com.zalvito.fenrevo.data.model.UserCreate;
import com.zalvito.fenrevo.data.model.UserSettings;

/**
 * Builds the app's requests: each carries the type FenreVoRequestService maps to its operation,
 * and the parameters that operation reads. The screens' result handlers switch on the same types.
 */
public final class GameRequests {

    /**
     * The class holds static builders only and is never instantiated.
     */
    private GameRequests() {
    }

    /**
     * The key changes from one operation to the next ("UpdateGame", "gameState", "game" …), and
     * its exact spelling and case are part of the contract with the operation that reads it.
     */
    private static Request game(int type, String name, Game game) {
        return new Request(type).put(name, game);
    }

    // Sign-in and account

    public static Request gameList() {
        return new Request(0);
    }

    /**
     * This is an alias, and the same pattern repeats below: both names build the same type-0
     * request with no parameters.
     */
    public static Request createGameListRequest() {
        return gameList();
    }

    public static Request logon(Logon logon) {
        return new Request(1).put("logon", logon);
    }

    public static Request createLogonRequest(Logon logon) {
        return logon(logon);
    }

    public static Request createUser(UserCreate user) {
        return new Request(2).put("userCreate", user);
    }

    public static Request facebookLogon(Logon logon, String token) {
        // Facebook sign-in sends the same "logon" object as type 1, plus the provider token under
        // "code", with its own type 3.
        return new Request(3).put("logon", logon).put("code", token);
    }

    public static Request setUserSettingsRequest(UserSettings settings) {
        return new Request(4).put("userUpdate", settings);
    }

    public static Request setUserImageRequest(String imageUri) {
        return new Request(5).put("userImageURI", imageUri);
    }

    public static Request userInfo() {
        return new Request(17);
    }

    public static Request blockUser(long userID) {
        // userID goes in as a long here but as a String in the statistics and gold requests, so
        // the value types differ between those requests.
        return new Request(18).put("userID", userID);
    }

    public static Request requestPasswordReset(String searchTerm) {
        return new Request(27).put("searchTerm", searchTerm);
    }

    public static Request rateGame(String userID, String version) {
        return new Request(83).put("userID", userID).put("version", version);
    }

    // Games on this device

    public static Request createGame(Game game) {
        // Type 6 under "CreateTempGame". The four aliases below, and newGameRequest for a game
        // outside any tournament, all build this same request.
        return game(6, "CreateTempGame", game);
    }

    public static Request createGameRequest(Game game) {
        return createGame(game);
    }

    public static Request getCreateGameRequest(Game game) {
        return createGame(game);
    }

    public static Request newGame(Game game) {
        return createGame(game);
    }

    public static Request createMatch(Game game) {
        return createGame(game);
    }

    /** A tournament entry is stored as a tournament game; any other game as a new game. */
    public static Request newGameRequest(Game game) {
        // A tournamentID of 0 means no tournament. For example, a game with tournamentID 5 becomes
        // type 22 under "Game", and one with 0 becomes type 6 under "CreateTempGame".
        return game.tournamentID != 0 ? joinTournamentRequest(game) : createGame(game);
    }

    public static Request joinTournamentRequest(Game game) {
        return game(22, "Game", game);
    }

    public static Request roll(Game game) {
        // Type 7 under "UpdateGame"; updateRoll and syncRollRequest below are aliases.
        return game(7, "UpdateGame", game);
    }

    public static Request updateRoll(Game game) {
        return roll(game);
    }

    public static Request syncRollRequest(Game game) {
        return roll(game);
    }

    public static Request getGame(long gameID) {
        // Lookup and deletion put the id under "GameID", while nudge uses "gameID"; the
        // capitalisation is part of the key.
        return new Request(9).put("GameID", gameID);
    }

    public static Request getGameById(long gameID) {
        return getGame(gameID);
    }

    public static Request gameByIdRequest(long gameID) {
        return getGame(gameID);
    }

    public static Request useBonusRoll(Game game) {
        return game(16, "BonusRollUsedGame", game);
    }

    public static Request bonusRollRequest(Game game) {
        return useBonusRoll(game);
    }

    public static Request deleteGameRequest(long gameID) {
        return new Request(20).put("GameID", gameID);
    }

    public static Request gameDetailsRequest(Game game) {
        // This uses the same key "gamePlay" as playRound but type 29, so only the type tells the
        // two operations apart.
        return game(29, "gamePlay", game);
    }

    // Online games

    public static Request invite(Game game) {
        // An online game goes through separate types, each with its own key: 8 start, 10 accept,
        // 11 play, 12 finish, 13 reject, 14 state.
        return game(8, "gameStart", game);
    }

    public static Request playStartedTurn(Game game) {
        return game(10, "gameAccept", game);
    }

    public static Request playRound(Game game) {
        return game(11, "gamePlay", game);
    }

    public static Request acknowledge(Game game) {
        return game(12, "gameFinish", game);
    }

    public static Request reject(Game game) {
        return game(13, "gameReject", game);
    }

    public static Request getTurn(Game game) {
        return game(14, "gameState", game);
    }

    public static Request nudge(long gameID) {
        return new Request(21).put("gameID", gameID);
    }

    public static Request computerPlayRequest(ComputerPlay play) {
        return new Request(28).put("computerPlay", play);
    }

    // Opponents and queues

    public static Request getJoinQueueRequest(String gameKind) {
        // Queue joins send the game kind under "gametype". Type 85 is the normal queue and type 98
        // the bonus queue, each with an alias.
        return new Request(85).put("gametype", gameKind);
    }

    public static Request joinQueueRequest(String gameKind) {
        return getJoinQueueRequest(gameKind);
    }

    public static Request getJoinBonusQueueRequest(String gameKind) {
        return new Request(98).put("gametype", gameKind);
    }

    public static Request joinBonusQueueRequest(String gameKind) {
        return getJoinBonusQueueRequest(gameKind);
    }

    public static Request getPreviousUsersRequest() {
        return new Request(97);
    }

    public static Request getUserRequest(String username) {
        return new Request(99).put("username", username);
    }

    public static Request getRandomUserRequest() {
        return new Request(100);
    }

    public static Request smartMatch() {
        // This is only another name for the type-100 random-opponent request, which has no
        // parameters.
        return getRandomUserRequest();
    }

    // Tournaments

    public static Request startGame(Game game) {
        // Start, update and restart share the lower-case key "game" and differ only in type (23,
        // 24, 25).
        return game(23, "game", game);
    }

    public static Request updateGame(Game game) {
        return game(24, "game", game);
    }

    public static Request restartGame(Game game) {
        return game(25, "game", game);
    }

    public static Request tournamentsRequest(String type) {
        // The key is spelled "tourn_type" here but "tournType" in tournamentLeaders.
        return new Request(94).put("tourn_type", type);
    }

    public static Request tournamentLeaders(String type, String tournamentID, String cursor) {
        return new Request(93).put("tournType", type).put("tournId", tournamentID).put("cursor", cursor);
    }

    public static Request tournamentLeadersRequest(String type, String tournamentID, String cursor) {
        return tournamentLeaders(type, tournamentID, cursor);
    }

    // Leaderboards and statistics

    public static Request highScores(String board, String gameKind) {
        return new Request(89).put("board_type", board).put("game_type", gameKind);
    }

    public static Request leaders(String board, String gameKind, String cursor) {
        // This uses the same keys as highScores, adds "cursor" and has type 90 instead of 89.
        return new Request(90).put("board_type", board).put("game_type", gameKind).put("cursor", cursor);
    }

    public static Request playerStatsRequest(String userID) {
        return new Request(91).put("userID", userID);
    }

    /** The signed-in user's own statistics. */
    public static Request getPlayerStatsRequest() {
        // The signed-in id is read at call time, so the request must be built after sign-in sets
        // userId. A null Long would go in as the string "null".
        return new Request(92).put("userID", String.valueOf(FenreVoApplication.getInstance().userId));
    }

    // Gold

    public static Request createPurchaseRequest(String userID, String item, String orderID, String gold) {
        // Every purchase field, gold included, is passed as a String.
        return new Request(95).put("userID", userID).put("item", item).put("orderID", orderID).put("gold", gold);
    }

    public static Request claimReward(String userID, String gold) {
        // Type 96 credits gold to a user. The four aliases below build the identical request, so
        // nothing in it tells one reward source from another.
        return new Request(96).put("userID", userID).put("gold", gold);
    }

    public static Request goldReward(String userID, String gold) {
        return claimReward(userID, gold);
    }

    public static Request awardTweet(String userID, String gold) {
        return claimReward(userID, gold);
    }

    public static Request addGoldRequest(String userID, String gold) {
        return claimReward(userID, gold);
    }

    public static Request sendFacebookResultRequest(String userID, String gold) {
        return claimReward(userID, gold);
    }
}
