/*
 * Shows a grid of computer opponents and starts a game against the one the user taps. onCreate
 * computes the locked flag from the application object, then setupCharacterButtons sets fonts and,
 * for each gated character, either attaches a click listener or greys the tile out with a lock and
 * a threshold message. A tap goes to onClick, which builds a User through setUser and starts
 * SelectGameKindActivity with request code 3. onActivityResult passes an OK result for that
 * request back to this screen's caller and closes the picker.
 */
package com.zalvito.fenrevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.User;

import java.util.Date;

public class PickComputerPlayerActivity extends DataDroidNoTitleActivity implements
		View.OnClickListener {

    /**
     * Shared application object, read for the font, the lock inputs and the unlock counter;
     * assigned in onCreate before setupCharacterButtons uses it.
     */
    private FenreVoApplication app;

	private View arnoldButton;
	private View blackWidowButton;
	private View bonesButton;
	private View chillJillButton;
	private View clownButton;

	private View diceDivaButton;
	private View dicePlayaButton;
	private View gretchenButton;

	private View hillaryButton;
	private View hoffButton;

	// when true, every character is selectable regardless of level
	boolean locked = false;

	/**
	 * Opponent chosen by the latest tap; setUser replaces it on every pick, and
	 * launchSelectGameKind sends whatever it holds.
	 */
	private User user;

	private View trumpButton;

	/**
	 * Request code 3 is the one launchSelectGameKind uses, so only a successful return from the
	 * game-kind screen closes this picker; a cancel or any other result leaves the grid open for
	 * another pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 3) {
				// Forwarding RESULT_OK lets the screen that opened this picker see that a game was
				// set up, not just that the picker closed.
				setResult(Activity.RESULT_OK);
				finish();
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Only tiles that got a listener in setupCharacterButtons reach this switch, so tapping a
		// greyed-out character does nothing.
		switch (v.getId()) {

		// Each case sets the opponent first and then launches, because launchSelectGameKind reads
		// the user field that setUser fills.
		case R.id.arnold_button:
			setUser(15, "Arnold", "at");
			launchSelectGameKind();
			break;

		case R.id.blackwidow_button:
			setUser(8, "Black Widow","us");
			launchSelectGameKind();
			break;

		case R.id.bones_button:
			setUser(1, "Bones Jones", "it");
			launchSelectGameKind();
			break;

		case R.id.chill_jill_button:
			setUser(4, "Chill Jill", "jm");
			launchSelectGameKind();
			break;

		case R.id.clown_button:
			setUser(9, "Pennywise", "fr");
			launchSelectGameKind();
			break;

		case R.id.dice_diva_button:
			setUser(2, "Dice Diva", "us");
			launchSelectGameKind();
			break;

		case R.id.dice_playa_button:
			setUser(3, "Dice Playa", "jp");
			launchSelectGameKind();
			break;

		case R.id.gretchen_button:
			setUser(7, "Gretchen", "de");
			launchSelectGameKind();
			break;

		case R.id.hillary_button:
			setUser(6, "Hillary", "us");
			launchSelectGameKind();
			break;

		case R.id.hoff_button:
			setUser(11, "Hoff", "de");
			launchSelectGameKind();
			break;

		case R.id.trump_button:
			setUser(5, "Trump", "us");
			launchSelectGameKind();
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added, so this
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (FenreVoApplication) getApplication();
        Date now = new Date();
        // The flag has to be set before setupCharacterButtons runs, since every gated tile tests
        // it; it becomes true if the stored lastAdTime is later than the current clock time or
        // musicOn is set.
        if(app.lastAdTime > now.getTime() || app.musicOn){
            locked = true;
		}
		super.onCreate(savedInstanceState);

		// The layout must be inflated before setupCharacterButtons, whose findViewById calls would
		// otherwise return null.
		setContentView(R.layout.activity_pick_computer_player);
		setupCharacterButtons();
	}

	private void launchSelectGameKind() {
		Intent intent = new Intent(this, SelectGameKindActivity.class);
		// The opponent travels as an intent extra, so User has to be a type that putExtra accepts.
		intent.putExtra("gameType", 2);
		intent.putExtra("user", user);
		// The request code here must match the check in onActivityResult, or a finished game setup
		// would no longer close this screen.
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.move_in, R.anim.move_out);
	}

	/**
	 * Trump, Hillary and Dice Playa always get a listener; the other eight are gated on
	 * notificationFlags against thresholds of 3, 4, 5, 8, 12, 16, 20 and 25. For example, with
	 * notificationFlags at 5 and locked false, Hoff, Chill Jill and Arnold are open because 5 is
	 * not below 3, 4 or 5, while Bones Jones (5 < 8) and every later tile stay greyed out.
	 */
	private void setupCharacterButtons() {

		TextView title = (TextView) findViewById(R.id.pick_computer_player);
		title.setTypeface(app.fontGrobold);

        TextView trump = (TextView) findViewById(R.id.trump);
        trump.setTypeface(app.fontGrobold);
        trumpButton = findViewById(R.id.trump_button);
        trumpButton.setOnClickListener(this);

        TextView hillary = (TextView) findViewById(R.id.hillary);
        hillary.setTypeface(app.fontGrobold);
        hillaryButton = findViewById(R.id.hillary_button);
        hillaryButton.setOnClickListener(this);

		TextView dicePlaya = (TextView) findViewById(R.id.dice_playa);
		dicePlaya.setTypeface(app.fontGrobold);
		dicePlayaButton = findViewById(R.id.dice_playa_button);
		dicePlayaButton.setOnClickListener(this);

		TextView hoffCaption = (TextView) findViewById(R.id.hoff);
		hoffCaption.setTypeface(app.fontGrobold);
		hoffButton = findViewById(R.id.hoff_button);
		// A gated tile needs both conditions: the counter below the threshold and locked false.
		// When locked is true, every tile takes the else branch and gets a listener.
		if (app.notificationFlags < 3 && !locked) {
			hoffButton.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
            TextView nextStep = (TextView) findViewById(R.id.hoff_next_step);
            // The gated tile swaps its next-step text for the lock icon, and its quote text is
            // replaced by the unlocked_at_level string with the threshold filled in.
            nextStep.setVisibility(View.GONE);
			View lockView = findViewById(R.id.hoff_lock);
			lockView.setVisibility(View.VISIBLE);
            TextView quote = (TextView) findViewById(R.id.hoff_quote);
            quote.setText(String.format(getResources().getString(
					R.string.unlocked_at_level), 3));
		} else {
			// Attaching the listener is the only thing that makes a tile selectable; a tile
			// without it still shows but cannot be picked.
			hoffButton.setOnClickListener(this);
		}

		TextView chill_jill_caption = (TextView) findViewById(R.id.chill_jill);
		chill_jill_caption.setTypeface(app.fontGrobold);
		chillJillButton = findViewById(R.id.chill_jill_button);
		if (app.notificationFlags < 4 && !locked) {
			chillJillButton.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
            TextView nextStep = (TextView) findViewById(R.id.chilljill_next_step);
            nextStep.setVisibility(View.GONE);
			View lockView = findViewById(R.id.chill_jill_lock);
			lockView.setVisibility(View.VISIBLE);
            TextView quote = (TextView) findViewById(R.id.chill_jill_quote);
            quote.setText(String.format(getResources().getString(
					R.string.unlocked_at_level), 4));
		} else {
			chillJillButton.setOnClickListener(this);
		}

		TextView arnoldCaption = (TextView) findViewById(R.id.arnold);
		arnoldCaption.setTypeface(app.fontGrobold);
		arnoldButton = findViewById(R.id.arnold_button);
		if (app.notificationFlags < 5 && !locked) {
			arnoldButton.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
            TextView nextStep = (TextView) findViewById(R.id.arnold_next_step);
            nextStep.setVisibility(View.GONE);
			View lockView = findViewById(R.id.arnold_lock);
			lockView.setVisibility(View.VISIBLE);
            TextView quote = (TextView) findViewById(R.id.arnold_quote);
            quote.setText(String.format(getResources().getString(
					R.string.unlocked_at_level), 5));
		} else {
			arnoldButton.setOnClickListener(this);
		}

		TextView bonesJonesCaption = (TextView) findViewById(R.id.bones_jones);
		bonesJonesCaption.setTypeface(app.fontGrobold);
		bonesButton = findViewById(R.id.bones_button);
		// The threshold checked here and the number written into the message below must change
		// together, or the tile would show a value that differs from the one that actually opens
		// it.
		if (app.notificationFlags < 8 && !locked) {
			bonesButton.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
            TextView nextStep = (TextView) findViewById(R.id.bones_next_step);
            nextStep.setVisibility(View.GONE);
			View lockView = findViewById(R.id.bones_lock);
			lockView.setVisibility(View.VISIBLE);
            // Bones Jones and Dice Diva write the threshold into their description views, while
            // the other gated tiles use a separate quote view.
            TextView quote = (TextView) findViewById(R.id.bones_jones_desc);
            quote.setText(String.format(getResources().getString(
					R.string.unlocked_at_level), 8));
		} else {
			bonesButton.setOnClickListener(this);
		}

		TextView divaCaption = (TextView) findViewById(R.id.dice_diva);
		divaCaption.setTypeface(app.fontGrobold);
		diceDivaButton = findViewById(R.id.dice_diva_button);
		if (app.notificationFlags < 12 && !locked) {
			diceDivaButton.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
            TextView nextStep = (TextView) findViewById(R.id.diva_next_step);
            nextStep.setVisibility(View.GONE);
			View lockView = findViewById(R.id.diva_lock);
			lockView.setVisibility(View.VISIBLE);
            TextView quote = (TextView) findViewById(R.id.dice_diva_desc);
            quote.setText(String.format(getResources().getString(
					R.string.unlocked_at_level), 12));
		} else {
			diceDivaButton.setOnClickListener(this);
		}

		TextView gretchenCaption = (TextView) findViewById(R.id.gretchen);
		gretchenCaption.setTypeface(app.fontGrobold);
		gretchenButton = findViewById(R.id.gretchen_button);
		if (app.notificationFlags < 16 && !locked) {
			gretchenButton.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
            TextView nextStep = (TextView) findViewById(R.id.gretchen_next_step);
            nextStep.setVisibility(View.GONE);
			View lockView = findViewById(R.id.gretchen_lock);
			lockView.setVisibility(View.VISIBLE);
            TextView quote = (TextView) findViewById(R.id.gretchen_quote);
            quote.setText(String.format(getResources().getString(
					R.string.unlocked_at_level), 16));
		} else {
			gretchenButton.setOnClickListener(this);
		}

		TextView blackWidowCaption = (TextView) findViewById(R.id.blackwidow);
		blackWidowCaption.setTypeface(app.fontGrobold);
		blackWidowButton = findViewById(R.id.blackwidow_button);
		if (app.notificationFlags < 20 && !locked) {
			blackWidowButton.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
            TextView nextStep = (TextView) findViewById(R.id.blackwidow_next_step);
            nextStep.setVisibility(View.GONE);
			View lockView = findViewById(R.id.blackwidow_lock);
			lockView.setVisibility(View.VISIBLE);
            TextView quote = (TextView) findViewById(R.id.blackwidow_quote);
            quote.setText(String.format(getResources().getString(
					R.string.unlocked_at_level), 20));
		} else {
			blackWidowButton.setOnClickListener(this);
		}

		TextView clownCaption = (TextView) findViewById(R.id.clown);
		clownCaption.setTypeface(app.fontGrobold);
		clownButton = findViewById(R.id.clown_button);
		if (app.notificationFlags < 25 && !locked) {
			clownButton.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
            TextView nextStep = (TextView) findViewById(R.id.clown_next_step);
            nextStep.setVisibility(View.GONE);
			View lockView = findViewById(R.id.clown_lock);
			lockView.setVisibility(View.VISIBLE);
            TextView quote = (TextView) findViewById(R.id.clown_quote);
            quote.setText(String.format(getResources().getString(
					R.string.unlocked_at_level), 25));
		} else {
			clownButton.setOnClickListener(this);
		}

	}

	/**
	 * Builds a fresh User holding only an ID, a display name and a country code; the other fields
	 * keep whatever defaults User gives them.
	 */
	private void setUser(int id, String name, String country) {
		user = new User();
		user.userID = id;
		user.username = name;
        user.country = country;
	}
}
