/*
 * Shows help pages from a web help site in an embedded WebView, in the app's language, with a
 * spinner to switch topics and an entry that composes a support email. setupHelpView loads the FAQ
 * first, sets up ads and, with TalkBack on, speaks an explanation. Later spinner selections map a
 * position to a page path and a spoken message and hand them to showHelpPage. With TalkBack on, a
 * page is both offered to an external viewer and loaded in the WebView.
 */
package com.zalvito.fenrevo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;

public class HelpActivity extends DataDroidActivity implements AdapterView.OnItemSelectedListener {

     FenreVoApplication app;
     Resources            resources;
     SharedPreferences    preferences;
     WebView              webView;
     TextView             fenreVoHelpText;
      
     /**
      * Counts ignored selection events. Spinner reports its initial selection through
      * onItemSelected, and that first event is skipped so the FAQ already loaded is not reloaded;
      * after it the counter stays at 1.
      */
     private int          selectionEvents = 0;
      
     /**
      * Must run before setupHelpView, which reads app and resources.
      */
     private void initFields() {
          app = (FenreVoApplication) getApplication();
          resources = getResources();
     }
      
     private void setupHelpView(Bundle savedInstanceState) {

    	 Spinner spinner = (Spinner) findViewById(R.id.help_spinner);
    	 spinner.setOnItemSelectedListener(this);
    	 
    	 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
    			 this, 
    			 R.array.help_array, 
    			 android.R.layout.simple_spinner_item);

    	 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	 spinner.setAdapter(adapter);    	 
    	 spinner.setContentDescription(resources.getString(R.string.vo_help_spinner_desc));      
      
         webView = (WebView) findViewById(R.id.helpWebview);
         // The page path is appended after app.language, so each language has its own set of
         // pages; FAQ is the first page shown.
         webView.loadUrl("https://help.example/help/droid/" + app.language + "/faq.htm");
         webView.setBackgroundColor(Color.TRANSPARENT);
         WebSettings webSettings = webView.getSettings();
         // LOAD_NO_CACHE makes every load fetch from the network instead of a cached copy; DOM
         // storage is enabled for pages that use it.
         webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
         webSettings.setDomStorageEnabled(true);
         fenreVoHelpText = (TextView) findViewById(R.id.fenreVoHelp);
         fenreVoHelpText.setTypeface(app.fontGrobold);
         
    	 // Ads are hidden when either adFree or hintsShown is set; otherwise a default ad request
    	 // is loaded into the view.
    	 if (app.adFree || app.hintsShown) {
    		 AdView t = (AdView) this.findViewById(R.id.adView);
    		 t.setVisibility(View.GONE);
    	 } else {
    		 ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    	 }
    	 
