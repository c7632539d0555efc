/*
 * Runs a single-player Farkle tournament screen: six dice are rolled, tapped to hold, scored and
 * banked round by round, and the results are shown in a list with three rounds per row. Most game
 * steps are overrides of BaseTournamentActivity hooks: resetRoundDice rolls, toggleDie selects,
 * clearHoldState banks, and updateDisplay checks the roll afterwards. For each die the class keeps
 * a value, a held flag and its views in parallel numbered fields. Tournament progress is stored as
 * JSON in game.gameDetails, read by loadTournamentState and written by buildGameDetails. The
 * current dice are mirrored into game.localRollState by saveRollState, so a saved turn can be
 * restored. loadTournamentState must run before initViews, because the round list is built from
 * the rounds array.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;
import com.zalvito.fenrevo.dto.dice.FarkleTournamentDTO;
import com.zalvito.fenrevo.dto.dice.FarkleTournamentRoundDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import images.ResourceImageSize;
import app.dice.helpers.DiceUtils;

/**
 * Implements OnItemClickListener only so the round list has a listener; its clicks are ignored.
 */
public class FarkleTournamentActivity extends BaseTournamentActivity implements AdapterView.OnItemClickListener {

	/**
	 * Deserialized from game.gameDetails; only its comma-separated rounds string is read or
	 * written here.
	 */
	FarkleTournamentDTO tournament = null;
	TextView rulesButton;
	TextView movesMessageView;
	ImageView die1View;
	ImageView die2View;
	ImageView die3View;
	ImageView die4View;
	ImageView die5View;
	ImageView die6View;
    MediaPlayer cashSound;
    MediaPlayer splatSound;
    MediaPlayer clickSound;
    ImageView splatView;
    View highlight1;
    View highlight2;
    View highlight3;
    View highlight4;
    View highlight5;
    View highlight6;
    View selectedMark1;
    View selectedMark2;
    View selectedMark3;
    View selectedMark4;
    View selectedMark5;
    View selectedMark6;
    /**
     * Held flags turn true when a die is selected; updateDiceButtons then disables held dice, so
     * after a roll an enabled die means one rolled in the latest roll.
     */
    boolean die1Held = false;
    boolean die2Held = false;
    boolean die3Held = false;
    boolean die4Held = false;
    boolean die5Held = false;
    boolean die6Held = false;
    /**
     * Set after each roll by canBankSelection; true when the freshly rolled (enabled) dice contain
     * no scoring combination, which zeroes the round unless a bonus roll applies.
     */
    boolean canBank = false;
    /**
     * Face values of the six dice; they stay 0 until the first roll or restore.
     */
    int die1Value = 0;
    int die2Value = 0;
    int die3Value = 0;
    int die4Value = 0;
    int die5Value = 0;
    int die6Value = 0;
    /**
     * Points of the dice held in the current roll, recomputed on every toggle and added into
     * rollScore when rolling again or banking.
     */
    int selectedScore = 0;
    /**
     * Text entries for the scoring combinations available in the latest roll, rebuilt by
     * computePossibleMoves.
     */
    List<String> possibleMoves;
    String movesText;
	Animation rollAnimation1;
	Animation rollAnimation2;
	Animation rollAnimation3;
	Animation rollAnimation4;
	Animation rollAnimation5;
	Animation rollAnimation6;
	Animation splatAnimation;
	/**
	 * Index i holds die i+1's value as text while that die is held in the current roll, else null;
	 * the whole array is null between a bank and the next roll, which resetRoundDice uses to
	 * detect the first roll of a turn.
	 */
	String[] dieSelections;
	/**
	 * Saved dice values and held flags; read by restoreRollState and isFarkleRoll, written by
	 * saveRollState.
	 */
	FarkleRollStateDTO rollState;

    // Lists the tournament rounds, three per row
    ListView roundList;

    // The adapter which displays the rounds in groups of three columns
    FarkleRoundAdapter roundAdapter;

