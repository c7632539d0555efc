/*
 * Lets the user pick one of six dice game kinds and join a queue for it, optionally as a bonus
 * game, then opens that game's screen once a game exists. A click calls joinQueue, which shows a
 * blocking progress dialog and sends a queue request. In onRequestFinished, a queue result with no
 * user means the player is now waiting; a result that carries a user is the opponent, and
 * createAndSendGame builds a Game with them and sends it. A later type-6 result carrying a Game
 * opens the activity for its kind and closes this one. Data or custom errors close the screen;
 * connection errors show a toast and, with TalkBack on, speak the same text, which passes to
 * speakMessageTask through the shared message field.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Game;
import com.zalvito.fenrevo.data.model.User;

import java.io.File;

import requests.GameRequests;

public class GameQueueActivity extends DataDroidNoTitleActivity implements View.OnClickListener,
                RequestManager.RequestListener {
      
     private FenreVoApplication app;
     private Dialog               progressDialog;
     private View                 farkleButton;
     private View                 yatzyButton;
     private View                 threesButton;
     private View                 onefourtwentyfourButton;
     private View                 talnorioButton;
     private View                 pigButton;
     private CheckBox             bonusCheckBox;
     Handler                      handler;
     /**
      * Text that speakMessageTask reads when it runs. It is set just before each postDelayed call,
      * so the spoken text is whatever this holds at run time, not at posting time.
      */
     private String               message;
     
     /**
      * Kind of the last queue joined, kept so createAndSendGame can copy it into the new Game.
      */
     private String               gameKind;
     /**
      * Opponent from the latest queue result; null until a result carries one, and
      * createAndSendGame is only called right after it is set non-null.
      */
     private User                 opponent;
     /**
      * Mirrors the bonus check box: initViews sets both to true, and each click on the box flips
      * this flag.
      */
     private boolean              bonusGame = false;
     
     /**
      * Speaks message through the application's TextToSpeech only when TalkBack mode is on;
      * QUEUE_FLUSH drops anything still being spoken. On Lollipop and later it uses the
      * four-argument speak (Bundle and utterance id), and on older versions the three-argument
      * one.
      */
     final Runnable               speakMessageTask = new Runnable() {
                                                       @Override
                                                       public void run() {
                                                               if (app.talkBackOn) {
                                                                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                                               app.tts.speak(message, TextToSpeech.QUEUE_FLUSH,
                                                                                               null, null);
                                                                       } else {
                                                                               app.tts
                                                                               .speak(message, TextToSpeech.QUEUE_FLUSH,
                                                                                               null);
                                                                       }
                                                               }
                                                       }
                                               };
      
     /**
      * Builds a new game between the signed-in user (values read from app) and the opponent from
      * the last queue result, starting with status NEW and round one, and sends it. The outcome
      * comes back through the request callbacks. The opponent's cached avatar file is removed
      * afterwards.
      */
     private void createAndSendGame() {
          Game game = new Game();
              game.gameKind = gameKind;
              game.myUserID = app.userId;
              game.myUsername = app.username;
              game.myFacebookUser = app.facebookUser;
              game.myCountry = app.country;
              game.theirUsername = opponent.username;
              game.theirUserID = opponent.userID;
              game.theirFacebookUser = opponent.facebookUser;
              game.theirCountry = opponent.country;
              game.bonusGame = bonusGame;
              game.friends = opponent.friend;
              game.status = "NEW";
              game.roundCount = 1;
              game.practiceGame = false;
              game.myTotalPoints = -2;
              game.theirTotalPoints = -2;
              game.myTotalScore = 0;
              game.theirTotalScore = 0;
      
              Request request = GameRequests.createGameRequest(game);
              requestManager.execute(request, this);
              // Registering the request matters, because every handled branch in the request
              // callbacks ignores any request not in pendingRequests.
              pendingRequests.add(request);
              clearAvatarCache(game.theirUserID);
     }


     /**
      * show error message
      */
     private void showErrorToast(int msgID) {
             
             // Shows the text of msgID in a custom error layout, as a short toast centred on the
             // screen; speaking the text is left to callers, which post speakMessageTask.
             String messageString = getResources().getString(msgID);
             LayoutInflater inflater = getLayoutInflater();
             View layout = inflater.inflate(R.layout.toast_error,  (ViewGroup) findViewById(R.id.error_layout));
             TextView text = (TextView) layout.findViewById(R.id.error_text);
             text.setText(messageString);
             Toast toast = new Toast(getApplicationContext());
             toast.setGravity(Gravity.CENTER, 0, 0);
             toast.setDuration(Toast.LENGTH_SHORT);
             toast.setView(layout);
             toast.show();
     }


     /**
      * show info message
      */
     private void showInfoToast(int msgID) {
             
             // Works like showErrorToast but uses the info layout and its text view; it is used
             // for the joined-queue notice.
             String messageString = getResources().getString(msgID);
             LayoutInflater inflater = getLayoutInflater();
             View layout = inflater.inflate(R.layout.toast_info,  (ViewGroup) findViewById(R.id.error_layout));
             TextView text = (TextView) layout.findViewById(R.id.info_text);
             text.setText(messageString);
             Toast toast = new Toast(getApplicationContext());
             toast.setGravity(Gravity.CENTER, 0, 0);
             toast.setDuration(Toast.LENGTH_SHORT);
             toast.setView(layout);
             toast.show(); 
     }


     /**
      * Builds the progress dialog shown while a queue request is pending and wires every game
      * button and the bonus box to onClick. It must run after app is set, because it reads
      * app.fontGrobold.
      */
     private void initViews() {
      
          // The dialog cannot be closed by Back or by an outside touch, so it stays until a
          // request callback dismisses it.
          progressDialog = new Dialog(this);
          progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
          progressDialog.setContentView(R.layout.dialog_vert_progressbar);
          progressDialog.setCancelable(false);
          progressDialog.setCanceledOnTouchOutside(false);
          TextView progressText = (TextView) progressDialog.findViewById(R.id.sending_text);
          progressText.setText(getResources().getString(R.string.message_joining_queue));
      
          bonusCheckBox = (CheckBox) findViewById(R.id.choose_bonus);
          // Bonus play starts selected; the flag and the box are set together so the toggle in
          // onClick keeps them in step.
          bonusGame = true;
          bonusCheckBox.setChecked(true);
          bonusCheckBox.setOnClickListener(this);
      
          ((TextView) findViewById(R.id.game_queue_title)).setTypeface(app.fontGrobold);
      
          ((TextView) findViewById(R.id.farkle_text)).setTypeface(app.fontGrobold);
          farkleButton = (View) findViewById(R.id.farkle_button);
          farkleButton.setOnClickListener(this);
      
          ((TextView) findViewById(R.id.yatzy_text)).setTypeface(app.fontGrobold);
          yatzyButton = (View) findViewById(R.id.yatzy_button);
          yatzyButton.setOnClickListener(this);
      
          ((TextView) findViewById(R.id.threes_text)).setTypeface(app.fontGrobold);
          threesButton = (View) findViewById(R.id.threes_button);
          threesButton.setOnClickListener(this);
      
          ((TextView) findViewById(R.id.onefourtwentyfour_text)).setTypeface(app.fontGrobold);
          onefourtwentyfourButton = (View) findViewById(R.id.onefourtwentyfour_button);
          onefourtwentyfourButton.setOnClickListener(this);
      
          ((TextView) findViewById(R.id.talnorio_text)).setTypeface(app.fontGrobold);
          talnorioButton = (View) findViewById(R.id.talnorio_button);
          talnorioButton.setOnClickListener(this);
      
          ((TextView) findViewById(R.id.pig_text)).setTypeface(app.fontGrobold);
          pigButton = (View) findViewById(R.id.pig_button);
          pigButton.setOnClickListener(this);
      
     }
 
     /**
      * Stores the kind for a later createAndSendGame, shows the progress dialog, and sends the
      * bonus or regular queue request according to bonusGame at the moment of the click. For
      * example, after one click on the bonus box, a Pig click sends joinQueueRequest("Pig").
      */
     private void joinQueue(String gameKind) {

    	 progressDialog.show();
    	 this.gameKind = gameKind;
    	 Request request;
    	 if (bonusGame) {
    		 request = GameRequests.joinBonusQueueRequest(gameKind);
    	 } else {
    		 request = GameRequests.joinQueueRequest(gameKind);
    	 }

    	 requestManager.execute(request, this);
    	 pendingRequests.add(request);
     }
      
     /**
      * Clear underlying image cache for profile picture
      * 
      * @param theirUserID
      */
     private void clearAvatarCache(final long theirUserID) {
      
         // The opponent's numeric user id fills %1$d, so the lookup finds the disk-cache file
         // stored for that avatar URI; deleting it stops the avatar from being read from that file
         // next time.
         String uri = String.format("https://api.example/services/user/nosec/%1$d/avatar",
                 theirUserID);
         File cacheFile = imageLoader.getDiscCache().get(uri);
         if (cacheFile.exists()) {
             cacheFile.delete();
         }
     }
      
     /**
      * A data error on any request dismisses the dialog and closes the screen, without a message.
      */
     @Override
     public void onRequestDataError(Request request) {
         progressDialog.dismiss();
         finish();
     }
      
     /**
      * Plays a slide-right transition after the default Back handling finishes the activity.
      */
     @Override
     public void onBackPressed() {
         super.onBackPressed();
         overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
     }
     
     /**
      * Each game button joins the queue for its kind. The same kind strings are later compared,
      * ignoring case, with the returned game's kind in onRequestFinished. A click on the bonus box
      * toggles bonusGame, and other views do nothing.
      */
     @Override
     public void onClick(View v) {

          switch(v.getId()) {
          
               case R.id.talnorio_button:
                    joinQueue("Talnorio");
                    break;
               // The box has already changed its checked state when this runs; flipping the flag
               // keeps the two equal because both started true.
               case R.id.choose_bonus:
                    if (!bonusGame) {
                         bonusGame = true;
                    } else {
                         bonusGame = false;
                    }
                    break;
               case R.id.farkle_button:
                    joinQueue("Farkle");
                    break;
               case R.id.onefourtwentyfour_button:
                    joinQueue("1-4-24");
                    break;
               case R.id.pig_button:
                    joinQueue("Pig");
                    break;
               case R.id.threes_button:
                    joinQueue("Threes");
                    break;
               case R.id.yatzy_button:
                    joinQueue("Yatzy");
                    break;
               default:
                    break;
          }
     }
      
	/**
	 * requestWindowFeature must come before the content view is set, so it runs first. app must be
	 * assigned before initViews, which reads fonts from it. The handler is bound to the main
	 * thread, where onCreate runs.
	 */
	@Override
     public void onCreate(Bundle savedInstanceState) {
     
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_game_queue);
         
         handler = new Handler();
         
         app = (FenreVoApplication) getApplication();
         initViews();
         
    }
      
    /**
    * Request failed
    */
    @Override
    public void onRequestConnectionError(Request request, int status) {

        // Only request types 85 and 98 are handled; connection errors on any other type are
        // ignored here.
        int requestType = request.getRequestType();
        switch (requestType) {

	        case 85:
	        case 98: {
            
	            // Checking pendingRequests means each result is handled once, and results for
	            // requests this screen no longer tracks are skipped.
	            if (pendingRequests.contains(request)) {
	                progressDialog.dismiss();
	                pendingRequests.remove(request);
                
	        		// A 406 status is reported as already being in the queue, and any other status
	        		// gets the general join-error text. In both cases the toast appears now, and
	        		// the same text is spoken 100 ms later if TalkBack is on.
	        		if (status == 406) {
		        		showErrorToast(R.string.message_already_in_queue);
		        		
		        		message = getResources().getString(R.string.message_already_in_queue);
		        		handler.postDelayed(speakMessageTask, 100);	                    
	        		} else {
	                    showErrorToast(R.string.message_error_joining_queue);
	            		
	            		message = getResources().getString(R.string.message_error_joining_queue);
	            		handler.postDelayed(speakMessageTask, 100);	                    
	        		}
	    		}
	            break;
        	}

        }
    }


    /**
     * Request successfully finished
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {

        int requestType = request.getRequestType();
        switch (requestType) {
            
            case 85:
		    case 98: {
		            
	            // The user extra in the result decides the outcome: null means the player was
	            // queued and waits, otherwise an opponent came back and a game is created at once.
	            if (pendingRequests.contains(request)) {
	                progressDialog.dismiss();
	                pendingRequests.remove(request);
	                
	                opponent = (User) resultData.getParcelable("com.zalvito.fenrevo.data.extra.user");
	                if (opponent == null) {
	            		showInfoToast(R.string.message_joined_queue);
	            		
	            		message = getResources().getString(R.string.message_joined_queue);
	            		handler.postDelayed(speakMessageTask, 100);	                    
	            		
	                } else {
	                	createAndSendGame();
	                }
	            }
	            break;
            }
            
		    // Type 6 carries the Game, and its kind picks one of six game activities. The whole
		    // result bundle, not the Game alone, goes under the game extra key, so the receiving
		    // activity gets a Bundle there.
		    case 6: {
	            
		    	if (pendingRequests.contains(request)) {
	                
		    		pendingRequests.remove(request);
	                Game game = resultData.getParcelable("com.zalvito.fenrevo.data.extra.game");
	                if (game.gameKind.equalsIgnoreCase("Farkle")) {
	                     Intent intent = new Intent(this, FarkleGameActivity.class);
	                     intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
	                     startActivity(intent);
	                     overridePendingTransition(R.anim.move_in, R.anim.move_out);
	                } else if (game.gameKind.equalsIgnoreCase("Yatzy")) {
	                     Intent intent = new Intent(this, YatzyGameActivity.class);
	                     intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
	                     startActivity(intent);
	                     overridePendingTransition(R.anim.move_in, R.anim.move_out);
	                } else if (game.gameKind.equalsIgnoreCase("Pig")) {
	                     Intent intent = new Intent(this, PigGameActivity.class);
	                     intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
	                     startActivity(intent);
	                     overridePendingTransition(R.anim.move_in, R.anim.move_out);
	                } else if (game.gameKind.equalsIgnoreCase("Talnorio")) {
	                     Intent intent = new Intent(this, TalnorioGameActivity.class);
	                     intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
	                     startActivity(intent);
	                     overridePendingTransition(R.anim.move_in, R.anim.move_out);
	                } else if (game.gameKind.equalsIgnoreCase("Threes")) {
	                     Intent intent = new Intent(this, ThreesGameActivity.class);
	                     intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
	                     startActivity(intent);
	                     overridePendingTransition(R.anim.move_in, R.anim.move_out);
	                } else if (game.gameKind.equalsIgnoreCase("1-4-24")) {
	                     Intent intent = new Intent(this, OneFourTwentyFourGameActivity.class);
	                     intent.putExtra("com.zalvito.fenrevo.data.extra.game", resultData);
	                     startActivity(intent);
	                     overridePendingTransition(R.anim.move_in, R.anim.move_out);
	     			}

	                // finish runs whatever the kind, so a kind matching none of the six closes
	                // this screen without opening a game.
	                finish();
                
	            }
            
	            break;
	        }
            
        }
        
    }
      
     /**
      * Custom errors behave like data errors: the dialog is dismissed and the screen closes.
      */
     @Override
     public void onRequestCustomError(Request request, Bundle progress) {
         progressDialog.dismiss();
         finish();
     }
     
}
