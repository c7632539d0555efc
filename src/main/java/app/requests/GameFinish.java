/*
 * Ends a game locally: the game from the request is deleted from the provider by its ID, marked
 * FINISHED in memory, and returned with the ID GameDataStore then reports as active.
 */
package app.requests;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract;

import fenrevo.store.GameDataStore;

/**
 * Removes a finished game locally and returns it marked as finished.
 */
public class GameFinish implements RequestService.Operation {

	private Game game;
	
	@Override
	public Bundle execute(Context context, Request request) {

		game = (Game) request.getParcelable("gameStart");

		long gameID = game.gameID;
		
        Uri uri = FenreVoContract.GameTable.CONTENT_URI;
		uri = ContentUris.withAppendedId(uri, gameID);
		context.getContentResolver().delete(uri, null, null);

		// Only the in-memory copy gets this status, since its row is already deleted; the caller
		// sees it through the returned game.
		game.status = "FINISHED";
		
		long inProgressGameID =
				GameDataStore.findActiveGameId(context);
		
		Bundle bundle = null;
		bundle = new Bundle();
		bundle.putLong( "com.zalvito.fenrevo.data.extra.gameid", inProgressGameID );
		bundle.putParcelable( "com.zalvito.fenrevo.data.extra.game", game);
		
        return bundle;
	}
	
}