    // The tournament rounds
    FarkleTournamentRoundDTO[] rounds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farkle_game);
		app = (FenreVoApplication) getApplication();
		requestListener = this;
		handler = new Handler();
		layoutInflater = getLayoutInflater();
		resources = getResources();
		Intent intent = getIntent();
		// The game extras arrive as a nested bundle stored under the same key that is used for the
		// parcelable game inside it.
		extras = intent.getExtras().getBundle("com.zalvito.fenrevo.data.extra.game");
		game = extras.getParcelable("com.zalvito.fenrevo.data.extra.game");
		deletedGameId = extras
				.getLong("com.zalvito.fenrevo.data.extra.gameid");

		rollAnimation1 = AnimationUtils
				.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation2 = AnimationUtils
				.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation3 = AnimationUtils
				.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation4 = AnimationUtils
				.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation5 = AnimationUtils
				.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		rollAnimation6 = AnimationUtils
				.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		splatAnimation = AnimationUtils
				.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
		AnimationUtils.loadAnimation(this,
				R.anim.fade_in);
		buttonAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_out);
		// loadTournamentState fills rounds and rollState, and initViews reads rounds.length to
		// build the list, so these calls must stay in this order.
		loadTournamentState();
		initViews(savedInstanceState);
		restoreLocalGame();
		// A game already in TIMEOUT status opens with rolling disabled and the timeout dialog
		// shown.
		if (game.status.equalsIgnoreCase("TIMEOUT")) {
			disableRollButtons();
			showTimeoutDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// Any exception here, such as one from a player that MediaPlayer.create never built, is
		// ignored so that super.onDestroy still runs.
		try {
			splatSound.release();
			cashSound.release();
			clickSound.release();
		} catch (Exception ex) {

		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a fresh dialog on each call, applies the shared font to its button, message and
	 * title, and sends the dismiss button's clicks to this activity's click handler.
	 */
	private void showPossibleMovesDialog(String message) {
		possibleMovesDialog = new Dialog(this);
		possibleMovesDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		possibleMovesDialog.setContentView(R.layout.dialog_with_dismiss_btn);
		dialogButton = (Button) possibleMovesDialog
				.findViewById(R.id.possible_moves_dismiss_button);
		dialogButton.setOnClickListener(FarkleTournamentActivity.this);
		dialogButton.setTypeface(app.fontGrobold);
		movesMessageView = (TextView) possibleMovesDialog
				.findViewById(R.id.possible_moves_message);
		movesMessageView.setTypeface(app.fontGrobold);
		movesMessageView.setText(message);
		scoreTextView = (TextView) possibleMovesDialog
				.findViewById(R.id.possible_moves_title);
		scoreTextView.setTypeface(app.fontGrobold);
		possibleMovesDialog.show();
	}

	/**
	 * Enables/disables the six dice buttons based on dice selection history
	 */
	private void updateDiceButtons() {
		// selectedScore is cleared here because resetRoundDice has already added the held points
		// to rollScore before calling this.
		selectedScore = 0;
		// Held dice are locked (disabled) with their mark shown and unheld dice are enabled, so
		// isEnabled later means the die belongs to the latest roll.
		if (!die1Held) {
			die1View.setEnabled(true);
		} else {
			die1View.setEnabled(false);
			selectedMark1.setVisibility(View.VISIBLE);
		}
		if (!die2Held) {
			die2View.setEnabled(true);
		} else {
			die2View.setEnabled(false);
			selectedMark2.setVisibility(View.VISIBLE);
		}
		if (!die3Held) {
			die3View.setEnabled(true);
		} else {
			die3View.setEnabled(false);
			selectedMark3.setVisibility(View.VISIBLE);
		}
		if (!die4Held) {
			die4View.setEnabled(true);
		} else {
			die4View.setEnabled(false);
			selectedMark4.setVisibility(View.VISIBLE);
		}
		if (!die5Held) {
			die5View.setEnabled(true);
		} else {
			die5View.setEnabled(false);
			selectedMark5.setVisibility(View.VISIBLE);
		}
		if (!die6Held) {
			die6View.setEnabled(true);
		} else {
			die6View.setEnabled(false);
			selectedMark6.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Unholds all dice and hides their selection marks and highlights
	 */
	private void clearHeldDice() {
		die1Held = false;
		die2Held = false;
		die3Held = false;
		die4Held = false;
		die5Held = false;
		die6Held = false;
		selectedMark1.setVisibility(View.INVISIBLE);
		selectedMark2.setVisibility(View.INVISIBLE);
		selectedMark3.setVisibility(View.INVISIBLE);
		selectedMark4.setVisibility(View.INVISIBLE);
		selectedMark5.setVisibility(View.INVISIBLE);
		selectedMark6.setVisibility(View.INVISIBLE);
		highlight1.setVisibility(View.INVISIBLE);
		highlight2.setVisibility(View.INVISIBLE);
		highlight3.setVisibility(View.INVISIBLE);
		highlight4.setVisibility(View.INVISIBLE);
		highlight5.setVisibility(View.INVISIBLE);
		highlight6.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides all six dice
	 */
	private void hideDice() {
		clearHeldDice();
		die1View.setVisibility(View.INVISIBLE);
		die2View.setVisibility(View.INVISIBLE);
		die3View.setVisibility(View.INVISIBLE);
		die4View.setVisibility(View.INVISIBLE);
		die5View.setVisibility(View.INVISIBLE);
		die6View.setVisibility(View.INVISIBLE);
	}


	/**
	 * Determines possible moves based on dice selection history
	 */
	private void computePossibleMoves() {
		possibleMoves = new ArrayList<String>();
		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;
		// Only enabled dice are counted, which leaves out dice locked in earlier rolls of the
		// turn.
		List<Integer> allDice = new ArrayList<Integer>();

		if (die1View.isEnabled()) {
			allDice.add(die1Value);
		}
		if (die2View.isEnabled()) {
			allDice.add(die2Value);
		}
		if (die3View.isEnabled()) {
			allDice.add(die3Value);
		}
		if (die4View.isEnabled()) {
			allDice.add(die4Value);
		}
		if (die5View.isEnabled()) {
			allDice.add(die5Value);
		}
		if (die6View.isEnabled()) {
			allDice.add(die6Value);
		}

		for (int curNumber : allDice) {
			switch (curNumber) {
			case 1:
				ones++;
				break;
			case 2:
				twos++;
				break;
			case 3:
				threes++;
				break;
			case 4:
				fours++;
				break;
			case 5:
				fives++;
				break;
			case 6:
				sixes++;
				break;
			}
		}
		// Ones and fives score on their own, so any count of them is listed; the other faces
		// appear only at three or more. Example: 1,1,4,4,4,2 lists the two-ones and three-fours
		// entries.
		switch (ones) {
		case 1:
			possibleMoves
					.add(resources.getString(R.string.vo_farkle_one_one));
			break;
		case 2:
			possibleMoves
					.add(resources.getString(R.string.vo_farkle_two_one));
			break;
		case 3:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_three_one));
			break;
		case 4:
			possibleMoves
					.add(resources.getString(R.string.vo_farkle_four_one));
			break;
		case 5:
			possibleMoves
					.add(resources.getString(R.string.vo_farkle_five_one));
			break;
		case 6:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_six_one));
			break;
		}
		switch (twos) {
		case 3:
			possibleMoves
					.add(resources.getString(R.string.vo_farkle_three_two));
			break;
		case 4:
			possibleMoves
					.add(resources.getString(R.string.vo_farkle_four_two));
			break;
		case 5:
			possibleMoves
					.add(resources.getString(R.string.vo_farkle_five_two));
			break;
		case 6:
			possibleMoves
					.add(resources.getString(R.string.vo_farkle_six_two));
			break;
		}
		switch (threes) {
		case 3:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_three_three));
			break;
		case 4:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_four_three));
			break;
		case 5:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_five_three));
			break;
		case 6:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_six_three));
			break;
		}
		switch (fours) {
		case 3:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_three_four));
			break;
		case 4:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_four_four));
			break;
		case 5:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_five_four));
			break;
		case 6:
			possibleMoves.add(resources.getString(R.string.vo_farkle_six_four));
			break;
		}
		switch (fives) {
		case 1:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_one_five));
			break;
		case 2:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_two_five));
			break;
		case 3:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_three_five));
			break;
		case 4:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_four_five));
			break;
		case 5:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_five_five));
			break;
		case 6:
			possibleMoves.add(resources.getString(R.string.vo_farkle_six_five));
			break;
		}
		switch (sixes) {
		case 3:
			possibleMoves.add(resources
					.getString(R.string.vo_farkle_three_six));
			break;
		case 4:
			possibleMoves
					.add(resources.getString(R.string.vo_farkle_four_six));
			break;
		case 5:
			possibleMoves
					.add(resources.getString(R.string.vo_farkle_five_six));
			break;
		case 6:
			possibleMoves.add(resources.getString(R.string.vo_farkle_six_six));
			break;
		}
		// Three pairs and a straight need all six dice in the roll. Three pairs means exactly
		// three faces with a count of two, e.g. 2,2,5,5,6,6; four of a kind plus a pair does not
		// qualify.
		if (allDice.size() == 6) {
			int oddCount = 0;
			if (ones == 2) {
				oddCount++;
			}
			if (twos == 2) {
				oddCount++;
			}
			if (threes == 2) {
				oddCount++;
			}
			if (fours == 2) {
				oddCount++;
			}
			if (fives == 2) {
				oddCount++;
			}
			if (sixes == 2) {
				oddCount++;
			}
			if (oddCount == 3) {
				possibleMoves.add(resources.getString(R.string.vo_farkle_three_pair));
			}
			if (ones == 1 && twos == 1 && threes == 1 && fours == 1
					&& fives == 1 && sixes == 1) {
				possibleMoves.add(resources.getString(R.string.vo_farkle_straight));
			}
		}
	};

	/**
	 * Loads the previously serialized tournament DTO from this game instance
	 */
	protected void loadTournamentState() {
		ObjectMapper mapper = new ObjectMapper();
		// Unknown JSON properties are ignored, so extra fields in the stored details do not make
		// the read fail.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			String gameDetails = game.gameDetails;
			if (gameDetails != null) {
				tournament = mapper.readValue(gameDetails,
						FarkleTournamentDTO.class);
				// Stored rounds are scores joined by commas; a null string means no round has been
				// played.
				String[] roundArray = tournament.getRounds() != null
						? tournament.getRounds().split(",") : new String[0];
				// roundCount becomes the number of the round in progress: for "350,0" it is 3.
				game.roundCount = roundArray.length + 1;
				// The array is sized from tournamentRoundCount. Played rounds get their stored
				// score and the rest get "-", so 5 rounds with "350,0" give 350, 0, -, -, -.
				// Stored scores beyond tournamentRoundCount are not copied.
				rounds = new FarkleTournamentRoundDTO[(int) game.tournamentRoundCount];
				for (int i = 0; i < game.tournamentRoundCount; i++) {
					FarkleTournamentRoundDTO curRound = new FarkleTournamentRoundDTO();
					curRound.setRound(i + 1);
					if (i < roundArray.length) {
						curRound.setScore(roundArray[i]);
					} else {
						curRound.setScore("-");
					}
					rounds[i] = curRound;
				}
			} else {
				// With no saved details a blank tournament is created and every round is marked
				// unplayed with "-".
				tournament = new FarkleTournamentDTO();
				rounds = new FarkleTournamentRoundDTO[(int) game.tournamentRoundCount];
				for (int i = 0; i < game.tournamentRoundCount; i++) {
					FarkleTournamentRoundDTO curRound = new FarkleTournamentRoundDTO();
					curRound.setRound(i + 1);
					curRound.setScore("-");
					rounds[i] = curRound;
				}
			}
			// A saved roll state brings back the last dice; otherwise an empty state is used.
			// isFarkleRoll and restoreRollState both read this field later.
			if (game.localRollState != null
					&& !game.localRollState.isEmpty()) {
				rollState = mapper.readValue(game.localRollState,
						FarkleRollStateDTO.class);
			} else {
				rollState = new FarkleRollStateDTO();
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialize resources for sound playback
	 */
	@Override
	protected void initSpeech() {
        // Creates the three players that onDestroy and saveState later release.
        splatSound = MediaPlayer.create(this, R.raw.splat);
        cashSound = MediaPlayer.create(this, R.raw.cash_register);
        clickSound = MediaPlayer.create(this, R.raw.click);
	}

	/**
	 * Initialize all views
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		
		// Dice start disabled; they become enabled only through updateDiceButtons or setDieState
		// after a roll or a restore.
		die1View = (ImageView) findViewById(R.id.dice_1);
		die1View.setOnClickListener(this);
		die1View.setEnabled(false);
		
		die2View = (ImageView) findViewById(R.id.dice_2);
		die2View.setOnClickListener(this);
		die2View.setEnabled(false);
		
		die3View = (ImageView) findViewById(R.id.dice_3);
		die3View.setOnClickListener(this);
		die3View.setEnabled(false);
		
		die4View = (ImageView) findViewById(R.id.dice_4);
		die4View.setOnClickListener(this);
		die4View.setEnabled(false);
		
		die5View = (ImageView) findViewById(R.id.dice_5);
		die5View.setOnClickListener(this);
		die5View.setEnabled(false);
		
		die6View = (ImageView) findViewById(R.id.dice_6);
		die6View.setOnClickListener(this);
		die6View.setEnabled(false);
		
		selectedMark1 = (View) findViewById(R.id.dice_selected_1);
		selectedMark2 = (View) findViewById(R.id.dice_selected_2);
		selectedMark3 = (View) findViewById(R.id.dice_selected_3);
		selectedMark4 = (View) findViewById(R.id.dice_selected_4);
		selectedMark5 = (View) findViewById(R.id.dice_selected_5);
		selectedMark6 = (View) findViewById(R.id.dice_selected_6);
		
		highlight1 = (View) findViewById(R.id.dice_highlight_1);
		highlight2 = (View) findViewById(R.id.dice_highlight_2);
		highlight3 = (View) findViewById(R.id.dice_highlight_3);
		highlight4 = (View) findViewById(R.id.dice_highlight_4);
		highlight5 = (View) findViewById(R.id.dice_highlight_5);
		highlight6 = (View) findViewById(R.id.dice_highlight_6);

        // The list uses the framework list id and has no divider, divider height or selector, so
        // rows of three cells sit flush on the dark background.
        roundList = (ListView) findViewById(android.R.id.list);
        roundList.setDivider(null);
        roundList.setDividerHeight(0);
        roundList.setSelector(android.R.color.transparent);
        roundList.setBackgroundColor(getResources().getColor(R.color.dw_dark_blue));
        roundAdapter = new FarkleRoundAdapter(this);
        roundList.setAdapter(roundAdapter);
        roundList.setOnItemClickListener(this);

        // The list is filled only when at least one round exists; rounds must already have been
        // built by loadTournamentState.
        if (rounds.length > 0) {
        	refreshRoundList();
        }

		ImageView diceRollView = (ImageView) findViewById(R.id.image_dice_roll);
		splatView = (ImageView) findViewById(R.id.image_farkle_splat);
		// The splat image is loaded at 1000 by 1000 through the shared image store.
		ResourceImageSize splatSize = new ResourceImageSize(
				R.drawable.splat,
				1000, 1000);
		store.loadImage(splatSize,
				splatView);
		rulesButton = (TextView) findViewById(R.id.button_farkle_rules);
		rulesButton.setOnClickListener(this);
		rulesButton.setTypeface(app.fontGrobold);
	}
	
	/**
	 * Caches the three cells of one list row, each with a label, a score text and a splat image,
	 * so a recycled row can be rebound without new view lookups.
	 */
	class RoundRowHolder {
        private View cell1View;
        private TextView score1View;
        private TextView text1View;
        private ImageView pigged1View;

        private View cell2View;
        private TextView score2View;
        private TextView text2View;
        private ImageView pigged2View;

        private View cell3View;
        private TextView score3View;
        private TextView text3View;
        private ImageView pigged3View;


        public RoundRowHolder(View view) {
            score1View = (TextView) view.findViewById(R.id.round_score_1);
            score1View.setTypeface(app.fontGrobold);
            text1View = (TextView) view.findViewById(R.id.round_text_1);
            text1View.setTypeface(app.fontGrobold);
            pigged1View = (ImageView) view.findViewById(R.id.round_pigged_1);
            cell1View = view.findViewById(R.id.cell_1);

            score2View = (TextView) view.findViewById(R.id.round_score_2);
            score2View.setTypeface(app.fontGrobold);
            text2View = (TextView) view.findViewById(R.id.round_text_2);
            text2View.setTypeface(app.fontGrobold);
            pigged2View = (ImageView) view.findViewById(R.id.round_pigged_2);
            cell2View = view.findViewById(R.id.cell_2);

            score3View = (TextView) view.findViewById(R.id.round_score_3);
            score3View.setTypeface(app.fontGrobold);
            text3View = (TextView) view.findViewById(R.id.round_text_3);
            text3View.setTypeface(app.fontGrobold);
            pigged3View = (ImageView) view.findViewById(R.id.round_pigged_3);
            cell3View = view.findViewById(R.id.cell_3);

        }

        /**
         * Binds one group of three rounds; a null slot hides its cell with INVISIBLE, so a short
         * last row keeps its column widths. A non-null round shows its label and one of three
         * states: "-" shows a dash as not played yet, a positive integer shows the score, and zero
         * or less shows the splat image. Any score other than "-" must parse as an integer.
         * Example: "-", "250" and "0" show a dash, 250 and a splat.
         */
        public void bind(FarkleTournamentRoundDTO[] curRoundArray) {
        	FarkleTournamentRoundDTO curRound1 = curRoundArray[0];
        	FarkleTournamentRoundDTO curRound2 = curRoundArray[1];
        	FarkleTournamentRoundDTO curRound3 = curRoundArray[2];
            
            if (curRound1 != null) {
            	cell1View.setVisibility(View.VISIBLE);
            	String roundLabel = String.format(resources.getString(R.string.round_number), curRound1.getRound());
            	text1View.setText(roundLabel);
            	// The spoken description defaults to the label plus the raw score; for unplayed
            	// rounds it is replaced with the not-played text.
            	score1View.setContentDescription(String.format(resources.getString(R.string.round_number), curRound1.getRound()) + ", " + curRound1.getScore());
                if (curRound1.getScore().equalsIgnoreCase("-")) {
                    score1View.setText(curRound1.getScore());
                	score1View.setContentDescription(String.format(resources.getString(R.string.round_number), curRound1.getRound()) + "," + resources.getString(R.string.vo_not_played_yet));
                    pigged1View.setVisibility(View.GONE);
                } else if (Integer.parseInt(curRound1.getScore()) > 0) {
                    score1View.setText(curRound1.getScore());
                    score1View.setVisibility(View.VISIBLE);
                    pigged1View.setVisibility(View.GONE);
                } else {
                    score1View.setVisibility(View.GONE);
                    pigged1View.setImageResource(R.drawable.splat_tournament);
                    pigged1View.setVisibility(View.VISIBLE);
                	pigged1View.setContentDescription(String.format(resources.getString(R.string.round_number), curRound1.getRound()) + "," + resources.getString(R.string.farkle));
                }
            } else {
            	cell1View.setVisibility(View.INVISIBLE);
            }
            if (curRound2 != null) {
            	cell2View.setVisibility(View.VISIBLE);
            	String roundLabel = String.format(resources.getString(R.string.round_number), curRound2.getRound());
            	text2View.setText(roundLabel);
            	score2View.setContentDescription(String.format(resources.getString(R.string.round_number), curRound2.getRound()) + ", " + curRound2.getScore());
            	if (curRound2.getScore().equalsIgnoreCase("-")) {
                    score2View.setText(curRound2.getScore());
                	score2View.setContentDescription(String.format(resources.getString(R.string.round_number), curRound2.getRound()) + "," + resources.getString(R.string.vo_not_played_yet));
                    pigged2View.setVisibility(View.GONE);
            	} else if (Integer.parseInt(curRound2.getScore()) > 0) {
            		score2View.setText(curRound2.getScore());
                    pigged2View.setVisibility(View.GONE);
            		score2View.setVisibility(View.VISIBLE);
            	} else {
                    score2View.setVisibility(View.GONE);
                    pigged2View.setImageResource(R.drawable.splat_tournament);
                    pigged2View.setVisibility(View.VISIBLE);
                	pigged2View.setContentDescription(String.format(resources.getString(R.string.round_number), curRound2.getRound()) + "," + resources.getString(R.string.farkle));
            	}
            } else {
            	cell2View.setVisibility(View.INVISIBLE);
            }
            if (curRound3 != null) {
            	cell3View.setVisibility(View.VISIBLE);
            	String roundLabel = String.format(resources.getString(R.string.round_number), curRound3.getRound());
            	text3View.setText(roundLabel);
            	score3View.setContentDescription(String.format(resources.getString(R.string.round_number), curRound3.getRound()) + ", " + curRound3.getScore());
            	if (curRound3.getScore().equalsIgnoreCase("-")) {
                    score3View.setText(curRound3.getScore());
                	score3View.setContentDescription(String.format(resources.getString(R.string.round_number), curRound3.getRound()) + "," + resources.getString(R.string.vo_not_played_yet));
                    pigged3View.setVisibility(View.GONE);
            	} else if (Integer.parseInt(curRound3.getScore()) > 0) {
            		score3View.setText(curRound3.getScore());
                    pigged3View.setVisibility(View.GONE);
            		score3View.setVisibility(View.VISIBLE);
            	} else {
                    score3View.setVisibility(View.GONE);
                    pigged3View.setImageResource(R.drawable.splat_tournament);
                    pigged3View.setVisibility(View.VISIBLE);
                	pigged3View.setContentDescription(String.format(resources.getString(R.string.round_number), curRound3.getRound()) + "," + resources.getString(R.string.farkle));
            	}
            } else {
            	cell3View.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each item is a three-slot round array built by refreshRoundList, one array per list row.
     */
    class FarkleRoundAdapter extends ArrayAdapter<FarkleTournamentRoundDTO[]> {

        public FarkleRoundAdapter(Context context) {
            // The layout resource id 0 is never inflated, because getView inflates its own row
            // layout.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            RoundRowHolder rrHolder = null;
            // A new row gets a holder stored in its tag; a recycled row reuses the holder from its
            // tag.
            if (rowView == null) {
                rowView = layoutInflater.inflate(R.layout.pig_tournament_item, null);
                rrHolder = new RoundRowHolder(rowView);
                rowView.setTag(rrHolder);
            } else {
                rrHolder = (RoundRowHolder) rowView.getTag();
            }

            // Populate the data into the template view using the data object
            FarkleTournamentRoundDTO[] item = getItem(position);
            rrHolder.bind(item);

            // Return the completed view
            return rowView;
        }
    }
    
    /**
     * Regroups every round into rows of three and renumbers each round from its array position.
     */
    private void refreshRoundList() {
    	int roundCount = rounds.length;
    	// Notifications are paused during the clear and adds, so the list refreshes once at
    	// notifyDataSetChanged.
    	roundAdapter.setNotifyOnChange(false);
		roundAdapter.clear();
        // Example: five rounds produce the rows [1,2,3] and [4,5,null]; the null slot is hidden by
        // bind.
        FarkleTournamentRoundDTO[] entryGroup = new FarkleTournamentRoundDTO[3];
    	int trackWeekCounter = 0;
    	for (int i = 0; i < roundCount; i ++) {
    		FarkleTournamentRoundDTO curRound = rounds[i];
            curRound.setRound(i + 1);
    		entryGroup[trackWeekCounter] = curRound;
    		trackWeekCounter++;
            if (trackWeekCounter >= 3) {
                roundAdapter.add(entryGroup);
                trackWeekCounter = 0;
                entryGroup = new FarkleTournamentRoundDTO[3];
            }
    	}
        // A partly filled last group is added only if it holds at least one round, so an exact
        // multiple of three adds no empty row.
        if (trackWeekCounter <3 && trackWeekCounter > 0) {
            roundAdapter.add(entryGroup);
        }
        roundAdapter.notifyDataSetChanged();
        // When roundCount is a multiple of three, the list scrolls to row roundCount / 3; round 6
        // scrolls to position 2.
        if (game.roundCount % 3 == 0) {
        	roundList.smoothScrollToPosition((int) (game.roundCount / 3));
        }
    }
    
    
    /**
     * Round rows are for display only; a click on one changes nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    	// do nothing
    }

	/**
	 * Shows and animates the splat, or hides it when given View.INVISIBLE
	 */
	protected void updateSplatView(int visibility) {
		// Only INVISIBLE hides the splat; any other value, including GONE, shows it and restarts
		// its animation.
		if (visibility == View.INVISIBLE) {
			splatView.clearAnimation();
			splatView.setVisibility(View.INVISIBLE);
		} else {
			splatView.setVisibility(View.VISIBLE);
			splatView.startAnimation(splatAnimation);
		}
	}

	/**
	 * Rolls new dice, excluded held dice
	 */
	private void rollUnheldDice() {
		rollButton.setText(resources.getString(R.string.roll));
		// When all six dice are held, every die is released so that all six are rerolled.
		if (die1Held && die2Held && die3Held && die4Held && die5Held
				&& die6Held) {
			clearHeldDice();
		}
		// Each unheld die gets a new value from DiceUtils.randomInt(1, 6); held dice keep their
		// values.
		if (!die1Held) {
			die1Value = DiceUtils.randomInt(1, 6);
		}
		if (!die2Held) {
			die2Value = DiceUtils.randomInt(1, 6);
		}
		if (!die3Held) {
			die3Value = DiceUtils.randomInt(1, 6);
		}
		if (!die4Held) {
			die4Value = DiceUtils.randomInt(1, 6);
		}
		if (!die5Held) {
			die5Value = DiceUtils.randomInt(1, 6);
		}
		if (!die6Held) {
			die6Value = DiceUtils.randomInt(1, 6);
		}
		// Saving right after the roll lets an interrupted turn be restored with the same faces.
		saveRollState();
	}

	/**
	 * Determines score from currently held dice
	 */
	private int scoreSelectedDice() {
		int score = 0;
		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;
		List<Integer> allDice = new ArrayList<Integer>();
		// Counts only dice that are both enabled (rolled in the latest roll) and held, so dice
		// locked in earlier rolls are never scored twice.
		if (die1View.isEnabled() && die1Held) {
			allDice.add(die1Value);
		}
		if (die2View.isEnabled() && die2Held) {
			allDice.add(die2Value);
		}
		if (die3View.isEnabled() && die3Held) {
			allDice.add(die3Value);
		}
		if (die4View.isEnabled() && die4Held) {
			allDice.add(die4Value);
		}
		if (die5View.isEnabled() && die5Held) {
			allDice.add(die5Value);
		}
		if (die6View.isEnabled() && die6Held) {
			allDice.add(die6Value);
		}
		for (int curNumber : allDice) {
			switch (curNumber) {
			case 1:
				ones++;
				break;
			case 2:
				twos++;
				break;
			case 3:
				threes++;
				break;
			case 4:
				fours++;
				break;
			case 5:
				fives++;
				break;
			case 6:
				sixes++;
				break;
			}
		}
		// A single 1 is worth 100 and two 1s are 200; three 1s are 1000, and each extra 1 doubles
		// that, so four 1s are 2000.
		switch (ones) {
		case 1:
			score += ones * 100;
			break;
		case 2:
			score += ones * 100;
			break;
		case 3:
			score += 1000;
			break;
		case 4:
			score += 2000;
			break;
		case 5:
			score += 4000;
			break;
		case 6:
			score += 8000;
			break;
		}
		// Twos, threes, fours and sixes score only from three of a kind, at face times 100,
		// doubled for each extra die: three 4s are 400 and five 4s are 1600.
		switch (twos) {
		case 3:
			score += 200;
			break;
		case 4:
			score += 400;
			break;
		case 5:
			score += 800;
			break;
		case 6:
			score += 1600;
			break;
		}
		switch (threes) {
		case 3:
			score += 300;
			break;
		case 4:
			score += 600;
			break;
		case 5:
			score += 1200;
			break;
		case 6:
			score += 2400;
			break;
		}
		switch (fours) {
		case 3:
			score += 400;
			break;
		case 4:
			score += 800;
			break;
		case 5:
			score += 1600;
			break;
		case 6:
			score += 3200;
			break;
		}
		// Fives are worth 50 each up to two; three are 500, and each extra five doubles that.
		switch (fives) {
		case 1:
			score += 50;
			break;
		case 2:
			score += 100;
			break;
		case 3:
			score += 500;
			break;
		case 4:
			score += 1000;
			break;
		case 5:
			score += 2000;
			break;
		case 6:
			score += 4000;
			break;
		}
		switch (sixes) {
		case 3:
			score += 600;
			break;
		case 4:
			score += 1200;
			break;
		case 5:
			score += 2400;
			break;
		case 6:
			score += 4800;
			break;
		}
		// With six held dice, three pairs or a straight replace the summed score instead of adding
		// to it: 1,1,5,5,3,3 sums to 300 but returns 750, and 1 to 6 sums to 150 but returns 1500.
		if (allDice.size() == 6) {
			int oddCount = 0;
			if (ones == 2) {
				oddCount++;
			}
			if (twos == 2) {
				oddCount++;
			}
			if (threes == 2) {
				oddCount++;
			}
			if (fours == 2) {
				oddCount++;
			}
			if (fives == 2) {
				oddCount++;
			}
			if (sixes == 2) {
				oddCount++;
			}
			if (oddCount == 3) {
				score = 750;
			}
			if (ones == 1 && twos == 1 && threes == 1 && fours == 1
					&& fives == 1 && sixes == 1) {
				score = 1500;
			}
		}
		return score;
	}

	/**
	 * Sets the center label
	 */
	private void showBankLabel() {
		// Shows the plain bank label, with no amount.
		String bankLabel = resources.getString(R.string.bank);
		holdButton.setText(bankLabel);
	}



	/**
	 * Stores current round's score
	 */
	private void recordRoundScore() {
		// Writes rollScore into the round in progress; roundCount is one-based, so round 3 writes
		// rounds[2], and it must lie between 1 and rounds.length.
		rounds[(int) game.roundCount - 1].setScore(String.valueOf(rollScore));
	}

	/**
	 * Displays the score you would have if you were to bank.
	 * 
	 * @param score the score to show on the bank button
	 */
	private void showBankScore(int score) {
		// The amount is shown only when it is positive; zero falls back to the plain label.
		if (score > 0) {
			String bankLabel = resources.getString(R.string.bank_score, score);
			holdButton.setText(bankLabel);
		} else {
			showBankLabel();
		}
	}

	/**
	 * Appends dice held for current roll
	 */
	private void appendRollDetail() {
		// Joins this roll's held values in die order with no separator, then appends them to
		// myRollDetail after a comma. Example: selections 1, none, 5 give "15", and an existing
		// "555" becomes "555,15". resetDice later counts the rolls by splitting on commas.
		String rollSelections = "";
		for (int i = 0; i < 6; i++) {
			if (dieSelections[i] != null) {
				rollSelections += dieSelections[i];
			}
		}
		if (game.myRollDetail != null && !game.myRollDetail.isEmpty()) {
			game.myRollDetail += "," + rollSelections;
		} else {
			game.myRollDetail = rollSelections;
		}
	}

	/**
	 * Saves current DICE and held states
	 */
	private void saveRollState() {
		// Mirrors every die value and held flag into rollState, then serializes it into
		// game.localRollState; if serialization fails, the previous string is kept.
		if (rollState == null) {
			rollState = new FarkleRollStateDTO();
		}
		rollState.setDice1(die1Value);
		rollState.setHoldDice1(die1Held);
		rollState.setDice2(die2Value);
		rollState.setHoldDice2(die2Held);
		rollState.setDice3(die3Value);
		rollState.setHoldDice3(die3Held);
		rollState.setDice4(die4Value);
		rollState.setHoldDice4(die4Held);
		rollState.setDice5(die5Value);
		rollState.setHoldDice5(die5Held);
		rollState.setDice6(die6Value);
		rollState.setHoldDice6(die6Held);
		try {
			ObjectMapper mapper = new ObjectMapper();
			String serializedRollState = mapper.writeValueAsString(rollState);
			game.localRollState = serializedRollState;
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the possible moves to the spoken output when hints are on
	 */
	private void logPossibleMoves() {
		// Appends the moves only when voice hints are on; they are joined by newlines after the
		// spoken heading.
		if (app.voHintsOn) {
			speechBuilder.append("..."
					+ resources.getString(R.string.vo_your_possible_moves)
					+ TextUtils.join("\n", possibleMoves));
		}
	}

	/*
	 * Below is a set of Runnables used to play animations
	 */

	/**
	 * Displays the result of a roll with a sequence of delays
	 * 
	 * @param bank whether all dice are disabled and the bank label shown afterwards
	 */
	private void animateDiceReveal(final boolean bank) {
		// Only unheld dice are redrawn. The first one is shown at once, and each further one
		// appears 75 ms after the previous shown die. Example: with dice 1 and 3 held, die 2 shows
		// at 0 ms, die 4 at 75, die 5 at 150 and die 6 at 225.
		int dieShownCount = 0;
		if (!die1Held) {
			showDie1();
			dieShownCount++;
		}
		if (!die2Held) {
			handler.postDelayed(showDie2Task, dieShownCount * 75);
			dieShownCount++;
		}
		if (!die3Held) {
			handler.postDelayed(showDie3Task, dieShownCount * 75);
			dieShownCount++;
		}
		if (!die4Held) {
			handler.postDelayed(showDie4Task, dieShownCount * 75);
			dieShownCount++;
		}
		if (!die5Held) {
			handler.postDelayed(showDie5Task, dieShownCount * 75);
			dieShownCount++;
		}
		if (!die6Held) {
			handler.postDelayed(showDie6Task, dieShownCount * 75);
		}
		// When bank is true, the dice are disabled at once, before the delayed reveals run, so
		// none of them can be selected.
		if (bank) {
			disableAllDice();
			showBankLabel();
		}
	}

	/**
	 * These runnables wrap showDie2 to showDie6 so that handler.postDelayed can stagger them; die
	 * 1 is shown directly.
	 */
	final Runnable showDie2Task = new Runnable() {

		@Override
		public void run() {
			showDie2();
		}
	};

	final Runnable showDie3Task = new Runnable() {

		@Override
		public void run() {
			showDie3();
		}
	};

	final Runnable showDie4Task = new Runnable() {

		@Override
		public void run() {
			showDie4();
		}
	};

	final Runnable showDie5Task = new Runnable() {

		@Override
		public void run() {
			showDie5();
		}
	};

	final Runnable showDie6Task = new Runnable() {

		@Override
		public void run() {
			showDie6();
		}
	};

	/**
	 * Looks up the face drawable by the name app.diceName followed by the value. It then shows and
	 * animates the die, queues the value for speech when dice voicing is on, and sets the value as
	 * the accessibility description.
	 */
	private void showDie1() {
		ResourceImageSize diceLabel = new ResourceImageSize(
				getResources().getIdentifier(app.diceName + die1Value, "drawable", getPackageName()), 200, 200);
		store.loadImage(diceLabel, die1View);
		die1View.setVisibility(View.VISIBLE);
		die1View.startAnimation(rollAnimation1);
		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(die1Value) + "\n");
		}
		die1View.setContentDescription(String.valueOf(die1Value));
	}

	private void showDie2() {
		ResourceImageSize diceLabel = new ResourceImageSize(
				getResources().getIdentifier(app.diceName + die2Value, "drawable", getPackageName()), 200, 200);
		store.loadImage(diceLabel, die2View);
		die2View.setVisibility(View.VISIBLE);
		die2View.startAnimation(rollAnimation2);
		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(die2Value) + "\n");
		}
		die2View.setContentDescription(String.valueOf(die2Value));
	}

	private void showDie3() {
		ResourceImageSize diceLabel = new ResourceImageSize(
				getResources().getIdentifier(app.diceName + die3Value, "drawable", getPackageName()), 200, 200);
		store.loadImage(diceLabel, die3View);
		die3View.setVisibility(View.VISIBLE);
		die3View.startAnimation(rollAnimation3);
		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(die3Value) + "\n");
		}
		die3View.setContentDescription(String.valueOf(die3Value));
	}

	private void showDie4() {
		ResourceImageSize diceLabel = new ResourceImageSize(
				getResources().getIdentifier(app.diceName + die4Value, "drawable", getPackageName()), 200, 200);
		store.loadImage(diceLabel, die4View);
		die4View.setVisibility(View.VISIBLE);
		die4View.startAnimation(rollAnimation4);
		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(die4Value) + "\n");
		}
		die4View.setContentDescription(String.valueOf(die4Value));
	}

	private void showDie5() {
		ResourceImageSize diceLabel = new ResourceImageSize(
				getResources().getIdentifier(app.diceName + die5Value, "drawable", getPackageName()), 200, 200);
		store.loadImage(diceLabel, die5View);
		die5View.setVisibility(View.VISIBLE);
		die5View.startAnimation(rollAnimation5);
		if (app.voDiceOn) {
			speechBuilder.append(String.valueOf(die5Value) + "\n");
		}
		die5View.setContentDescription(String.valueOf(die5Value));
	}

	private void showDie6() {
		ResourceImageSize diceLabel = new ResourceImageSize(
				getResources().getIdentifier(app.diceName + die6Value, "drawable", getPackageName()), 200, 200);
		store.loadImage(diceLabel, die6View);
		die6View.setVisibility(View.VISIBLE);
		die6View.startAnimation(rollAnimation6);
		if (app.voDiceOn) {
			// Die 6 is spoken last, so its value gets no trailing newline.
			speechBuilder.append(String.valueOf(die6Value));
		}
		die6View.setContentDescription(String.valueOf(die6Value));
	}

	/**
	 * Hide all dice as they are rolling
	 */
	private void resetSelections() {
		// Unlike clearHeldDice, this also hides the dice themselves, and it hides highlights only
		// for dice that were held.
		die1View.setVisibility(View.INVISIBLE);
		selectedMark1.setVisibility(View.INVISIBLE);
		if (die1Held) {
			highlight1.setVisibility(View.INVISIBLE);
		}
		die1Held = false;
		die2View.setVisibility(View.INVISIBLE);
		selectedMark2.setVisibility(View.INVISIBLE);
		if (die2Held) {
			highlight2.setVisibility(View.INVISIBLE);
		}
		die2Held = false;
		die3View.setVisibility(View.INVISIBLE);
		selectedMark3.setVisibility(View.INVISIBLE);
		if (die3Held) {
			highlight3.setVisibility(View.INVISIBLE);
		}
		die3Held = false;
		die4View.setVisibility(View.INVISIBLE);
		selectedMark4.setVisibility(View.INVISIBLE);
		if (die4Held) {
			highlight4.setVisibility(View.INVISIBLE);
		}
		die4Held = false;
		die5View.setVisibility(View.INVISIBLE);
		selectedMark5.setVisibility(View.INVISIBLE);
		if (die5Held) {
			highlight5.setVisibility(View.INVISIBLE);
		}
		die5Held = false;
		die6View.setVisibility(View.INVISIBLE);
		selectedMark6.setVisibility(View.INVISIBLE);
		if (die6Held) {
			highlight6.setVisibility(View.INVISIBLE);
		}
		die6Held = false;
	}

	/**
	 * Sets all dice to disabled state
	 */
	private void disableAllDice() {
		// Disables all six dice, so none can be toggled until updateDiceButtons or setDieState
		// enables them again.
		die1View.setEnabled(false);
		die2View.setEnabled(false);
		die3View.setEnabled(false);
		die4View.setEnabled(false);
		die5View.setEnabled(false);
		die6View.setEnabled(false);
	}

	/**
	 * Manages enabled state for dice (held values are automatically disabled)
	 */
	private void setDieState(ImageView diceHolder, View selected,
			View highlight, boolean held) {
		// Always shows the die. A held die is disabled with its mark and highlight shown; an
		// unheld die is enabled, and its mark and highlight are left as they are.
		diceHolder.setVisibility(View.VISIBLE);
		if (held) {
			diceHolder.setEnabled(false);
			selected.setVisibility(View.VISIBLE);
			highlight.setVisibility(View.VISIBLE);
		} else {
			diceHolder.setEnabled(true);
		}
	}

	/**
	 * The die value must already be set, because the face image is loaded from it before the held
	 * state is applied.
	 */
	private void setDie1Held(boolean held) {
		die1Held = held;
		ResourceImageSize diceLabel = new ResourceImageSize(
				getResources().getIdentifier(app.diceName + die1Value, "drawable", getPackageName()), 200, 200);
		store.loadImage(diceLabel, die1View);
		setDieState(die1View, selectedMark1, highlight1, held);
		if (held) {
			die1View.setContentDescription(String.valueOf(die1Value
					+ resources.getString(R.string.vo_selected)));
		} else {
			die1View.setContentDescription(String.valueOf(die1Value));
		}
	}

	private void setDie2Held(boolean held) {
		die2Held = held;
		ResourceImageSize diceLabel = new ResourceImageSize(
				getResources().getIdentifier(app.diceName + die2Value, "drawable", getPackageName()), 200, 200);
		store.loadImage(diceLabel, die2View);
		setDieState(die2View, selectedMark2, highlight2, held);
		if (held) {
			die2View.setContentDescription(String.valueOf(die2Value
					+ resources.getString(R.string.vo_selected)));
		} else {
			die2View.setContentDescription(String.valueOf(die2Value));
		}
	}

	private void setDie3Held(boolean held) {
		die3Held = held;
		ResourceImageSize diceLabel = new ResourceImageSize(
				getResources().getIdentifier(app.diceName + die3Value, "drawable", getPackageName()), 200, 200);
		store.loadImage(diceLabel, die3View);
		setDieState(die3View, selectedMark3, highlight3, held);
		if (held) {
			die3View.setContentDescription(String.valueOf(die3Value
					+ resources.getString(R.string.vo_selected)));
		} else {
			die3View.setContentDescription(String.valueOf(die3Value));
		}
	}

	private void setDie4Held(boolean held) {
		die4Held = held;
		ResourceImageSize diceLabel = new ResourceImageSize(
				getResources().getIdentifier(app.diceName + die4Value, "drawable", getPackageName()), 200, 200);
		store.loadImage(diceLabel, die4View);
		setDieState(die4View, selectedMark4, highlight4, held);
		if (held) {
			die4View.setContentDescription(String.valueOf(die4Value
					+ resources.getString(R.string.vo_selected)));
		} else {
			die4View.setContentDescription(String.valueOf(die4Value));
		}
	}

	private void setDie5Held(boolean held) {
		die5Held = held;
		ResourceImageSize diceLabel = new ResourceImageSize(
				getResources().getIdentifier(app.diceName + die5Value, "drawable", getPackageName()), 200, 200);
		store.loadImage(diceLabel, die5View);
		setDieState(die5View, selectedMark5, highlight5, held);
		if (held) {
			die5View.setContentDescription(String.valueOf(die5Value
					+ resources.getString(R.string.vo_selected)));
		} else {
			die5View.setContentDescription(String.valueOf(die5Value));
		}
	}

	private void setDie6Held(boolean held) {
		die6Held = held;
		ResourceImageSize diceLabel = new ResourceImageSize(
				getResources().getIdentifier(app.diceName + die6Value, "drawable", getPackageName()), 200, 200);
		store.loadImage(diceLabel, die6View);
		setDieState(die6View, selectedMark6, highlight6, held);
		if (held) {
			die6View.setContentDescription(String.valueOf(die6Value
					+ resources.getString(R.string.vo_selected)));
		} else {
			die6View.setContentDescription(String.valueOf(die6Value));
		}
	}

	/**
	 * Restores the roll state for current game instance
	 */
	private void restoreRollState() {
		// Each value is assigned before its setDieNHeld call, because that call loads the image
		// for the current value.
		die1Value = rollState.getDice1();
		setDie1Held(rollState.isHoldDice1());
		die2Value = rollState.getDice2();
		setDie2Held(rollState.isHoldDice2());
		die3Value = rollState.getDice3();
		setDie3Held(rollState.isHoldDice3());
		die4Value = rollState.getDice4();
		setDie4Held(rollState.isHoldDice4());
		die5Value = rollState.getDice5();
		setDie5Held(rollState.isHoldDice5());
		die6Value = rollState.getDice6();
		setDie6Held(rollState.isHoldDice6());
	}

	/*
	 * Below is a collection of methods which override their base class
	 * templates
	 */

	@Override
	protected void resetDice() {
		// Rebuilds a turn from saved game data: the running score comes from myLastRoundScore, and
		// the roll count comes from the comma-separated roll detail. "15,2" gives 2; no detail
		// gives 1.
		rollScore = (int) game.myLastRoundScore;
		showBankScore(rollScore);
		if (game.myRollDetail != null && !game.myRollDetail.isEmpty()) {
			rollCount = game.myRollDetail.split(",").length;
		} else {
			rollCount = 1;
		}
		// isFarkleRoll reads rollState rather than the views, so it works before the dice are
		// restored. A saved no-score roll in an online bonus game whose bonus roll is unused sets
		// pendingBonusRoll.
		if (isFarkleRoll()) {
			if (game.bonusGame && !game.usedBonusRoll && !game.localPlay) {
				pendingBonusRoll = true;
			}
		}
		// With a local save the dice are restored and the buttons disabled. The exception is an
		// online no-score roll after the bonus roll was used: there the dice are cleared and only
		// rolling is enabled.
		if (game.localSave) {
			if (game.localPlay) {
				disableRollButtons();
				restoreRollState();
			} else {
				if (isFarkleRoll() && game.usedBonusRoll) {
					resetSelections();
					holdButton.setEnabled(false);
					rollButton.setEnabled(true);
				} else if (!isFarkleRoll() && game.usedBonusRoll) {
					disableRollButtons();
					restoreRollState();
				} else {
					restoreRollState();
					disableRollButtons();
				}
			}
			// dieSelections is allocated here so that toggles after a restore can record their
			// values.
			dieSelections = new String[6];
		} else {
			// Without a local save, any earlier roll detail is dropped.
			game.myRollDetail = null;
		}
		if (game.localPlay) {
		}
	}

	@Override
	protected void showRoundIntro() {
		// Sound needs both the general switch and the splat switch. An IllegalStateException from
		// the player is ignored so that the animation still starts.
		if (app.soundOn && app.farkleSplatOn) {
			try {
				splatSound.start();
			} catch (IllegalStateException isEx) {

			}
		}
		splatView.startAnimation(splatAnimation);
	}

	@Override
	protected void saveState() {
		// Releases the three sound players the same way onDestroy does, ignoring any failure.
		try {
			splatSound.release();
			cashSound.release();
			clickSound.release();
		} catch (Exception ex) {

		}
	}

	@Override
	protected void hideDiceDetails() {
		// setFinishedState has no effect in this class, so only the splat is shown.
		setFinishedState(View.INVISIBLE);
		updateSplatView(View.VISIBLE);
	}

	@Override
	protected void resetRoundState() {
		// Marks the screen busy, disables the leaderboard and records the round score. It then
		// posts three follow-ups: the practice-game and moves runnables at 1000 ms and the
		// new-game runnable at 2000 ms.
		busy = true;
		scoreboardFragment.setLeaderboardDisabled(true);
		showBankLabel();
		recordRoundScore();
		handler.postDelayed(createPracticeGameRunnable, 1000);
		handler.postDelayed(showMovesRunnable, 1000);
		handler.postDelayed(newGameRunnable, 2000);
	}

	@Override
	protected String buildGameDetails() {
		// Joins round scores with commas up to the first unplayed "-": 350, 0, -, - becomes
		// "350,0". If round 1 is unplayed, the rounds string is null, which loadTournamentState
		// reads as no rounds. The method returns null when serialization fails.
		int countRounds = 0;
		String allRounds = null;
		for (FarkleTournamentRoundDTO curRound : rounds) {
			if (curRound.getScore().equalsIgnoreCase("-")) {
				break;
			} else {
				if (countRounds == 0) {
					allRounds = curRound.getScore();
				} else {
					allRounds += "," + curRound.getScore();
				}
			}
			countRounds++;
		}
		tournament.setRounds(allRounds);
		String serializedGameDetails = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			serializedGameDetails = mapper.writeValueAsString(tournament);
		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return serializedGameDetails;
	};

	@Override
	protected void clearHoldState() {
		// On a bank, the held dice's points join rollScore, which is recorded, saved and logged
		// before the selections are cleared and the dice locked.
		rollScore += selectedScore;
		recordRoundScore();
		saveRollState();
		appendRollDetail();
		// A null dieSelections marks the next roll as the first of a new turn for resetRoundDice.
		dieSelections = null;
		disableAllDice();
		try {
			if (app.soundOn) {
				cashSound.start();
			}
		} catch (Exception ex) {

		}
		// The holding label is spoken through a runnable posted after 50 ms.
		tournamentLabel = resources.getString(R.string.holding) + rollScore;
		handler.postDelayed(speakLabelRunnable, 50);
		// A banked total of 3000 or more awards one bonus roll and shows fireworks after 500 ms.
		if (rollScore >= 3000) {
			game.numBonusRollAwarded = 1;
			handler.postDelayed(fireworkRunnable, 500);
		}
	}

	@Override
	protected void resetRoundDice() {
		// A null dieSelections means the first roll after a start or a bank; in a bonus game the
		// bonus-roll layout is moved down to the container's height. On later rolls the previous
		// roll's selections are logged first.
		if (dieSelections == null) {
			// on bonus turns, first roll always hides button
			if (game.bonusGame) {
				useBonusRollLayout.animate().setDuration(1);
				int containerHeight = mainContainer.getHeight();
				useBonusRollLayout.animate().y(containerHeight);
			}
		} else {
			appendRollDetail();
		}
		dieSelections = new String[6];
		// The held points must be added before updateDiceButtons runs, because it zeroes
		// selectedScore.
		rollScore += selectedScore;
		rollUnheldDice();
		// updateDiceButtons must run before canBankSelection, because that check reads which dice
		// are enabled.
		updateDiceButtons();
		canBank = canBankSelection();
		// With no scoring dice in a normal game, the round score is zeroed and the round reset
		// starts. With a bonus roll active, the score is zeroed but the round is not reset here.
		if (canBank && !game.bonusGame) {
			rollScore = 0;
			game.localPlay = true;
			resetRoundState();
		} else if (canBank && bonusRollActive) {
			rollScore = 0;
			game.localPlay = true;
		}
		// Stored so that resetDice can restore the running score later.
		game.myLastRoundScore = rollScore;
		animateDiceReveal(canBank);
		computePossibleMoves();
		// Moves are logged only when at least one exists, through showMovesTask after 675 ms.
		if (possibleMoves.size() > 0) {
			handler.postDelayed(showMovesTask, 675 /* roll time */
			);
		}
	}

	@Override
	protected void showOpenSpots() {
	}

	@Override
	protected void showScoreExplanation(View view) {
	}

	@Override
	protected void resetBonusState() {
		// Leaves only rolling available and hides the dice along with their holds.
		rollButton.setEnabled(true);
		holdButton.setEnabled(false);
		hideDice();
	}

	@Override
	protected void toggleDie(int dieNumber) {
		// A tap flips the die's held state, stores or clears its value in dieSelections at index
		// dieNumber - 1, updates its highlight and description, and sets the label that is spoken
		// after 50 ms. dieSelections must already be allocated.
		if (app.soundOn) {
			try {
				clickSound.start();
			} catch (Exception e) {

			}
		}
		switch (dieNumber) {
		case 1:
			if (!die1Held) {
				dieSelections[0] = String.valueOf(die1Value);
				highlight1.setVisibility(View.VISIBLE);
				die1Held = true;
				tournamentLabel = resources.getString(R.string.vo_selected);
				die1View.setContentDescription(String.valueOf(die1Value
						+ resources.getString(R.string.vo_selected)));
			} else {
				dieSelections[0] = null;
				highlight1.setVisibility(View.INVISIBLE);
				die1Held = false;
				tournamentLabel = resources.getString(R.string.vo_not_selected);
				die1View.setContentDescription(String.valueOf(die1Value));
			}
			break;
		case 2:
			if (!die2Held) {
				dieSelections[1] = String.valueOf(die2Value);
				highlight2.setVisibility(View.VISIBLE);
				die2Held = true;
				tournamentLabel = resources.getString(R.string.vo_selected);
				die2View.setContentDescription(String.valueOf(die2Value
						+ resources.getString(R.string.vo_selected)));
			} else {
				dieSelections[1] = null;
				highlight2.setVisibility(View.INVISIBLE);
				die2Held = false;
				tournamentLabel = resources.getString(R.string.vo_not_selected);
				die2View.setContentDescription(String.valueOf(die2Value));
			}
			break;
		case 3:
			if (!die3Held) {
				dieSelections[2] = String.valueOf(die3Value);
				highlight3.setVisibility(View.VISIBLE);
				die3Held = true;
				tournamentLabel = resources.getString(R.string.vo_selected);
				die3View.setContentDescription(String.valueOf(die3Value
						+ resources.getString(R.string.vo_selected)));
			} else {
				dieSelections[2] = null;
				highlight3.setVisibility(View.INVISIBLE);
				die3Held = false;
				tournamentLabel = resources.getString(R.string.vo_not_selected);
				die3View.setContentDescription(String.valueOf(die3Value));
			}
			break;
		case 4:
			if (!die4Held) {
				dieSelections[3] = String.valueOf(die4Value);
				highlight4.setVisibility(View.VISIBLE);
				die4Held = true;
				tournamentLabel = resources.getString(R.string.vo_selected);
				die4View.setContentDescription(String.valueOf(die4Value
						+ resources.getString(R.string.vo_selected)));
			} else {
				dieSelections[3] = null;
				highlight4.setVisibility(View.INVISIBLE);
				die4Held = false;
				tournamentLabel = resources.getString(R.string.vo_not_selected);
				die4View.setContentDescription(String.valueOf(die4Value));
			}
			break;
		case 5:
			if (!die5Held) {
				dieSelections[4] = String.valueOf(die5Value);
				highlight5.setVisibility(View.VISIBLE);
				die5Held = true;
				tournamentLabel = resources.getString(R.string.vo_selected);
				die5View.setContentDescription(String.valueOf(die5Value
						+ resources.getString(R.string.vo_selected)));
			} else {
				dieSelections[4] = null;
				highlight5.setVisibility(View.INVISIBLE);
				die5Held = false;
				tournamentLabel = resources.getString(R.string.vo_not_selected);
				die5View.setContentDescription(String.valueOf(die5Value));
			}
			break;
		case 6:
			if (!die6Held) {
				dieSelections[5] = String.valueOf(die6Value);
				highlight6.setVisibility(View.VISIBLE);
				die6Held = true;
				tournamentLabel = resources.getString(R.string.vo_selected);
				die6View.setContentDescription(String.valueOf(die6Value
						+ resources.getString(R.string.vo_selected)));
			} else {
				dieSelections[5] = null;
				highlight6.setVisibility(View.INVISIBLE);
				die6Held = false;
				tournamentLabel = resources.getString(R.string.vo_not_selected);
				die6View.setContentDescription(String.valueOf(die6Value));
			}
			break;
		}
		handler.postDelayed(speakLabelRunnable, 50);
		// After the toggle the held dice are rescored and checked. An invalid hand disables
		// rolling; the button reads "roll" when nothing is held and shows the invalid-hand text
		// otherwise. A valid hand with all six dice held reads "roll again".
		selectedScore = scoreSelectedDice();
		if (!canRollAgain()) {
			if (!die1Held && !die2Held && !die3Held && !die4Held && !die5Held
					&& !die6Held) {
				rollButton.setText(resources.getString(R.string.roll));
			} else {
				rollButton
						.setText(resources.getString(R.string.invalid_hand));
			}
			disableRollButtons();
		} else {
			if (die1Held && die2Held && die3Held && die4Held && die5Held
					&& die6Held) {
				rollButton.setText(resources
						.getString(R.string.roll_again));
			} else {
				rollButton.setText(resources.getString(R.string.roll));
			}
			enableRollButtons();
		}
		// The bank amount is the turn total plus the current selection: 300 so far with a held 1
		// and 5 shows 450.
		showBankScore(selectedScore + rollScore);
		bonusLabel = resources.getString(R.string.bank_score_is)
				+ (selectedScore + rollScore);
		handler.postDelayed(speakBonusLabelRunnable, 100);
	}

	/**
	 * Posted from resetRoundDice so that the moves are logged after the reveal delay.
	 */
	final Runnable showMovesTask = new Runnable() {

		@Override
		public void run() {
			logPossibleMoves();
		}
	};

	@Override
	protected void clearRound() {
		// Ends the round: the splat is hidden if the last roll scored nothing, the score is
		// recorded and the list refreshed, rolling is disabled, and the finished dialog opens.
		if (canBank) {
			updateSplatView(View.INVISIBLE);
		}
		recordRoundScore();
		refreshRoundList();
		rollButton.setEnabled(false);
		setFinishedState(View.GONE);
		showEntryFinishedDialog();
	}

	@Override
	protected void resetTurn() {
		// Prepares the next turn: resets the bank label, hides the splat after a no-score roll,
		// refreshes the list, and clears all holds and the selection score.
		showBankLabel();
		if (canBank) {
			updateSplatView(View.INVISIBLE);
		}
		refreshRoundList();
		resetSelections();
		selectedScore = 0;
	}

	/**
	 * Returns true only when the enabled dice hold no scoring combination: no 1 or 5, no three of
	 * a kind, and with six dice no three pairs or straight. Example: 2,3,4,4,6,6 returns true,
	 * while 2,2,3,3,4,4 returns false as three pairs. With no enabled dice it returns true.
	 */
	public boolean canBankSelection() {
		boolean canBank = true;
		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;
		List<Integer> allDice = new ArrayList<Integer>();

		if (die1View.isEnabled()) {
			allDice.add(die1Value);
		}
		if (die2View.isEnabled()) {
			allDice.add(die2Value);
		}
		if (die3View.isEnabled()) {
			allDice.add(die3Value);
		}
		if (die4View.isEnabled()) {
			allDice.add(die4Value);
		}
		if (die5View.isEnabled()) {
			allDice.add(die5Value);
		}
		if (die6View.isEnabled()) {
			allDice.add(die6Value);
		}
		for (int curNumber : allDice) {
			switch (curNumber) {
			case 1:
				ones++;
				break;
			case 2:
				twos++;
				break;
			case 3:
				threes++;
				break;
			case 4:
				fours++;
				break;
			case 5:
				fives++;
				break;
			case 6:
				sixes++;
				break;
			}
		}
		if (ones >= 1 || fives >= 1 || twos >= 3 || threes >= 3 || fours >= 3
				|| sixes >= 3) {
			canBank = false;
		}
		if (allDice.size() == 6) {
			int oddCount = 0;
			if (ones == 2) {
				oddCount++;
			}
			if (twos == 2) {
				oddCount++;
			}
			if (threes == 2) {
				oddCount++;
			}
			if (fours == 2) {
				oddCount++;
			}
			if (fives == 2) {
				oddCount++;
			}
			if (sixes == 2) {
				oddCount++;
			}
			if (oddCount == 3) {
				canBank = false;
			}
			if (ones == 1 && twos == 1 && threes == 1 && fours == 1
					&& fives == 1 && sixes == 1) {
				canBank = false;
			}
		}
		return canBank;
	}

	/**
	 * Checks the held dice of the latest roll. It returns false when nothing is held, when any 2,
	 * 3, 4 or 6 is held only once or twice, or when nothing held scores. Held 1 and 5 is valid;
	 * held 1 and 4 is invalid. Six held dice that form three pairs or a straight are valid, even
	 * though pairs fail the first test.
	 */
	public boolean canRollAgain() {
		boolean canRollAgain = true;
		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;
		List<Integer> allDice = new ArrayList<Integer>();

		if (die1View.isEnabled() && die1Held) {
			allDice.add(die1Value);
		}
		if (die2View.isEnabled() && die2Held) {
			allDice.add(die2Value);
		}
		if (die3View.isEnabled() && die3Held) {
			allDice.add(die3Value);
		}
		if (die4View.isEnabled() && die4Held) {
			allDice.add(die4Value);
		}
		if (die5View.isEnabled() && die5Held) {
			allDice.add(die5Value);
		}
		if (die6View.isEnabled() && die6Held) {
			allDice.add(die6Value);
		}
		for (int curNumber : allDice) {
			switch (curNumber) {
			case 1:
				ones++;
				break;
			case 2:
				twos++;
				break;
			case 3:
				threes++;
				break;
			case 4:
				fours++;
				break;
			case 5:
				fives++;
				break;
			case 6:
				sixes++;
				break;
			}
		}
		// a held non-scoring die, no held dice, or no scoring dice make the hand invalid
		if (twos == 1 || twos == 2 || threes == 1 || threes == 2 || fours == 1
				|| fours == 2 || sixes == 1 || sixes == 2 || ones == 0
				&& twos == 0 && threes == 0 && fours == 0 && fives == 0
				&& sixes == 0 || !(ones >= 1 || fives >= 1 || twos >= 3
				|| threes >= 3 || fours >= 3 || sixes >= 3)) {
			// && binds tighter than ||, so the chain of zero-count checks forms a single term that
			// is true only when no die is held.
			canRollAgain = false;
		}
		if (allDice.size() == 6) {
			int oddCount = 0;
			if (ones == 2) {
				oddCount++;
			}
			if (twos == 2) {
				oddCount++;
			}
			if (threes == 2) {
				oddCount++;
			}
			if (fours == 2) {
				oddCount++;
			}
			if (fives == 2) {
				oddCount++;
			}
			if (sixes == 2) {
				oddCount++;
			}
			if (oddCount == 3) {
				canRollAgain = true;
			}
			if (ones == 1 && twos == 1 && threes == 1 && fours == 1
					&& fives == 1 && sixes == 1) {
				canRollAgain = true;
			}
		}
		return canRollAgain;
	}

	@Override
	protected void updateDisplay() {
		// A refresh is posted after 500 ms. When the latest roll had no scoring dice, rolling
		// stops. A bonus game with no active bonus roll and some gold left offers the bonus roll;
		// otherwise the round is recorded as zero and reset.
		handler.postDelayed(refreshRunnable, 500);
		if (canBank) {
			disableRollButtons();
			if (game.bonusGame && !bonusRollActive && app.gold > 0) {
				showBonusRollPrompt();
			} else {
				rollScore = 0;
				recordRoundScore();
				game.myLastRoundScore = 0;
				resetRoundState();
			}
		}
	}

	@Override
	protected void refreshBoard() {
		// do nothing
	}

	@Override
	protected void showPossibleMoves() {
		// Lists the current roll's moves one per line, or shows the no-moves text when the list is
		// empty.
		computePossibleMoves();
		movesText = TextUtils.join("\n", possibleMoves);
		if (possibleMoves.isEmpty()) {
			movesText = resources.getString(R.string.vo_no_possible_moves);
		}
		showPossibleMovesDialog(movesText);
	}

	@Override
	protected void setFinishedState(int visibility) {
		// do nothing
	}

	/**
	 * Applies the same test as canBankSelection to the saved rollState, where the unheld saved
	 * dice stand for the latest roll. resetDice uses it before the views are restored.
	 */
	public boolean isFarkleRoll() {
		boolean isFarkleRoll = true;
		int ones = 0;
		int twos = 0;
		int threes = 0;
		int fours = 0;
		int fives = 0;
		int sixes = 0;
		List<Integer> allDice = new ArrayList<Integer>();

		if (!rollState.isHoldDice1()) {
			allDice.add(rollState.getDice1());
		}
		if (!rollState.isHoldDice2()) {
			allDice.add(rollState.getDice2());
		}
		if (!rollState.isHoldDice3()) {
			allDice.add(rollState.getDice3());
		}
		if (!rollState.isHoldDice4()) {
			allDice.add(rollState.getDice4());
		}
		if (!rollState.isHoldDice5()) {
			allDice.add(rollState.getDice5());
		}
		if (!rollState.isHoldDice6()) {
			allDice.add(rollState.getDice6());
		}
		for (int curNumber : allDice) {
			switch (curNumber) {
			case 1:
				ones++;
				break;
			case 2:
				twos++;
				break;
			case 3:
				threes++;
				break;
			case 4:
				fours++;
				break;
			case 5:
				fives++;
				break;
			case 6:
				sixes++;
				break;
			}
		}
		if (ones >= 1 || fives >= 1 || twos >= 3 || threes >= 3 || fours >= 3
				|| sixes >= 3) {
			isFarkleRoll = false;
		}
		if (allDice.size() == 6) {
			int oddCount = 0;
			if (ones == 2) {
				oddCount++;
			}
			if (twos == 2) {
				oddCount++;
			}
			if (threes == 2) {
				oddCount++;
			}
			if (fours == 2) {
				oddCount++;
			}
			if (fives == 2) {
				oddCount++;
			}
			if (sixes == 2) {
				oddCount++;
			}
			if (oddCount == 3) {
				isFarkleRoll = false;
			}
			if (ones == 1 && twos == 1 && threes == 1 && fours == 1
					&& fives == 1 && sixes == 1) {
				isFarkleRoll = false;
			}
		}
		return isFarkleRoll;
	}



	@Override
	protected void finishRoll() {
		// Sets roundCount to the number of stored rounds, one less than the in-progress count set
		// by loadTournamentState; tournament.getRounds() must not be null here.
		String[] roundArray = tournament.getRounds().split(",");
		game.roundCount = roundArray.length;
	}
	
	
}
