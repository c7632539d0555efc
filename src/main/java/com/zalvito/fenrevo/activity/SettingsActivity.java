/*
 * Lets the player edit account fields, pick a profile image, turn a set of boolean game options on
 * and off, and choose the dice face style from a dialog. Each switch writes straight into a field
 * of the shared FenreVoApplication and commits the same value to the default SharedPreferences.
 * The dice choice is stored as the integer "default_dice" and mirrored into app.diceName. Account
 * edits and image uploads are sent as DataDroid requests and tracked in pendingRequests; the
 * request callbacks dismiss the one shared progress dialog and update app only for requests this
 * screen started. onCreate must build the image picker builder before initViews, which turns that
 * builder into a dialog.
 */
package com.zalvito.fenrevo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvito.fenrevo.ChatFirebaseHelper;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.UserSettings;
import com.zalvito.fenrevo.widget.MySwitch;
import requests.GameRequests;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A single instance handles every click, every switch change and every request callback, including
 * those from the dialogs it builds, and tells them apart by view id or request type.
 */
public class SettingsActivity extends DataDroidActivity implements OnClickListener,RequestManager.RequestListener,OnCheckedChangeListener{
	private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Shared application object. Its public fields seed the switches and text fields at start, and
     * this screen overwrites them on each change or confirmed save.
     */
    FenreVoApplication app;
    Resources resources;
    Button saveButton;
    EditText usernameField,emailField,passwordField,confirmPasswordField;
    /**
     * Copied from the fields when Save is pressed and read again in onRequestFinished once the
     * server confirms. A second save before the first reply overwrites them, so the confirmation
     * then applies the newer values.
     */
    String usernameValue,emailValue,passwordValue;
    /**
     * Request payload created once in onCreate. saveUserSettings sets only the fields that changed
     * and never clears them, so a value set in an earlier save stays in later requests from the
     * same screen.
     */
    UserSettings userSettings;
    ImageView userImageButton;
    DisplayImageOptions displayImageOptions;
    /**
     * Created from imagePickerBuilder in initViews and shown when the user image is tapped.
     */
    AlertDialog imagePickerDialog;
    AlertDialog.Builder imagePickerBuilder;
    /**
     * Shared by the settings save and the image upload. Every result callback except the
     * custom-error one dismisses it, whichever request finished.
     */
    ProgressDialog progressDialog;
    ImageView soundInfoButton,farkleSplatInfoButton,pigSquealInfoButton,bonusGamesInfoButton,tweetLoserInfoButton;
    ImageView talkbackInfoButton,videoPromptInfoButton,voHintsInfoButton,voDiceInfoButton;
    ImageView autoAdvanceInfoButton,kidModeInfoButton;
    MySwitch soundSwitch,notificationSoundSwitch,farkleSplatSwitch,pigSquealSwitch;
    MySwitch bonusGamesSwitch,tweetLoserSwitch,videoPromptSwitch,talkbackSwitch;
    MySwitch voHintsSwitch,voDiceSwitch,autoAdvanceSwitch,kidModeSwitch,celebrationAnimationSwitch;
    ImageView diceButton,blocklistButton;
	/**
	 * Default shared preferences. They are assigned at the top of initViews because
	 * setDefaultDice, called at the end of initViews, writes through them.
	 */
	SharedPreferences prefs;
	/**
	 * Rebuilt on every press of the dice button, so the dice buttons and labels below are re-bound
	 * to the newest dialog's views each time.
	 */
	Dialog customDiceDialog;
	/**
	 * Replaced on each showInfoDialog call. The info_dismiss_button branch in onClick dismisses
	 * whichever dialog was created last.
	 */
	private Dialog infoDialog;
	Button diceWhiteNumberButton,diceRedNumberButton,diceBlackNumberButton;
	Button woodDiceButton,marbleDiceButton,silverDiceButton,goldDiceButton;
	Button rubyDiceButton,emeraldDiceButton,blueDiceButton,diamondDiceButton;
	Button heartsDiceButton,peaceDiceButton,bunnyDiceButton,skullDiceButton;
	Button catDiceButton,dogDiceButton,beerDiceButton,wineDiceButton;
	Button clownDiceButton,whiteWidowDiceButton,redDragonDiceButton;
	Button blackWidowDiceButton,blackDragonDiceButton;
	Button customDiceDefaultButton,customDiceDismissButton;
	TextView messageChooseDice;
	TextView labelLevel5,labelLevel10,labelLevel20,labelLevel35,labelLevel50,labelLevel75;
	TextView labelLevel100,labelLevel150,labelStorePeace,labelStoreBunny,labelStoreHeart;
	TextView labelStoreSkull,labelStoreCat,labelStoreDog,labelStoreBeer,labelStoreWine;
	TextView labelStoreClown,labelStoreWhiteWidow,labelStoreRedDragon,labelStoreBlackWidow;
	TextView labelStoreBlackDragon;
	private TextView infoMessage;
	private Button infoDismissButton;

    /**
     * The isFinishing check keeps a late request callback from inflating and showing a toast for a
     * screen that is already closing. The message is loaded from the given string resource and
     * shown centred, with the custom error layout as its view.
     */
    private void showErrorToast(int messageId){
        if( !isFinishing() ){
        	String errorString=getResources().getString(messageId);
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_error, (ViewGroup) findViewById(R.id.error_layout));
            TextView text = (TextView) layout.findViewById(R.id.error_text);
            text.setText(errorString);
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * Builds a new dialog on every call instead of reusing one, so the message text, button and
     * typeface are set fresh each time. The dismiss button routes back through this activity's
     * onClick.
     */
    private void showInfoDialog(String messageString){
        infoDialog=new Dialog(this);
        // A transparent window background leaves only the drawable of the inflated layout visible
        // around the message.
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.dialog_info_message);
        infoDismissButton=(Button)infoDialog.findViewById(R.id.info_dismiss_button);
        infoDismissButton.setOnClickListener(this);
        infoDismissButton.setTypeface(app.fontGrobold);
        infoMessage=(TextView)infoDialog.findViewById(R.id.info_message);
        infoMessage.setTypeface(app.fontGrobold);
        infoMessage.setText(messageString);
        infoDialog.show();
    }

