/*
 * Signs a player in through one screen that offers username and password logon, account creation,
 * guest accounts, Facebook logon and password reset requests. Each action builds a request model
 * and hands it to the DataDroid RequestManager with this activity as listener. It also records the
 * request in pendingRequests, and the result callbacks act only on requests still in that list,
 * removing each one they handle. Guest and Facebook account creation set autoLogon, so the logon()
 * that follows a successful creation reads credentials from default SharedPreferences instead of
 * the text fields. A successful logon stores the user id on the application object, opens
 * GameListActivity and finishes this activity.
 */
package com.zalvito.fenrevo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Logon;
import com.zalvito.fenrevo.data.model.User;
import com.zalvito.fenrevo.data.model.UserCreate;

import java.util.Arrays;

import org.json.JSONObject;

import app.dice.helpers.DiceUtils;
import requests.GameRequests;

/**
 * Serves as its own request listener, click listener and focus listener; a single onClick
 * dispatches by view id across the main screen and both dialogs.
 */
public class LogonActivity extends DataDroidActivity implements RequestManager.RequestListener, View.OnFocusChangeListener, View.OnClickListener{
	
	private static final String TAG = LogonActivity.class.getSimpleName();

	private Button signInButton;
	private Button launchCreateUserButton;
	private Button createUserButton;
	private Button searchUserButton;
	private TextView guestSignInText;
	private TextView forgotPasswordText;

	private EditText usernameEditText;
	private EditText passwordEditText;
	private EditText passwordRetypeEditText;
	private EditText emailEditText;
	private EditText usernameEmailEditText;
	
	/**
	 * Set to this in onCreate; createFacebookUser passes it from inside the Graph callback.
	 */
	private RequestManager.RequestListener requestListener;

	/**
	 * True for guest and Facebook account creation, false for typed sign-in and dialog account
	 * creation. logon() reads it to choose between preferences and text fields, and
	 * onRequestFinished reads it to decide whether the create-user dialog is open and must be
	 * dismissed.
	 */
	private boolean autoLogon = false;

	private SharedPreferences preferences;

	/**
	 * Shared sign-in spinner built in setupViews and dismissed by the result callbacks.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created only by requestPasswordReset, so the branches that dismiss it for type 27 rely on
	 * that method having run.
	 */
	private ProgressDialog resetProgressDialog;
	
	/**
	 * Built by showCreateUserDialog; after an account is created with autoLogon false,
	 * onRequestFinished dismisses it, so that path needs the dialog to exist.
	 */
	private Dialog createUserDialog;
	private Dialog passwordResetDialog;
	
	private FenreVoApplication app;
	
	/**
	 * Created in onCreate before setupViews registers the Facebook callback on it;
	 * onActivityResult feeds results into it.
	 */
	CallbackManager callbackManager;
	
	// TalkBack
	String speechText;
	/**
	 * Posts speechRunnable with a short delay from onCreate and after a successful logon.
	 */
	Handler handler;
	
	// Facebook
	private LoginButton facebookLoginButton;
	
