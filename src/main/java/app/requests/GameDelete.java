/*
 * Deletes one game row by ID from the local provider, then returns the ID that
 * GameDataStore.findActiveGameId reports for the games left.
 */
package app.requests;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;

import fenrevo.store.GameDataStore;

/**
 * Deletes a local game and returns the ID of the game still in progress.
 */
public class GameDelete implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		

		long gameID = request.getLong( "GameID" );

		Uri uri = ContentUris.withAppendedId(GameTable.CONTENT_URI, gameID);
		context.getContentResolver().delete(uri, null, null);
		
		// Runs only after the delete, so the removed row is gone from the table when this lookup
		// reads it.
		long inProgressGameID = GameDataStore.findActiveGameId(context);
		
		Bundle bundle = null;
		bundle = new Bundle();
		bundle.putLong( "com.zalvito.fenrevo.data.extra.gameid", inProgressGameID );
		
        return bundle;
	}
	
}