    /**
     * Same steps as showErrorToast but without the isFinishing guard. It is only called from
     * onRequestFinished after a confirmed settings save.
     */
    private void showSuccessToast(int messageId) {
        String successString=getResources().getString(messageId);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_success, (ViewGroup) findViewById(R.id.success_layout));
        TextView text = (TextView) layout.findViewById(R.id.success_text);
        text.setText(successString);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Only prepares the builder here; initViews creates the dialog from it. The item index picks
     * the source: index 0 starts the camera with request code 2, and any other index opens a
     * content picker with request code 1. onActivityResult branches on those same two codes, so
     * they must stay in step.
     */
    private void showImageSourceDialog(){
        String items[] = {"Take from camera","Select from Gallery"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
        imagePickerBuilder = new AlertDialog.Builder(this);
        imagePickerBuilder.setTitle("Select Image");
        imagePickerBuilder.setAdapter( adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int item)
            {
                if(item==0)
                {
                    // With no output location given, a camera app returns a small bitmap in the
                    // "data" extra of the result, which is what case 2 of onActivityResult reads.
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(cameraIntent, 2);
                }else
                {
                    // The size, aspect, scale and return-data extras are only hints that a picker
                    // may ignore. Case 1 of onActivityResult does not read returned bitmap data;
                    // it decodes the image itself from data.getData().
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.putExtra("outputX", 200);
                    intent.putExtra("outputY", 200);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", true);
                    // The chooser wrapper lets the user pick which installed app supplies the
                    // image instead of falling back to a default handler.
                    startActivityForResult(Intent.createChooser(intent,"Complete action using"), 1);
                }
            }
        } );
    }

    /**
     * Must run after setContentView, after app, resources and displayImageOptions are assigned,
     * and after showImageSourceDialog, because it reads all of them. Text fields and switches are
     * seeded from app. Each switch gets setChecked before its listener is attached, so seeding the
     * start state does not reach onCheckedChanged or rewrite preferences.
     */
    private void initViews(){
	    prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userImageButton=(ImageView)findViewById(R.id.user_image_button);
        userImageButton.setOnClickListener(this);
	    // app.displayName is the image key for the loader. onActivityResult later evicts this same
	    // key from the disc and memory caches so that a newly uploaded image replaces the cached
	    // one.
	    imageLoader.displayImage(app.displayName,userImageButton, displayImageOptions);
        saveButton=(Button)findViewById(R.id.ButtonSave);
        saveButton.setTypeface(app.fontGrobold);
        saveButton.setOnClickListener(this);
        usernameField=(EditText)findViewById(R.id.username);
        usernameField.setText(app.username);
        emailField=(EditText)findViewById(R.id.email);
        emailField.setText(app.email);
        passwordField=(EditText)findViewById(R.id.password);
        confirmPasswordField=(EditText)findViewById(R.id.confirm_password);
        // Spinner-style dialog created once and reused for every request. The message comes from
        // resources, which is why onCreate assigns resources before calling this method.
        progressDialog=new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(resources.getString(R.string.updating));
        // imagePickerBuilder must already exist here; onCreate guarantees that by calling
        // showImageSourceDialog first.
        imagePickerDialog=imagePickerBuilder.create();
        // Each switch follows the same pattern: look up the view, seed it from its app field, then
        // attach this activity as the listener. onCheckedChanged maps the same view ids back to
        // those fields and to their preference keys.
        soundSwitch=(MySwitch)findViewById(R.id.sound_switch);
        soundSwitch.setChecked(app.soundOn);
        soundSwitch.setOnCheckedChangeListener(this);
        notificationSoundSwitch=(MySwitch)findViewById(R.id.notification_sound_switch);
        notificationSoundSwitch.setChecked(app.notificationSoundOn);
        notificationSoundSwitch.setOnCheckedChangeListener(this);
        autoAdvanceSwitch=(MySwitch)findViewById(R.id.auto_advance_switch);
        autoAdvanceSwitch.setChecked(app.autoAdvanceOn);
        autoAdvanceSwitch.setOnCheckedChangeListener(this);
        kidModeSwitch=(MySwitch)findViewById(R.id.kid_mode_switch);
        kidModeSwitch.setChecked(app.kidModeOn);
        kidModeSwitch.setOnCheckedChangeListener(this);
        talkbackSwitch=(MySwitch)findViewById(R.id.talkback_switch);
        talkbackSwitch.setChecked(app.talkBackOn);
        talkbackSwitch.setOnCheckedChangeListener(this);
        farkleSplatSwitch=(MySwitch)findViewById(R.id.farkle_splat_switch);
        farkleSplatSwitch.setChecked(app.farkleSplatOn);
        farkleSplatSwitch.setOnCheckedChangeListener(this);
        pigSquealSwitch=(MySwitch)findViewById(R.id.pig_squeal_switch);
        pigSquealSwitch.setChecked(app.pigSquealOn);
        pigSquealSwitch.setOnCheckedChangeListener(this);
        bonusGamesSwitch=(MySwitch)findViewById(R.id.bonus_games_switch);
        bonusGamesSwitch.setChecked(app.bonusGamesOn);
        bonusGamesSwitch.setOnCheckedChangeListener(this);
        tweetLoserSwitch=(MySwitch)findViewById(R.id.tweet_loser_switch);
        tweetLoserSwitch.setChecked(app.tweetLosersNameOn);
        tweetLoserSwitch.setOnCheckedChangeListener(this);
        videoPromptSwitch=(MySwitch)findViewById(R.id.video_prompt_switch);
        videoPromptSwitch.setChecked(app.goldVideoPromptOn);
        videoPromptSwitch.setOnCheckedChangeListener(this);
        voHintsSwitch=(MySwitch)findViewById(R.id.vo_hints_switch);
        voHintsSwitch.setChecked(app.voHintsOn);
        voHintsSwitch.setOnCheckedChangeListener(this);
        voDiceSwitch=(MySwitch)findViewById(R.id.vo_dice_switch);
        voDiceSwitch.setChecked(app.voDiceOn);
        voDiceSwitch.setOnCheckedChangeListener(this);
        celebrationAnimationSwitch=(MySwitch)findViewById(R.id.celebration_animation_switch);
        celebrationAnimationSwitch.setChecked(app.celebrationAnimationOn);
        celebrationAnimationSwitch.setOnCheckedChangeListener(this);
        // The dice button must be bound before setDefaultDice runs at the end of this method,
        // because that call sets its image.
        diceButton=(ImageView)findViewById(R.id.dice_button);
        diceButton.setOnClickListener(this);
        blocklistButton=(ImageView)findViewById(R.id.blocklist_button);
        blocklistButton.setOnClickListener(this);
        // Every info button calls showInfoDialog with its own string resource through onClick.
        soundInfoButton=(ImageView)findViewById(R.id.info_button_sound);
        soundInfoButton.setOnClickListener(this);
        farkleSplatInfoButton=(ImageView)findViewById(R.id.info_button_farkle_splat);
        farkleSplatInfoButton.setOnClickListener(this);
        pigSquealInfoButton=(ImageView)findViewById(R.id.info_button_pig_squeal);
        pigSquealInfoButton.setOnClickListener(this);
        bonusGamesInfoButton=(ImageView)findViewById(R.id.info_button_bonus_games);
        bonusGamesInfoButton.setOnClickListener(this);
        tweetLoserInfoButton=(ImageView)findViewById(R.id.info_button_tweet_loser);
        tweetLoserInfoButton.setOnClickListener(this);
        talkbackInfoButton=(ImageView)findViewById(R.id.info_button_talkback_vo);
        talkbackInfoButton.setOnClickListener(this);
        videoPromptInfoButton=(ImageView)findViewById(R.id.info_button_video_prompt);
        videoPromptInfoButton.setOnClickListener(this);
        voHintsInfoButton=(ImageView)findViewById(R.id.info_button_vo_hints);
        voHintsInfoButton.setOnClickListener(this);
        voDiceInfoButton=(ImageView)findViewById(R.id.info_button_vo_dice);
        voDiceInfoButton.setOnClickListener(this);
        autoAdvanceInfoButton=(ImageView)findViewById(R.id.info_button_auto_advance);
        autoAdvanceInfoButton.setOnClickListener(this);
        kidModeInfoButton=(ImageView)findViewById(R.id.info_button_kid_mode);
        kidModeInfoButton.setOnClickListener(this);
        // Restores the saved dice index, or 0 when none is stored. setDefaultDice also writes the
        // index back and commits, so opening the screen always performs one preference commit. A
        // stored value outside 1 to 24 is rewritten as 0.
        setDefaultDice(prefs.getInt("default_dice",0));
    }

    /**
     * Inflates a fresh dialog on each call, wires every dice button and label to it, and hides
     * every unlock label. The labels are then revealed and the buttons greyed or enabled only if
     * the condition below allows applyDiceUnlocks to run. Otherwise every dice button stays
     * enabled with no labels.
     */
    private void showCustomDiceDialog() {
        customDiceDialog=new Dialog(this);
        customDiceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDiceDialog.setContentView(R.layout.dialog_custom_dice);
        // The three plain-number buttons map to indices 22, 23 and 24 in onClick, after the 21
        // styled faces.
        diceWhiteNumberButton=(Button)customDiceDialog.findViewById(R.id.dice_white_number);
        diceWhiteNumberButton.setOnClickListener(this);
        diceRedNumberButton=(Button)customDiceDialog.findViewById(R.id.dice_red_number);
        diceRedNumberButton.setOnClickListener(this);
        diceBlackNumberButton=(Button)customDiceDialog.findViewById(R.id.dice_black_number);
        diceBlackNumberButton.setOnClickListener(this);
        woodDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_wood);
        woodDiceButton.setOnClickListener(this);
        marbleDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_marble);
        marbleDiceButton.setOnClickListener(this);
        silverDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_silver);
        silverDiceButton.setOnClickListener(this);
        goldDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_gold);
        goldDiceButton.setOnClickListener(this);
        rubyDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_ruby);
        rubyDiceButton.setOnClickListener(this);
        emeraldDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_emerald);
        emeraldDiceButton.setOnClickListener(this);
        blueDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_blue);
        blueDiceButton.setOnClickListener(this);
        diamondDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_diamond);
        diamondDiceButton.setOnClickListener(this);
        heartsDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_hearts);
        heartsDiceButton.setOnClickListener(this);
        peaceDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_peace);
        peaceDiceButton.setOnClickListener(this);
        bunnyDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_bunny);
        bunnyDiceButton.setOnClickListener(this);
        skullDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_skull);
        skullDiceButton.setOnClickListener(this);
        catDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_cat);
        catDiceButton.setOnClickListener(this);
        dogDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_dog);
        dogDiceButton.setOnClickListener(this);
        beerDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_beer);
        beerDiceButton.setOnClickListener(this);
        wineDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_wine);
        wineDiceButton.setOnClickListener(this);
        clownDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_clown);
        clownDiceButton.setOnClickListener(this);
        whiteWidowDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_whitewidow);
        whiteWidowDiceButton.setOnClickListener(this);
        redDragonDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_reddragon);
        redDragonDiceButton.setOnClickListener(this);
        blackWidowDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_blackwidow);
        blackWidowDiceButton.setOnClickListener(this);
        blackDragonDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_blackdragon);
        blackDragonDiceButton.setOnClickListener(this);
        blackWidowDiceButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_blackwidow);
        blackWidowDiceButton.setOnClickListener(this);
        // Text views in the dialog only get the shared Grobold typeface; their text comes from the
        // layout.
        messageChooseDice=(TextView)customDiceDialog.findViewById(R.id.message_choose_dice);
        messageChooseDice.setTypeface(app.fontGrobold);
        customDiceDismissButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_dismiss);
        customDiceDismissButton.setTypeface(app.fontGrobold);
        customDiceDismissButton.setOnClickListener(this);
        customDiceDefaultButton=(Button)customDiceDialog.findViewById(R.id.custom_dice_default);
        customDiceDefaultButton.setTypeface(app.fontGrobold);
        customDiceDefaultButton.setOnClickListener(this);
	    // Labels of both kinds, level and store, are bound here so applyDiceUnlocks can show or
	    // hide them against the matching button.
	    labelLevel5=(TextView)customDiceDialog.findViewById(R.id.label_level_5);
	    labelLevel5.setTypeface(app.fontGrobold);
	    labelLevel10=(TextView)customDiceDialog.findViewById(R.id.label_level_10);
	    labelLevel10.setTypeface(app.fontGrobold);
	    labelLevel20=(TextView)customDiceDialog.findViewById(R.id.label_level_20);
	    labelLevel20.setTypeface(app.fontGrobold);
	    labelLevel35=(TextView)customDiceDialog.findViewById(R.id.label_level_35);
	    labelLevel35.setTypeface(app.fontGrobold);
	    labelLevel50=(TextView)customDiceDialog.findViewById(R.id.label_level_50);
	    labelLevel50.setTypeface(app.fontGrobold);
	    labelLevel75=(TextView)customDiceDialog.findViewById(R.id.label_level_75);
	    labelLevel75.setTypeface(app.fontGrobold);
	    labelLevel100=(TextView)customDiceDialog.findViewById(R.id.label_level_100);
	    labelLevel100.setTypeface(app.fontGrobold);
	    labelLevel150=(TextView)customDiceDialog.findViewById(R.id.label_level_150);
	    labelLevel150.setTypeface(app.fontGrobold);
	    labelStorePeace=(TextView)customDiceDialog.findViewById(R.id.label_store_peace);
	    labelStorePeace.setTypeface(app.fontGrobold);
	    labelStoreHeart=(TextView)customDiceDialog.findViewById(R.id.label_store_heart);
	    labelStoreHeart.setTypeface(app.fontGrobold);
	    labelStoreBunny=(TextView)customDiceDialog.findViewById(R.id.label_store_bunny);
	    labelStoreBunny.setTypeface(app.fontGrobold);
	    labelStoreSkull=(TextView)customDiceDialog.findViewById(R.id.label_store_skull);
	    labelStoreSkull.setTypeface(app.fontGrobold);
	    labelStoreCat=(TextView)customDiceDialog.findViewById(R.id.label_store_cat);
	    labelStoreCat.setTypeface(app.fontGrobold);
	    labelStoreDog=(TextView)customDiceDialog.findViewById(R.id.label_store_dog);
	    labelStoreDog.setTypeface(app.fontGrobold);
	    labelStoreBeer=(TextView)customDiceDialog.findViewById(R.id.label_store_beer);
	    labelStoreBeer.setTypeface(app.fontGrobold);
	    labelStoreWine=(TextView)customDiceDialog.findViewById(R.id.label_store_wine);
	    labelStoreWine.setTypeface(app.fontGrobold);
	    labelStoreClown=(TextView)customDiceDialog.findViewById(R.id.label_store_clown);
	    labelStoreClown.setTypeface(app.fontGrobold);
	    labelStoreWhiteWidow=(TextView)customDiceDialog.findViewById(R.id.label_store_whitewidow);
	    labelStoreWhiteWidow.setTypeface(app.fontGrobold);
	    labelStoreRedDragon=(TextView)customDiceDialog.findViewById(R.id.label_store_reddragon);
	    labelStoreRedDragon.setTypeface(app.fontGrobold);
	    labelStoreBlackWidow=(TextView)customDiceDialog.findViewById(R.id.label_store_blackwidow);
	    labelStoreBlackWidow.setTypeface(app.fontGrobold);
	    labelStoreBlackDragon=(TextView)customDiceDialog.findViewById(R.id.label_store_blackdragon);
	    labelStoreBlackDragon.setTypeface(app.fontGrobold);
	    // Hiding every label with GONE first means a dialog where applyDiceUnlocks is skipped
	    // shows no labels at all and keeps no space for them.
	    labelLevel5.setVisibility(View.GONE);
	    labelLevel10.setVisibility(View.GONE);
	    labelLevel20.setVisibility(View.GONE);
	    labelLevel35.setVisibility(View.GONE);
	    labelLevel50.setVisibility(View.GONE);
	    labelLevel75.setVisibility(View.GONE);
	    labelLevel100.setVisibility(View.GONE);
	    labelLevel150.setVisibility(View.GONE);
	    labelStorePeace.setVisibility(View.GONE);
	    labelStoreBunny.setVisibility(View.GONE);
	    labelStoreHeart.setVisibility(View.GONE);
	    labelStoreSkull.setVisibility(View.GONE);
	    labelStoreCat.setVisibility(View.GONE);
	    labelStoreDog.setVisibility(View.GONE);
	    labelStoreBeer.setVisibility(View.GONE);
	    labelStoreWine.setVisibility(View.GONE);
	    labelStoreClown.setVisibility(View.GONE);
	    labelStoreWhiteWidow.setVisibility(View.GONE);
	    labelStoreRedDragon.setVisibility(View.GONE);
	    labelStoreBlackWidow.setVisibility(View.GONE);
	    labelStoreBlackDragon.setVisibility(View.GONE);
        // app.lastAdTime is compared with Date.getTime, which is milliseconds since the epoch.
        // Unlock rules apply only when that time is not later than now and app.musicOn is false.
        // For example, a lastAdTime one minute in the future skips applyDiceUnlocks and leaves
        // every dice selectable.
        Date currentDate=new Date();
        if(app.lastAdTime<=currentDate.getTime() && !(app.musicOn)){
	        applyDiceUnlocks();
        }
        customDiceDialog.show();
    }

    /**
     * Maps a dice index to three effects: the stored "default_dice" value, the face image on
     * diceButton, and the prefix written to app.diceName. For example, 13 stores 13, shows cat5_60
     * and sets "cat". Any index not listed, including negatives and values above 24, falls into
     * the default branch, which stores 0 and uses "big_".
     */
    private void setDefaultDice(int which){
	    Editor pEditor=prefs.edit();
	    switch(which){
		    // The default label appears first, but a switch still matches the numbered cases
		    // first, so default only runs for unlisted values.
		    default:
			    pEditor.putInt("default_dice",0);
			    // commit writes to disk synchronously on the UI thread, and its boolean result is
			    // ignored here.
			    pEditor.commit();
			    diceButton.setImageResource(R.drawable.big_5);
			    app.diceName="big_";
				break;
			case 1:
				pEditor.putInt("default_dice",1);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.wood5);
				app.diceName="wood";
				break;
			case 2:
				pEditor.putInt("default_dice",2);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.marble5);
				app.diceName="marble";
				break;
			case 3:
				pEditor.putInt("default_dice",3);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.silver5);
				app.diceName="silver";
				break;
			case 4:
				pEditor.putInt("default_dice",4);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.gold5);
				app.diceName="gold";
				break;
			case 5:
				pEditor.putInt("default_dice",5);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.ruby5);
				app.diceName="ruby";
				break;
			case 6:
				pEditor.putInt("default_dice",6);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.green5);
				app.diceName="green";
				break;
			case 7:
				pEditor.putInt("default_dice",7);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.blue5);
				app.diceName="blue";
				break;
			case 8:
				pEditor.putInt("default_dice",8);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.diamond5);
				app.diceName="diamond";
				break;
			case 9:
				pEditor.putInt("default_dice",9);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.peace5);
				app.diceName="peace";
				break;
			case 10:
				pEditor.putInt("default_dice",10);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.heart5);
				app.diceName="heart";
				break;
			case 11:
				pEditor.putInt("default_dice",11);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.bunny5);
				app.diceName="bunny";
				break;
			case 12:
				pEditor.putInt("default_dice",12);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.skull5);
				app.diceName="skull";
				break;
			case 13:
				pEditor.putInt("default_dice",13);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.cat5_60);
				app.diceName="cat";
				break;
			case 14:
				pEditor.putInt("default_dice",14);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.dog5_60);
				app.diceName="dog";
				break;
			case 15:
				pEditor.putInt("default_dice",15);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.beer5_60);
				app.diceName="beer";
				break;
			case 16:
				pEditor.putInt("default_dice",16);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.wine5_60);
				app.diceName="wine";
				break;
			case 17:
				pEditor.putInt("default_dice",17);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.clown5_60);
				app.diceName="clown";
				break;
			case 18:
				pEditor.putInt("default_dice",18);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.whitewidow5_60);
				app.diceName="whitewidow";
				break;
			case 19:
				pEditor.putInt("default_dice",19);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.reddragon5_60);
				app.diceName="reddragon";
				break;
			case 20:
				pEditor.putInt("default_dice",20);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.blackwidow5_60);
				app.diceName="blackwidow";
				break;
			case 21:
				pEditor.putInt("default_dice",21);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.blackdragon5_60);
				app.diceName="blackdragon";
				break;
			case 22:
				pEditor.putInt("default_dice",22);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.white5_60);
				app.diceName="white";
				break;
			case 23:
				pEditor.putInt("default_dice",23);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.red5_60);
				app.diceName="red";
				break;
			case 24:
				pEditor.putInt("default_dice",24);
				pEditor.commit();
				diceButton.setImageResource(R.drawable.black5_60);
				app.diceName="black";
				break;
	    }
    }
    
    /**
     * Makes every label visible, then decides each button in turn. A locked button gets its
     * background multiplied by grey and is disabled. An unlocked button has its filter cleared and
     * its label set INVISIBLE, which keeps the label's layout space. Unlocked buttons are never
     * re-enabled explicitly; they stay usable because showCustomDiceDialog inflates a new dialog,
     * whose buttons start enabled.
     */
    private void applyDiceUnlocks(){
	    labelLevel5.setVisibility(View.VISIBLE);
	    labelLevel10.setVisibility(View.VISIBLE);
	    labelLevel20.setVisibility(View.VISIBLE);
	    labelLevel35.setVisibility(View.VISIBLE);
	    labelLevel50.setVisibility(View.VISIBLE);
	    labelLevel75.setVisibility(View.VISIBLE);
	    labelLevel100.setVisibility(View.VISIBLE);
	    labelLevel150.setVisibility(View.VISIBLE);
	    labelStorePeace.setVisibility(View.VISIBLE);
	    labelStoreBunny.setVisibility(View.VISIBLE);
	    labelStoreHeart.setVisibility(View.VISIBLE);
	    labelStoreSkull.setVisibility(View.VISIBLE);
	    labelStoreCat.setVisibility(View.VISIBLE);
	    labelStoreDog.setVisibility(View.VISIBLE);
	    labelStoreBeer.setVisibility(View.VISIBLE);
	    labelStoreWine.setVisibility(View.VISIBLE);
	    labelStoreClown.setVisibility(View.VISIBLE);
	    labelStoreWhiteWidow.setVisibility(View.VISIBLE);
	    labelStoreRedDragon.setVisibility(View.VISIBLE);
	    labelStoreBlackWidow.setVisibility(View.VISIBLE);
	    labelStoreBlackDragon.setVisibility(View.VISIBLE);
	    // Bunny, hearts, peace and skull each unlock when their own app flag is true or
	    // app.hintsShown is true. Only when both are false is the button greyed and disabled.
	    if(!app.facebookLogin && !app.hintsShown){
		    bunnyDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    bunnyDiceButton.setEnabled(false);
	    }else{
		    // INVISIBLE instead of GONE hides the store label without shifting the layout around
		    // the now-usable button.
		    labelStoreBunny.setVisibility(View.INVISIBLE);
			bunnyDiceButton.getBackground().setColorFilter(null);
	    }
	    if(!app.onlineMode && !app.hintsShown){
		    heartsDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    heartsDiceButton.setEnabled(false);
	    }else{
		    labelStoreHeart.setVisibility(View.INVISIBLE);
		    heartsDiceButton.getBackground().setColorFilter(null);
	    }
	    if(!app.vibrationOn && !app.hintsShown){
		    peaceDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    peaceDiceButton.setEnabled(false);
	    }else{
		    labelStorePeace.setVisibility(View.INVISIBLE);
		    peaceDiceButton.getBackground().setColorFilter(null);
	    }
	    if(!app.offlineMode && !app.hintsShown){
		    skullDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    skullDiceButton.setEnabled(false);
	    }else{
		    skullDiceButton.getBackground().setColorFilter(null);
		    labelStoreSkull.setVisibility(View.INVISIBLE);
	    }
	    // From cat to black dragon, each face unlocks when its own app flag is true or
	    // app.notificationFlags reaches its threshold. The thresholds run 45, 50, 55, 60 and 65,
	    // then 80 and 85. For example, a value of 44 with debugMode false keeps cat locked, and 45
	    // unlocks it.
	    if(!app.debugMode && app.notificationFlags<45){
		    catDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    catDiceButton.setEnabled(false);
	    }else{
		    catDiceButton.getBackground().setColorFilter(null);
		    labelStoreCat.setVisibility(View.INVISIBLE);
	    }
	    if(!app.premiumUser && app.notificationFlags<50){
		    dogDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    dogDiceButton.setEnabled(false);
	    }else{
		    dogDiceButton.getBackground().setColorFilter(null);
		    labelStoreDog.setVisibility(View.INVISIBLE);
	    }
	    if(!app.tutorialDone && app.notificationFlags<55){
		    beerDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    beerDiceButton.setEnabled(false);
	    }else{
		    beerDiceButton.getBackground().setColorFilter(null);
		    labelStoreBeer.setVisibility(View.INVISIBLE);
	    }
	    if(!app.rated && app.notificationFlags<60){
		    wineDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    wineDiceButton.setEnabled(false);
	    }else{
		    wineDiceButton.getBackground().setColorFilter(null);
		    labelStoreWine.setVisibility(View.INVISIBLE);
	    }
	    if(!app.lastUserSeen && app.notificationFlags<65){
		    clownDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    clownDiceButton.setEnabled(false);
	    }else{
		    clownDiceButton.getBackground().setColorFilter(null);
		    labelStoreClown.setVisibility(View.INVISIBLE);
	    }
	    // White widow and red dragon have no flag alternative; they unlock only when
	    // app.notificationFlags reaches 70 and 75.
	    if(app.notificationFlags<70){
		    whiteWidowDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    whiteWidowDiceButton.setEnabled(false);
	    }else{
		    whiteWidowDiceButton.getBackground().setColorFilter(null);
		    labelStoreWhiteWidow.setVisibility(View.INVISIBLE);
	    }
	    if(app.notificationFlags<75){
		    redDragonDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    redDragonDiceButton.setEnabled(false);
	    }else{
		    redDragonDiceButton.getBackground().setColorFilter(null);
		    labelStoreRedDragon.setVisibility(View.INVISIBLE);
	    }
	    if(!app.blackWidowOwned && app.notificationFlags<80){
		    blackWidowDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    blackWidowDiceButton.setEnabled(false);
	    }else{
		    blackWidowDiceButton.getBackground().setColorFilter(null);
		    labelStoreBlackWidow.setVisibility(View.INVISIBLE);
	    }
	    if(!app.resumeAfterAd && app.notificationFlags<85){
		    blackDragonDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    blackDragonDiceButton.setEnabled(false);
	    }else{
		    blackDragonDiceButton.getBackground().setColorFilter(null);
		    labelStoreBlackDragon.setVisibility(View.INVISIBLE);
	    }
		// The first eight faces unlock in tiers by app.notificationFlags, with breakpoints at 3,
		// 7, 15, 20, 25, 30, 35 and 40. Each branch greys the faces still locked and hides the
		// level labels of the tiers already reached. For example, 16 falls into the below-20
		// branch: wood, marble and silver stay usable, gold through diamond are greyed, and
		// labelLevel5, 10 and 20 are hidden while 35 through 150 stay visible.
		if(app.notificationFlags<3){
			woodDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
			marbleDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    silverDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    goldDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    rubyDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    emeraldDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    blueDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    diamondDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
			woodDiceButton.setEnabled(false);
			marbleDiceButton.setEnabled(false);
		    silverDiceButton.setEnabled(false);
		    goldDiceButton.setEnabled(false);
		    rubyDiceButton.setEnabled(false);
		    emeraldDiceButton.setEnabled(false);
		    blueDiceButton.setEnabled(false);
		    diamondDiceButton.setEnabled(false);
		}else if(app.notificationFlags<7){
			marbleDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    silverDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    goldDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    rubyDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    emeraldDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    blueDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    diamondDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
			marbleDiceButton.setEnabled(false);
		    silverDiceButton.setEnabled(false);
		    goldDiceButton.setEnabled(false);
		    rubyDiceButton.setEnabled(false);
		    emeraldDiceButton.setEnabled(false);
		    blueDiceButton.setEnabled(false);
		    diamondDiceButton.setEnabled(false);
		    labelLevel5.setVisibility(View.INVISIBLE);
		}else if(app.notificationFlags<15){
			silverDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    goldDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    rubyDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    emeraldDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    blueDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    diamondDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
			silverDiceButton.setEnabled(false);
		    goldDiceButton.setEnabled(false);
		    rubyDiceButton.setEnabled(false);
		    emeraldDiceButton.setEnabled(false);
		    blueDiceButton.setEnabled(false);
		    diamondDiceButton.setEnabled(false);
		    labelLevel5.setVisibility(View.INVISIBLE);
		    labelLevel10.setVisibility(View.INVISIBLE);
		}else if(app.notificationFlags<20){
		    goldDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    rubyDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    emeraldDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    blueDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    diamondDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    goldDiceButton.setEnabled(false);
		    rubyDiceButton.setEnabled(false);
		    emeraldDiceButton.setEnabled(false);
		    blueDiceButton.setEnabled(false);
		    diamondDiceButton.setEnabled(false);
		    labelLevel5.setVisibility(View.INVISIBLE);
		    labelLevel10.setVisibility(View.INVISIBLE);
		    labelLevel20.setVisibility(View.INVISIBLE);
		}else if(app.notificationFlags<25){
		    rubyDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    emeraldDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    blueDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    diamondDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    rubyDiceButton.setEnabled(false);
		    emeraldDiceButton.setEnabled(false);
		    blueDiceButton.setEnabled(false);
		    diamondDiceButton.setEnabled(false);
		    labelLevel5.setVisibility(View.INVISIBLE);
		    labelLevel10.setVisibility(View.INVISIBLE);
		    labelLevel20.setVisibility(View.INVISIBLE);
		    labelLevel35.setVisibility(View.INVISIBLE);
		}else if(app.notificationFlags<30){
		    emeraldDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    blueDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    diamondDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    emeraldDiceButton.setEnabled(false);
		    blueDiceButton.setEnabled(false);
		    diamondDiceButton.setEnabled(false);
		    labelLevel5.setVisibility(View.INVISIBLE);
		    labelLevel10.setVisibility(View.INVISIBLE);
		    labelLevel20.setVisibility(View.INVISIBLE);
		    labelLevel35.setVisibility(View.INVISIBLE);
		    labelLevel50.setVisibility(View.INVISIBLE);
		}else if(app.notificationFlags<35){
		    blueDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    diamondDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    blueDiceButton.setEnabled(false);
		    diamondDiceButton.setEnabled(false);
		    labelLevel5.setVisibility(View.INVISIBLE);
		    labelLevel10.setVisibility(View.INVISIBLE);
		    labelLevel20.setVisibility(View.INVISIBLE);
		    labelLevel35.setVisibility(View.INVISIBLE);
		    labelLevel50.setVisibility(View.INVISIBLE);
		    labelLevel75.setVisibility(View.INVISIBLE);
		}else if(app.notificationFlags<40){
		    diamondDiceButton.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    diamondDiceButton.setEnabled(false);
		    labelLevel5.setVisibility(View.INVISIBLE);
		    labelLevel10.setVisibility(View.INVISIBLE);
		    labelLevel20.setVisibility(View.INVISIBLE);
		    labelLevel35.setVisibility(View.INVISIBLE);
		    labelLevel50.setVisibility(View.INVISIBLE);
		    labelLevel75.setVisibility(View.INVISIBLE);
		    labelLevel100.setVisibility(View.INVISIBLE);
		}else{
		    labelLevel5.setVisibility(View.INVISIBLE);
		    labelLevel10.setVisibility(View.INVISIBLE);
		    labelLevel20.setVisibility(View.INVISIBLE);
		    labelLevel35.setVisibility(View.INVISIBLE);
		    labelLevel50.setVisibility(View.INVISIBLE);
		    labelLevel75.setVisibility(View.INVISIBLE);
		    labelLevel100.setVisibility(View.INVISIBLE);
		    labelLevel150.setVisibility(View.INVISIBLE);
	    }
    }

    /**
     * Reads all four fields and puts only changes into the payload. Username and email count as
     * changed when they differ from app ignoring case. The password is included only when it is
     * non-empty and the confirmation matches it exactly. The trimmed text goes into the payload,
     * while usernameValue and emailValue keep the raw text that onRequestFinished later copies
     * into app.
     */
    private void saveUserSettings(){
        // Shown before validation, so the mismatch branch below has to dismiss it again.
        progressDialog.show();
        usernameValue =usernameField.getText().toString();
        emailValue =emailField.getText().toString();
        passwordValue =passwordField.getText().toString();
        String confirmPasswordValue =confirmPasswordField.getText().toString();
        boolean setUserSettingsWrong= false;
        if(!usernameValue.equalsIgnoreCase(app.username)){
            userSettings.username= usernameValue.trim();
        }
        if(!emailValue.equalsIgnoreCase(app.email)){
            userSettings.email= emailValue.trim();
        }
        // An empty password field means the password is not being changed, and the confirmation
        // field is not checked at all in that case.
        if(passwordValue!=null &&  !TextUtils.isEmpty( passwordValue ) ){
            // compareTo equal to 0 is an exact, case-sensitive match. For example, "Abc" and "abc"
            // take the else branch.
            if(confirmPasswordValue!=null && !TextUtils.isEmpty( confirmPasswordValue) && confirmPasswordValue.compareTo(passwordValue)==0 ){
                userSettings.password= passwordValue ;
            }else{
                // On a mismatch no request is sent and no message is shown; the only visible
                // effect is that the progress dialog closes.
                setUserSettingsWrong= true;
                progressDialog.dismiss();
            }
        }
        if(!setUserSettingsWrong){
            // The request is sent whenever validation passes, even when no field changed and the
            // payload carries nothing new from this save.
            Request setUserSettingsRequest =GameRequests.setUserSettingsRequest(userSettings);
            requestManager.execute(setUserSettingsRequest, this );
            // Recording the request lets the callbacks ignore results for requests this screen did
            // not start, and lets each result be acted on only once.
            pendingRequests.add(setUserSettingsRequest);
        }
    }

    /**
     * Sends the freshly written PNG to the server as a file URI string. The upload result arrives
     * in onRequestFinished as request type 5.
     */
    private void uploadUserImage(){
        progressDialog.show();
        // This path must match the file that onActivityResult writes with
        // openFileOutput(app.userId + ".png", MODE_PRIVATE), which lives in getFilesDir().
        Uri fileUri=Uri.fromFile(new File (this.getFilesDir(),this.app.userId+".png"));
        Request uploadImageRequest=GameRequests.setUserImageRequest(fileUri.toString());
        requestManager.execute(uploadImageRequest, this);
        pendingRequests.add(uploadImageRequest);
    }

    /**
     * The progress dialog is dismissed for any request. The error toast appears only if the
     * request is still pending here, and it is removed first so a later callback for it is
     * ignored.
     */
    @Override
    public void onRequestDataError(Request request) {
        progressDialog.dismiss();
        if(pendingRequests.contains(request)) {
            pendingRequests.remove(request);
            showErrorToast(R.string.connection_error);
        }
    }

    /**
     * Opens the image through the content resolver and decodes it with inSampleSize 5, which the
     * decoder rounds down to a power of two, 4. A 2000 by 1500 photo therefore decodes to about
     * 500 by 375. It returns null when the URI cannot be opened or decoding fails.
     */
    public Bitmap loadSampledBitmap(Uri uri) {
        AssetFileDescriptor fileDescriptor =null;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 5;
        try
        {
            // A missing file is only logged, and the null check below turns it into a null result.
            fileDescriptor = this.getContentResolver().openAssetFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fileDescriptor == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // The descriptor is closed after decoding; the decoded bitmap does not depend on it
            // staying open.
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, bitmapOptions);
            fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Handles both image sources using the request codes set in showImageSourceDialog: 1 is a
     * picked content URI and 2 is a camera bitmap. Each path center-crops to 100 by 100, writes
     * the file userId.png in private storage, clears the loader's cached copy under
     * app.displayName, then calls uploadUserImage. A cancelled result or missing data does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap resizedBitmap;
        switch (requestCode)
        {
            case 1:
                if(resultCode==RESULT_OK && data!=null)
                {
                    Uri selectedImage = data.getData();
                    try {
                        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                        bmpFactoryOptions.inSampleSize=5;
                        Bitmap originalBitmap = this.loadSampledBitmap(selectedImage);
                        if (originalBitmap == null) {
                            // The break leaves the switch, so an unreadable image writes no file,
                            // starts no upload and never shows the progress dialog.
                            break;
                        }
                        // extractThumbnail crops the centred square and scales it. A 500 by 375
                        // bitmap gives up its 375 by 375 middle, which is then scaled to 100 by
                        // 100.
                        resizedBitmap= ThumbnailUtils.extractThumbnail(originalBitmap, 100, 100);
                        // MODE_PRIVATE replaces the file on every pick.
                        FileOutputStream outS = openFileOutput(app.userId+".png",MODE_PRIVATE);
                        // PNG is lossless, so the quality value 70 has no effect on the output.
                        resizedBitmap.compress( Bitmap.CompressFormat.PNG, 70, outS );
                        outS.close();
                        try {
                            // Removing both the disc and memory entries forces the next
                            // displayImage call for app.displayName to fetch the image again
                            // instead of showing the old one.
                            DiscCacheUtil.removeFromCache(this.app.displayName, this.imageLoader.getDiscCache());
                            MemoryCacheUtil.removeFromCache(this.app.displayName, this.imageLoader.getMemoryCache());
                        } catch (Exception ignored) {
                            // a failed cache cleanup does not stop the upload
                        }
                        uploadUserImage();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if(resultCode==RESULT_OK && data!=null)
                {
                        // The camera result carries its bitmap in the "data" extra of the returned
                        // bundle.
                        Bundle bundle = data.getExtras();
                        Bitmap pickedBitmap = (Bitmap) bundle.getParcelable("data");
                        try {
                            resizedBitmap= ThumbnailUtils.extractThumbnail(pickedBitmap, 100, 100);
                            FileOutputStream outS = openFileOutput(app.userId+".png",MODE_PRIVATE);
                            resizedBitmap.compress( Bitmap.CompressFormat.PNG, 70, outS );
                            outS.close();
                            // Unlike case 1, these cache removals are not wrapped in their own
                            // try, so only the stream errors caught below are handled on this
                            // path.
                            DiscCacheUtil.removeFromCache(this.app.displayName, this.imageLoader.getDiscCache());
                            MemoryCacheUtil.removeFromCache(this.app.displayName, this.imageLoader.getMemoryCache());
                            uploadUserImage();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Each known switch id sets one app field and the matching preference key to the new state.
     * All changes are committed once at the end, and an unknown id still commits an empty edit.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Editor editor=prefs.edit();
        boolean result;
        switch(buttonView.getId()){
            case R.id.sound_switch:
                if(isChecked){
                    app.soundOn=true;
                    editor.putBoolean("isSoundOn",true);
                }else{
                    app.soundOn=false;
                    editor.putBoolean("isSoundOn",false);
                }
                break;
            case R.id.notification_sound_switch:
                if(isChecked){
                    app.notificationSoundOn=true;
                    editor.putBoolean("isNotificationSoundOn",true);
                }else{
                    app.notificationSoundOn=false;
                    editor.putBoolean("isNotificationSoundOn",false);
                }
                break;
            case R.id.farkle_splat_switch:
                if(isChecked){
                    app.farkleSplatOn =true;
                    editor.putBoolean("isFarkleSplatOn",true);
                }else{
                    app.farkleSplatOn =false;
                    editor.putBoolean("isFarkleSplatOn",false);
                }
                break;
            case R.id.pig_squeal_switch:
                if(isChecked){
                    app.pigSquealOn=true;
                    editor.putBoolean("isPigSquealOn",true);
                }else{
                    app.pigSquealOn=false;
                    editor.putBoolean("isPigSquealOn",false);
                }
                break;
            case R.id.bonus_games_switch:
                if(isChecked){
                    app.bonusGamesOn=true;
                    editor.putBoolean("isBonusGamesOn",true);
                }else{
                    app.bonusGamesOn=false;
                    editor.putBoolean("isBonusGamesOn",false);
                }
                break;
            case R.id.tweet_loser_switch:
                if(isChecked){
                    app.tweetLosersNameOn=true;
                    editor.putBoolean("isTweetLosersNameOn",true);
                }else{
                    app.tweetLosersNameOn=false;
                    editor.putBoolean("isTweetLosersNameOn",false);
                }
                break;
            case R.id.video_prompt_switch:
                if(isChecked){
                    app.goldVideoPromptOn=true;
                    editor.putBoolean("isGoldVideoPromptOn",true);
                }else{
                    app.goldVideoPromptOn=false;
                    editor.putBoolean("isGoldVideoPromptOn",false);
                }
                break;
            case R.id.talkback_switch:
                // The preference always records the user's choice, but app.talkBackOn only becomes
                // true when the system accessibility manager is enabled. For example, switching on
                // with accessibility off stores true while leaving app.talkBackOn unchanged.
                if(isChecked){
                    editor.putBoolean("isTalkBackOn",true);
                    if(app.accessibilityManager.isEnabled()){
                        app.talkBackOn=true;
                    }
                }else {
                    editor.putBoolean("isTalkBackOn", false);
                    app.talkBackOn = false;
                }
                break;
            case R.id.vo_hints_switch:
                if(isChecked){
                    app.voHintsOn=true;
                    editor.putBoolean("isVOHintsOn",true);
                }else{
                    app.voHintsOn=false;
                    editor.putBoolean("isVOHintsOn",false);
                }
                break;
            case R.id.vo_dice_switch:
                if(isChecked){
                    app.voDiceOn=true;
                    editor.putBoolean("isVODiceOn",true);
                }else{
                    app.voDiceOn=false;
                    editor.putBoolean("isVODiceOn",false);
                }
                break;
            case R.id.auto_advance_switch:
                if(isChecked){
                    app.autoAdvanceOn=true;
                    editor.putBoolean("isAutoAdvanceOn",true);
                }else{
                    app.autoAdvanceOn=false;
                    editor.putBoolean("isAutoAdvanceOn",false);
                }
                break;
            case R.id.kid_mode_switch:
                if(isChecked){
                    app.kidModeOn=true;
                    editor.putBoolean("isKidModeOn",true);
                }else{
                    app.kidModeOn=false;
                    editor.putBoolean("isKidModeOn",false);
                }
                break;
            case R.id.celebration_animation_switch:
                if(isChecked){
                    app.celebrationAnimationOn=true;
                    editor.putBoolean("isCelebrationAnimationOn",true);
                }else{
                    app.celebrationAnimationOn=false;
                    editor.putBoolean("isCelebrationAnimationOn",false);
                }
                break;
        }
        // The result of the synchronous commit is only logged, and it is logged at error level
        // even when the commit succeeds.
        result=editor.commit();
        Log.e(TAG, "Settings where saved = " + result);
    }
    /**
     * One dispatcher for the activity's views and for buttons inside the dice and info dialogs.
     * Every dice button stores its index through setDefaultDice and closes the dialog. The indices
     * do not follow the button order: hearts is 10 and peace is 9, the number faces are 22 to 24,
     * and the default button stores 0.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.left_button:
                finish();
                break;
            case R.id.ButtonSave:
                // The keyboard is hidden before the save starts. When nothing has focus,
                // getCurrentFocus returns null and the resulting exception is swallowed.
                try{
                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (NullPointerException e) {
                    // no focused view, nothing to hide
                }
                saveUserSettings();
                break;
            case R.id.dice_button:
                showCustomDiceDialog();
                break;
            case R.id.blocklist_button:
                // The move_in and move_out animations replace the default transition to
                // BlockListActivity.
                startActivity(new Intent(SettingsActivity.this,BlockListActivity.class));
                overridePendingTransition( R.anim.move_in, R.anim.move_out );
                break;
            case R.id.user_image_button:
                // The dialog was created once in initViews from the builder prepared in onCreate.
                imagePickerDialog.show();
                break;
	        case R.id.dice_white_number:
		        setDefaultDice(22);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.dice_red_number:
		        setDefaultDice(23);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.dice_black_number:
		        setDefaultDice(24);
		        customDiceDialog.dismiss();
	        	break;
	        case R.id.custom_dice_wood:
	        	setDefaultDice(1);
		        customDiceDialog.dismiss();
	        	break;
	        case R.id.custom_dice_marble:
	        	setDefaultDice(2);
		        customDiceDialog.dismiss();
	        	break;
	        case R.id.custom_dice_silver:
		        setDefaultDice(3);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_gold:
		        setDefaultDice(4);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_ruby:
		        setDefaultDice(5);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_emerald:
		        setDefaultDice(6);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_blue:
		        setDefaultDice(7);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_diamond:
		        setDefaultDice(8);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_hearts:
		        setDefaultDice(10);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_peace:
		        setDefaultDice(9);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_bunny:
		        setDefaultDice(11);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_skull:
		        setDefaultDice(12);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_cat:
		        setDefaultDice(13);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_dog:
		        setDefaultDice(14);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_beer:
		        setDefaultDice(15);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_wine:
		        setDefaultDice(16);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_clown:
		        setDefaultDice(17);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_whitewidow:
		        setDefaultDice(18);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_reddragon:
		        setDefaultDice(19);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_blackwidow:
		        setDefaultDice(20);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_blackdragon:
		        setDefaultDice(21);
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_dismiss:
		        customDiceDialog.dismiss();
		        break;
	        case R.id.custom_dice_default:
		        setDefaultDice(0);
		        customDiceDialog.dismiss();
		        break;
	        // Dismisses only the most recently created info dialog, the one whose button was wired
	        // last.
	        case R.id.info_dismiss_button:
                infoDialog.dismiss();
                break;
            case R.id.info_button_sound:
                showInfoDialog(getResources().getString(R.string.info_message_sound));
                break;
            case R.id.info_button_farkle_splat:
                showInfoDialog(getResources().getString(R.string.info_message_farkle_splat));
                break;
            case R.id.info_button_pig_squeal:
                showInfoDialog(getResources().getString(R.string.info_message_pig_squeal));
                break;
            case R.id.info_button_bonus_games:
                showInfoDialog(getResources().getString(R.string.info_message_bonus_games));
                break;
            case R.id.info_button_tweet_loser:
                showInfoDialog(getResources().getString(R.string.info_message_tweet_loser_name));
                break;
            case R.id.info_button_talkback_vo:
                showInfoDialog(getResources().getString(R.string.info_message_talkback));
                break;
            case R.id.info_button_video_prompt:
                showInfoDialog(getResources().getString(R.string.info_message_video_prompt));
                break;
            case R.id.info_button_vo_hints:
                showInfoDialog(getResources().getString(R.string.info_message_farkle_vo_hints));
                break;
            case R.id.info_button_vo_dice:
                showInfoDialog(getResources().getString(R.string.info_message_farkle_vo_dice));
                break;
            case R.id.info_button_auto_advance:
                showInfoDialog(getResources().getString(R.string.info_message_auto_advance));
                break;
            case R.id.info_button_kid_mode:
                showInfoDialog(getResources().getString(R.string.info_message_kid_mode));
                break;
            case R.id.info_button_celebration_animation:
	            showInfoDialog(getResources().getString(R.string.info_message_celebration_animation));
	            break;
        }
    }
    /**
     * The order matters. The layout must be set before any view lookup, and app, resources and
     * displayImageOptions must exist before initViews uses them. showImageSourceDialog must run
     * before initViews creates the picker dialog from its builder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        app=(FenreVoApplication)this.getApplication();
        resources=this.getResources();
        // Keeps the keyboard closed when the screen opens, even though the layout has editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Images are cached in memory and on disc and rotated by EXIF data. An empty URI shows
        // add_user_image instead, and the displayer rounds corners with radius 10.
        displayImageOptions =
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .considerExifParams(true)
                        .showImageForEmptyUri(R.drawable.add_user_image)
                        .displayer(new RoundedBitmapDisplayer(10))
                        .build();
        userSettings=new UserSettings();
        showImageSourceDialog();
        initViews();
    }

    /**
     * Handles connection failures the same way as data errors: the dialog is always dismissed, and
     * the toast appears only for this screen's pending requests.
     */
    @Override
    public void onRequestConnectionError(Request request, int errorCode) {
        progressDialog.dismiss();
        if(pendingRequests.contains(request)) {
            pendingRequests.remove(request);
            showErrorToast(R.string.connection_error);
        }
    }

    /**
     * Dismisses the progress dialog for every finished request, then acts by request type, but
     * only on requests still pending here. Each request is removed from pendingRequests once it
     * has been handled.
     */
    @Override
    public void onRequestFinished(Request request, Bundle data) {
        progressDialog.dismiss();
        switch( request.getRequestType() ){
            // user image upload
            case 5:
                if(pendingRequests.contains(request)){
                    // The key app.displayName is unchanged, but its cache entries were removed in
                    // onActivityResult, so this reload fetches the newly uploaded image.
                    imageLoader.displayImage(this.app.displayName, userImageButton, displayImageOptions);
                    pendingRequests.remove(request);
                }
                break;
            // user settings update
            case 4:
                if(pendingRequests.contains(request)){
                    pendingRequests.remove(request);
                    showSuccessToast(R.string.user_settings_saved);
                    // The search entry is updated only when the name changed ignoring case. For
                    // example, going from "sam" to "Sam" skips saveNameSearch but still sets
                    // app.username to "Sam" below.
                    if(!app.username.equalsIgnoreCase(usernameValue)){
                        ChatFirebaseHelper uh=new ChatFirebaseHelper();
                        uh.saveNameSearch(app.userId.toString(), usernameValue);
                    }
                    // app is updated only after the server confirms. The email is copied even if
                    // unchanged, and the password only when one was typed.
                    app.username=usernameValue;
                    app.email=emailValue;
                    if(!TextUtils.isEmpty(passwordValue)) {
                        app.password = passwordValue;
                    }
                }
                break;
        }
    }

    /**
     * Does nothing, so after a custom error the progress dialog stays open and the request stays
     * in pendingRequests.
     */
    @Override
    public void onRequestCustomError(Request request, Bundle responseData) {}
}