         // Speaks the help explanation with QUEUE_FLUSH, which cuts off speech in progress; the
         // Lollipop check picks the speak overload the device supports.
         if (app.talkBackOn) {
        	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            	 app.tts.speak(resources.getString(R.string.vo_help_explanation), TextToSpeech.QUEUE_FLUSH, null, null);
        	 } else {
            	 app.tts.speak(resources.getString(R.string.vo_help_explanation), TextToSpeech.QUEUE_FLUSH, null);
        	 }
         }
     }
      
     /**
      * Asks for any app that handles text/html to open url, always through a chooser with an empty
      * title.
      */
     public void launchViewer(Uri url) {
               
         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setDataAndType(url, "text/html");
         startActivity(Intent.createChooser(intent, ""));
         
     }
      
     /**
      * Builds the page URL from the help base, app.language and startPage. With TalkBack on, it
      * queues popupMessage with QUEUE_ADD so it follows any current speech, opens the page in an
      * external viewer and also loads it in the WebView; otherwise only the WebView loads it.
      */
     public void showHelpPage(String startPage, String popupMessage) {
          
          String url = "https://help.example/help/droid/" + app.language + startPage;
          if (app.talkBackOn) {
        	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            	  app.tts.speak(popupMessage, TextToSpeech.QUEUE_ADD, null, null);
        	  } else {
            	  app.tts.speak(popupMessage, TextToSpeech.QUEUE_ADD, null);
        	  }
              launchViewer(Uri.parse(url));
              webView.loadUrl(url);
         } else {
              webView.loadUrl(url);
         }
     }
      
     @Override
     public void onCreate(Bundle savedInstanceState) {
          
         super.onCreate(savedInstanceState);
      
         setContentView(R.layout.activity_help);
      
         initFields();
         setupHelpView(savedInstanceState);
      
         // preferences is read only in the support-email branch of onItemSelected, which runs
         // after onCreate returns.
         preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
     }

     /**
      * Positions 0 to 10 each set a page path and a spoken message, starting from FAQ defaults;
      * position 11 clears send and composes a support email instead of showing a page. A position
      * above 11 keeps the defaults and loads the FAQ with an empty message.
      */
     @Override
     public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    	 if (selectionEvents < 1) {

    		 ++selectionEvents;

    	 } else {

    		 String startPage = "/faq.htm";
    		 boolean send = true;
    		 String popupMessage = "";
    		 
    		 switch (position) {
    			 
	    		 case (0): {
	    			 popupMessage = resources.getString(R.string.vo_faq_message);
	    			 startPage = "/faq.htm";
	    			 break;
	    		 }
	    		 
	    		 case (1): {
	    			 popupMessage = resources.getString(R.string.vo_create_message);
	    			 startPage = "/createGame.htm";
	    			 break;
	    		 }
	    		 
	    		 case (2): {
	    			 popupMessage = resources.getString(R.string.vo_tourn_message);
	    			 startPage = "/tournament.htm";
	    			 break;
	    		 }
	    		 
	    		 case (3): {
	    			 popupMessage = resources.getString(R.string.vo_farkle_message);
	    			 startPage = "/farkle.htm";
	    			 break;
	    		 }
	    		 
	    		 case (4): {
	    			 popupMessage = resources.getString(R.string.vo_yatzy_message);
	    			 startPage = "/yatzy.htm";
	    			 break;
	    		 }
	    		 
	    		 case (5): {
	    			 popupMessage = resources.getString(R.string.vo_talnorio_message);
	    			 startPage = "/talnorio.htm";
	    			 break;
	    		 }
	    		 
	    		 case (6): {
	    			 popupMessage = resources.getString(R.string.vo_pig_message);
	    			 startPage = "/pig.htm";
	    			 break;
	    		 }
	    		 
	    		 case (7): {
	    			 popupMessage = resources.getString(R.string.vo_pig_message);
	    			 startPage = "/threes.htm";
	    			 break;
	    		 }
	    		 
	    		 case (8): {
	    			 popupMessage = resources.getString(R.string.vo_pig_message);
	    			 startPage = "/onefour.htm";
	    			 break;
	    		 }
	    		 
	    		 case (9): {
	    			 popupMessage = resources.getString(R.string.vo_stats_message);
	    			 startPage = "/stats.htm";
	    			 break;
	    		 }
	    		 
	    		 case (10): {
	    			 popupMessage = resources.getString(R.string.vo_settings_message);
	    			 startPage = "/settings.htm";
	    			 break;
	    		 }
	    		 
	    		 case (11): {
	    			 send = false;
	    			 
	     			// version stays 0 if the package lookup throws, so the email still goes out
	     			// with build = 0.
	     			int version = 0;
	    			try {
	    			    PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
	    			    version = pInfo.versionCode;
	    			} catch (PackageManager.NameNotFoundException e1) {
	    			}

	    			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    			emailIntent.setType("text/plain");
	    			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
	    			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Dice World Suggestions - Droid");
	    			// The body lists account and device details, one "name = value" per line, and
	    			// ends with a blank line.
	    			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
	    					"username = " + (preferences.getString("username", "n/a")) +
	    	    			"\nuser id = " + app.userId +
	    	    			"\ncountry = " + app.country +
	    	    			"\nbuild = " + version +
	    	    			"\nuser id2 = " + app.notificationFlags +
	    	    			"\nOS Version = " + android.os.Build.VERSION.RELEASE +
	    	    			"\nBrand = " + Build.BRAND +
	    	    			"\nModel = " + Build.MODEL +
	    	    			"\nTalkBack = " + app.talkBackOn + "\n\n");
	
	    			// The chooser, with an empty title, lets the user pick which mail app sends
	    			// the message.
	    			startActivity(Intent.createChooser(emailIntent, ""));
	    			break;
	    		 }
	    		 
    		 }
    		 
    		 if (send) {
    			 showHelpPage(startPage, popupMessage);
    		 }
 
    	 }

     }
     
     @Override
     public void onNothingSelected(AdapterView<?> parent) {
     }

}
