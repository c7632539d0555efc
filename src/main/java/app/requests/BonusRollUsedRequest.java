package app.requests;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable;
import com.zalvito.fenrevo.data.provider.FenreVoContract.GameTable.GameColumn;

public class BonusRollUsedRequest implements RequestService.Operation
{

	@Override
	public Bundle execute(Context context, Request request)
	{
		//get game from bundle
		Game game = (Game) request.getParcelable("BonusRollUsedGame");
		
		//what uri should we use to update the state of this game
  		Uri uri = ContentUris.withAppendedId(
  				GameTable.CONTENT_URI, game.gameID);
  		
  		//update some state values
        ContentValues contentValues = new ContentValues();
        contentValues.put(GameColumn.USED_BONUS_ROLL.getName(), game.usedBonusRoll);
        contentValues.put(GameColumn.MY_BONUS_ROLLS.getName(), 1L);

        //update state of the game
        context.getContentResolver().update(uri, contentValues, null, null);
  		
		return null;
	}

}