	Resources resources;
	
	
	/**
	 * Speaks whatever speechText holds when it runs, so callers set speechText before posting;
	 * does nothing unless app.talkBackOn.
	 */
	final Runnable speechRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (app.talkBackOn) {
				 // QUEUE_FLUSH drops any utterance still queued. From Lollipop the four-argument
				 // speak with an utterance id is used; older versions take the three-argument
				 // form.
				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					 app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, null);
				 }
				 else {
					 app.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
				 }
			 }
		}
	};
	
	/**
	 * Asks the Graph API for the current token's own profile and hands the JSON to
	 * createFacebookUser when it completes. It is reached from onRequestConnectionError when a
	 * Facebook logon gets 401.
	 */
	private void requestFacebookProfile() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				createFacebookUser(object);
			}
        });
        Bundle parameters = new Bundle();
        // createFacebookUser reads every one of these fields and fails if any is absent.
        parameters.putString("fields", "id,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
	}
	
	/**
	 * Sets autoLogon before sending, so the logon() that follows a successful creation reads
	 * stored preferences rather than the empty fields.
	 */
	private void createGuestUser() {
		autoLogon = true;
		progressDialog.show();

		UserCreate user = new UserCreate();
		user.appID = "200";
		String deviceType = "Android";
		// With amazonBuild set, the device manufacturer replaces the fixed platform name.
		if(app.amazonBuild) {
			deviceType = android.os.Build.MANUFACTURER;
		}
		user.deviceType = deviceType;
		user.deviceVersion = Build.VERSION.RELEASE;
		user.notificationToken = "(null)";
		user.guest = true;

		// If the package lookup fails, versionCode stays 0 and the server receives "0".
		int versionCode = 0;

		try {
		     versionCode = getApplicationContext().getPackageManager()
		       .getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// version stays 0
		}

		user.version = String.valueOf(versionCode);
		Request request = GameRequests.createUser(user);
		requestManager.execute(request, this);

		// Recording the request lets the callbacks tell it apart from stale results and lets
		// onResume reattach to it.
		pendingRequests.add(request);
	}

	
	/**
	 * Checks only that the two password fields match before sending. On a mismatch it flags both
	 * fields, turns the buttons back on and sends no request.
	 */
	private void createUser() {
		
		// Example: "abc" and "abd" take the error branch, while two empty fields match and are
		// sent.
		if (!passwordEditText.getText().toString().contentEquals(passwordRetypeEditText.getText().toString())) {
			passwordEditText.setBackgroundResource(R.drawable.error_edittext_border);
    		// onFocusChange restores the normal background once the user focuses the flagged field
    		// again.
    		passwordEditText.setOnFocusChangeListener(this);
    		passwordEditText.setSelected(false);
    		passwordRetypeEditText.setBackgroundResource(R.drawable.error_edittext_border);
    		passwordRetypeEditText.setOnFocusChangeListener(this);
    		passwordRetypeEditText.setSelected(false);
    		// onClick disabled the buttons before calling here, so the error branch must turn them
    		// back on.
    		enableButtons();
    		showErrorToast(R.string.error_passwords_must_match);
		}
		else {
			progressDialog.show();
	
			UserCreate user = new UserCreate();
			// These are the dialog's fields, rebound by showCreateUserDialog.
			user.username =  usernameEditText.getText().toString();
			user.password =  passwordEditText.getText().toString();
			user.email =  emailEditText.getText().toString();
			user.appID = "200";
			
			String deviceType = "Android";
			if(app.amazonBuild) {
				deviceType = android.os.Build.MANUFACTURER;
			}
			user.deviceType = deviceType;
			user.deviceVersion = Build.VERSION.RELEASE;
			user.notificationToken = "(null)";
			user.guest = false;
			int versionCode = 0;
	
			try {
			     versionCode = getApplicationContext().getPackageManager()
			       .getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// version stays 0
			}
	
			user.version = String.valueOf(versionCode);
	
			Request request = GameRequests.createUser(user);
			requestManager.execute(request, this);
	
			pendingRequests.add(request);
		}
	}
	
	
	/**
	 * createUserButton exists only once the create-user dialog has been shown, hence the null
	 * check.
	 */
	private void disableButtons() {
		signInButton.setEnabled(false);
		launchCreateUserButton.setEnabled(false);
		if(createUserButton != null) {
			createUserButton.setEnabled(false);
		}
		guestSignInText.setEnabled(false);
		forgotPasswordText.setEnabled(false);
	}

	/*
	 * Shows an error toast
	 */
	private void showErrorToast(int stringId) {
		// Skips the toast once the activity is finishing, since error callbacks can still arrive
		// then.
		if(!isFinishing()) {
			
			String message = getResources().getString(stringId);
			
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_error,
			                               (ViewGroup) findViewById(R.id.error_layout));

			TextView text = (TextView) layout.findViewById(R.id.error_text);
			text.setText(message);
		
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
	}

	/**
	 * Works like showErrorToast with the success layout but without the isFinishing check; called
	 * only after a password reset request succeeds.
	 */
	private void showSuccessToast(int stringId) {

		String message = getResources().getString(stringId);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_success,
		                               (ViewGroup) findViewById(R.id.success_layout));

		TextView text = (TextView) layout.findViewById(R.id.success_text);
		text.setText(message);
	
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}
	
	/**
	 * Sends the Facebook access token for server logon. It always reports "Android" regardless of
	 * amazonBuild and sets no version.
	 */
	private void logonWithFacebook(String fbToken) {
		Logon logon = new Logon();
		logon.appID = "200";
		logon.deviceType = "Android";
		logon.deviceVersion = Build.VERSION.RELEASE;
		String token = "(null)";

		logon.notificationToken = token;
		

		Request request = GameRequests.facebookLogon(logon, fbToken);
		requestManager.execute(request, this);

		pendingRequests.add(request);
	}
	
	/**
	 * Picks credentials according to autoLogon and rejects missing or empty ones locally;
	 * otherwise it sends the logon request. Callers show progressDialog first, and the reject
	 * branch dismisses it.
	 */
	private void logon()  {
		Logon logon = new Logon();
		
	
		if(autoLogon) {
			// getString returns null when a key is absent, and the check below treats null as
			// missing.
			preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			logon.username = preferences.getString("username", null);
			logon.password = preferences.getString("password", null);
		}
		else {
			logon.username = usernameEditText.getText().toString();
			logon.password = passwordEditText.getText().toString();
		}

		// Example: autoLogon with no stored username gives null, and typed "bob" with an empty
		// password gives length 0; both dismiss the spinner, re-enable the buttons and show a
		// toast.
		if(logon.username == null || logon.password == null || logon.username.length() == 0 || logon.password.length() == 0) {
			progressDialog.dismiss();
			enableButtons();
			showErrorToast(R.string.username_password_required);
		}
		else {
	
			logon.appID = "200";
			logon.deviceType = "Android";
			logon.deviceVersion = Build.VERSION.RELEASE;
			String token = "(null)";
	
			logon.notificationToken = token;
			
			Request request = GameRequests.logon(logon);
			requestManager.execute(request, this);
	
			pendingRequests.add(request);			
		}
	}

	/**
	 * Builds a fresh non-cancelable spinner on each call and sends the typed username or email. On
	 * success the spinner and the reset dialog close; on errors only the spinner is dismissed.
	 */
	private void requestPasswordReset() {
		resetProgressDialog = new ProgressDialog(this);
		resetProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		resetProgressDialog.setCancelable(false);
		resetProgressDialog.setCanceledOnTouchOutside(false);
		resetProgressDialog.setMessage(getResources().getString(R.string.login_requesting_reset));
		resetProgressDialog.show();

		Request request = GameRequests.requestPasswordReset(usernameEmailEditText.getText().toString());
		requestManager.execute(request, this);

		pendingRequests.add(request);
	}
	
	/**
	 * Mirror of disableButtons, with the same null check for the dialog button.
	 */
	private void enableButtons() {
		signInButton.setEnabled(true);
		launchCreateUserButton.setEnabled(true);
		if(createUserButton != null) {
			createUserButton.setEnabled(true);
		}
		guestSignInText.setEnabled(true);
		forgotPasswordText.setEnabled(true);
	}
	
    /**
     * Must run after app is set and callbackManager is created, because it reads app fonts and
     * registers the Facebook callback. It also builds progressDialog, which every sign-in path
     * shows.
     */
    private void setupViews() {
    	
    	guestSignInText = (TextView)findViewById(R.id.textViewGuestSignIn);
    	
    	String text = guestSignInText.getText().toString();
        SpannableString content = new SpannableString(text);
        // Underlines the whole label, from 0 to its length; the forgot-password text below gets
        // the same treatment.
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        guestSignInText.setText(content);
        guestSignInText.setOnClickListener(this);
   
        forgotPasswordText = (TextView)findViewById(R.id.textViewForgotPassword);
    	
    	text = forgotPasswordText.getText().toString();
        content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        forgotPasswordText.setText(content);
        forgotPasswordText.setOnClickListener(this);
    	
        TextView orText1 = (TextView) findViewById(R.id.textViewOr1);
        orText1.setTypeface(app.fontGrobold);
        
    	TextView orText2 = (TextView) findViewById(R.id.textViewOr2);
    	orText2.setTypeface(app.fontGrobold);
    	
    	TextView orText3 = (TextView) findViewById(R.id.textViewOr3);
    	orText3.setTypeface(app.fontGrobold);
    	
    	facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
    	// The email permission backs the profile email field that createFacebookUser requires.
    	facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

    	
    	facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
    	
    		@Override
			public void onSuccess(LoginResult loginResult) {
    			
    			// setupViews builds progressDialog after registering this callback; this branch
    			// rebuilds it with the same settings only if the field is still null.
    			if(progressDialog == null) {
    				progressDialog = new ProgressDialog(getBaseContext());
    				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    				progressDialog.setCancelable(false);
    				progressDialog.setCanceledOnTouchOutside(false);
    				progressDialog.setMessage(getResources().getString(R.string.login_progress_signing_in));
    			}
    			
				progressDialog.show();
    			disableButtons();
    			// The server's reply decides the next step: success leads to GameListActivity, and
    			// 401 leads to a profile fetch and account creation.
    			logonWithFacebook(loginResult.getAccessToken().getToken());
	  		}


	    	// Nothing was disabled before login began, so the screen is left as it is.
	    	@Override
	  		public void onCancel() {
	  		
	  		}
	    	
	        @Override
	        public void onError(FacebookException e) {
	        	showErrorToast(R.string.error_unknown);
	        }
	    });

    	
        signInButton = (Button) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);
        signInButton.setTypeface(app.fontGrobold);
        
        launchCreateUserButton = (Button) findViewById(R.id.LaunchCreateUserDialogButton);
        launchCreateUserButton.setOnClickListener(this);
        launchCreateUserButton.setTypeface(app.fontGrobold);
        
        usernameEditText = (EditText) findViewById(R.id.username_text);
        passwordEditText = (EditText) findViewById(R.id.password_text);
        
        // Non-cancelable, so it stays up until a callback or the empty-credential check dismisses
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Resources resources = getResources();
        progressDialog.setMessage(resources.getString(R.string.login_progress_signing_in));
 
    }
    
    /**
     * Rebinds usernameEditText and passwordEditText to the dialog's fields. Until Sign in, logon()
     * and the error highlighting in p() use the dialog fields, not the fields on the main screen.
     */
    private void showCreateUserDialog() {
    	createUserDialog = new Dialog(this);
   
    	// The transparent window background lets the layout's own shape show.
    	createUserDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	createUserDialog.setContentView(R.layout.dialog_create_user);
    	
    	
    	TextView createUserTextView = (TextView) createUserDialog.findViewById(R.id.create_user_title);
    	createUserTextView.setTypeface(app.fontGrobold);
    	
    	
    	usernameEditText = (EditText) createUserDialog.findViewById(R.id.username_text);
    	emailEditText = (EditText) createUserDialog.findViewById(R.id.email_text);
    	passwordEditText = (EditText) createUserDialog.findViewById(R.id.password_text);
    	passwordRetypeEditText = (EditText) createUserDialog.findViewById(R.id.password_retype_text);
    	
    	// From here on, disableButtons and enableButtons also toggle this button.
    	createUserButton = (Button) createUserDialog.findViewById(R.id.create_user_button);
    	createUserButton.setTypeface(app.fontGrobold);
    	createUserButton.setOnClickListener(this);
    	
    	createUserDialog.show();
    	
    }
    
    /**
     * Each call builds a new dialog and rebinds usernameEmailEditText, which requestPasswordReset
     * reads.
     */
    private void showPasswordResetDialog() {
    	passwordResetDialog = new Dialog(this);  
    	passwordResetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	passwordResetDialog.setContentView(R.layout.dialog_request_password_reset);
    	
    	usernameEmailEditText = (EditText) passwordResetDialog.findViewById(R.id.username_email_text);
    	    	
    	searchUserButton = (Button) passwordResetDialog.findViewById(R.id.search_user_button);
    	searchUserButton.setTypeface(app.fontGrobold);
    	searchUserButton.setOnClickListener(this);
    	
    	passwordResetDialog.show();
    	
    }
    
    /**
     * The outer try covers a profile with no id and the inner try covers the remaining fields.
     * Either failure is logged, closes the spinner, re-enables the buttons and shows an error
     * toast.
     */
    private void createFacebookUser(JSONObject object) {
       try {
            
            // throws when the profile has no id
            object.getString("id");
           

            try {
            	 // Set before the request so that the logon() following a successful creation uses
            	 // stored preferences.
            	 autoLogon = true;

            	 UserCreate user = new UserCreate();
            	 // A missing field, such as a profile without email, throws JSONException and
            	 // lands in the inner catch.
            	 user.facebookID = object.getString("id");
                 user.firstname = object.getString("first_name");
                 user.lastname = object.getString("last_name");
                 user.email = object.getString("email");
                 user.appID = "200";
     			
     			String deviceType = "Android";
     			if(app.amazonBuild) {
     				deviceType = android.os.Build.MANUFACTURER;
     			}
     			user.deviceType = deviceType;
     			user.deviceVersion = Build.VERSION.RELEASE;
     			user.notificationToken = "(null)";
     			int versionCode = 0;
     	
     			try {
     			     versionCode = getApplicationContext().getPackageManager()
     			       .getPackageInfo(getPackageName(), 0).versionCode;
     			} catch (PackageManager.NameNotFoundException e) {
     				// version stays 0
     			}
     	
     			user.version = String.valueOf(versionCode);
     			
            	Request request = GameRequests.createUser(user);
       			// requestListener is this activity, so the result reaches onRequestFinished as
       			// type 2.
       			requestManager.execute(request, requestListener);
     			pendingRequests.add(request);

            }
            catch(Exception e) {
            	e.printStackTrace();
            	Log.d(TAG, "Exception e");
            	progressDialog.dismiss();
            	enableButtons();
            	showErrorToast(R.string.error_unknown);
            }

      }
      catch (Exception e) {
    	  Log.d(TAG, "Facebook user creation exception : " + e.toString());
    	  progressDialog.dismiss();
    	  enableButtons();
    	  showErrorToast(R.string.error_unknown);
      }

    }
    
    /**
     * Forwarding to callbackManager is what delivers the Facebook login result to the LoginButton
     * callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.sign_in_button: {
    			disableButtons();
    			// With autoLogon false, logon() reads the typed fields.
    			autoLogon = false;
    			progressDialog.show();
    			// Rebinds the fields to the main screen, undoing any rebinding by
    			// showCreateUserDialog, before logon reads them.
    			usernameEditText = (EditText) findViewById(R.id.username_text);
    			passwordEditText = (EditText) findViewById(R.id.password_text);
    			logon();
    			break;
			}
			case R.id.LaunchCreateUserDialogButton: {
				showCreateUserDialog();
				break;
			}
			case R.id.create_user_button: {
    			disableButtons();
    			autoLogon = false;
    			createUserButton.setEnabled(false);
    			createUser();
     		   	break;
			}
			case R.id.textViewForgotPassword: {
				showPasswordResetDialog();
				break;
			}
			// createGuestUser sets autoLogon and shows the spinner itself.
			case R.id.textViewGuestSignIn: {
    			disableButtons();
    			createGuestUser();
				break;
			}
			case R.id.search_user_button: {
				requestPasswordReset();
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      	setContentView(R.layout.activity_logon);
      	// Must exist before setupViews registers the Facebook callback on it.
      	callbackManager = CallbackManager.Factory.create();

      	app = (FenreVoApplication) getApplication();
		requestListener = this;
		handler = new Handler();
		resources = getResources();
		speechText = resources.getString(R.string.vo_message_create_user);
		
		// The create-user prompt is spoken 100 ms after creation if TalkBack is on.
		handler.postDelayed(speechRunnable, 100);
		
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		

		setupViews();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Registered only on fields flagged with an error; gaining focus restores the normal input
	 * background, and the listener stays attached afterwards.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			view.setBackgroundResource(R.drawable.inputfield);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Calls removeRequestListener only while requests are outstanding.
		if (!pendingRequests.isEmpty()) {
			// The requests stay in pendingRequests, so onResume can pick them up.
			requestManager.removeRequestListener(this);
		}
	}

	/**
	 * For each pending request of a handled type, reattaches the listener if the request is still
	 * running, or replays its cached result, so a result that arrived while paused is still
	 * delivered.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!pendingRequests.isEmpty()) {
			// Only requests whose d() is 1, 2, 3 or 27 are handled here. Other values are left
			// alone.
			for (int i = 0; i < pendingRequests.size(); i++) {
				Request request = pendingRequests.get(i);
				if (request.getRequestType() == 2) {
					if (requestManager.isRequestInProgress(request)) {
						requestManager.addRequestListener(this, request);
					} else {
						requestManager.callListenerWithCachedData(this, request);
					}
				} else if (request.getRequestType() == 1 || request.getRequestType() == 3
						|| request.getRequestType() == 27) {
					if (requestManager.isRequestInProgress(request)) {
						requestManager.addRequestListener(this, request);
					} else {
						requestManager.callListenerWithCachedData(this, request);
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Ignores requests not in pendingRequests. Codes 409 and 406 flag the username and email
	 * fields, 401 means not found or an unknown Facebook user, and any other code gives a generic
	 * error.
	 */
	@Override
	public void onRequestConnectionError(Request request, int errorCode) {
		if (pendingRequests.contains(request)) {
			pendingRequests.remove(request);
			switch (errorCode) {
			case 409:
				enableButtons();
				progressDialog.dismiss();
				showErrorToast(R.string.error_username_taken);
				// usernameEditText is whichever field was bound last, which is the dialog's after
				// showCreateUserDialog.
				usernameEditText.setBackgroundResource(R.drawable.error_edittext_border);
				usernameEditText.setOnFocusChangeListener(this);
				usernameEditText.setSelected(false);
				break;
			case 406:
				enableButtons();
				progressDialog.dismiss();
				showErrorToast(R.string.error_email_taken);
				// emailEditText is set only by showCreateUserDialog.
				emailEditText.setBackgroundResource(R.drawable.error_edittext_border);
				emailEditText.setOnFocusChangeListener(this);
				emailEditText.setSelected(false);
				break;
			case 401:

				// unknown Facebook user: create one from the profile
				if (request.getRequestType() == 3) {
					// The spinner stays up and the buttons stay disabled while the profile is
					// fetched and the account created.
					requestFacebookProfile();
				} else {
					enableButtons();
					showErrorToast(R.string.username_not_found);
					progressDialog.dismiss();
					if (request.getRequestType() == 27)
						resetProgressDialog.dismiss();
				}
                 break;
                 
			// Closes both spinners as needed and shows the generic error.
			default:
				progressDialog.dismiss();
				if (request.getRequestType() == 27)
					resetProgressDialog.dismiss();
				enableButtons();
				showErrorToast(R.string.error_unknown);
				break;
			}
			
		}
	}

	/**
	 * Dismisses the sign-in spinner for any finished request, then acts on requests still pending.
	 * Guest trace: createGuestUser finishes as type 2, autoLogon is true so no dialog is
	 * dismissed, logon() reads preferences, and type 1 then opens GameListActivity.
	 */
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		progressDialog.dismiss();
		switch (request.getRequestType()) {
		case 2: { // user created
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				if (!autoLogon) {
					createUserDialog.dismiss();
				}
				// On the dialog path autoLogon is false, so logon() reuses the username and
				// password just typed into the dialog.
				logon();
			}
			break;
		}
		case 1: { // logged on
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				// The logon request returns the parsed User under this key.
				User user = resultData.getParcelable("com.zalvito.fenrevo.data.extra.user");
				app.userId = user.userID;
				// Marks the user online using the id as a string.
				DiceUtils.markOnline(app.userId.toString());
				// Fills displayName from a format string with userId in place of %1$d, so userId
				// must be an integral type.
				app.displayName = String.format(
						"https://gameservices.example/services/user/nosec/%1$d/avatar",
						app.userId);
				
				Intent intent = new Intent(this, GameListActivity.class);
				intent.putExtra("logon", "logon");
				startActivity(intent);
				speechText = resources.getString(R.string.vo_logging_in);
				// speechText is changed first so that the runnable speaks the logging-in message.
				handler.postDelayed(speechRunnable, 50);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				// finish removes the logon screen from the back stack after GameListActivity
				// starts.
				finish();
			}
			break;
		}
		case 27: // Password reset request sent
			if (pendingRequests.contains(request)) {
				resetProgressDialog.dismiss();
				pendingRequests.remove(request);
				passwordResetDialog.dismiss();
				showSuccessToast(R.string.reset_request_sent);
			}
			break;
		// Facebook logon success follows the same steps as case 1.
		case 3: { // logged on with Facebook
			if (pendingRequests.contains(request)) {
				pendingRequests.remove(request);
				User user = resultData.getParcelable("com.zalvito.fenrevo.data.extra.user");
				app.userId = user.userID;
				DiceUtils.markOnline(app.userId.toString());
				app.displayName = String.format(
						"https://gameservices.example/services/user/nosec/%1$d/avatar",
						app.userId);
				
				Intent intent = new Intent(this, GameListActivity.class);
				intent.putExtra("logon", "logon");
				startActivity(intent);
				
				speechText = resources.getString(R.string.vo_logging_in);
				handler.postDelayed(speechRunnable, 50);
				
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
			break;
		}

		}


	}

	/**
	 * No handling here; the request stays in pendingRequests.
	 */
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		
	}

	/**
	 * No handling here; the request stays in pendingRequests.
	 */
	@Override
	public void onRequestDataError(Request request) {
		
	}

}
