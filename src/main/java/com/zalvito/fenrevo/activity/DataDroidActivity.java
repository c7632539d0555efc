/*
 * Base activity that installs the welcome layout with a custom title bar and gives subclasses a
 * DataDroid request dispatcher, a list of pending requests and the application's image cache. The
 * pending list is written to the saved state and read back on recreation, so a subclass can
 * reattach to requests that were still running. A subclass whose simple name is "TwitterActivity"
 * gets the welcome layout without the custom title bar, and its nav bar fields stay null.
 */
package com.zalvito.fenrevo.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;

import java.util.ArrayList;

import imagecache.AppState;
import requests.RequestDispatcher;

public class DataDroidActivity extends FragmentActivity {

	/**
	 * Class back end. Instantiate it at <code>onCreate</code> (use
	 * <code>getInstance()</code> )and unregister it at <code>onPause</code> (use
	 * <code>unregister())</code>
	 */
	protected RequestDispatcher requestManager;

	/**
	 * List of pending requests, kept in the saved instance state.
	 */
	protected ArrayList<Request> pendingRequests;

    protected RelativeLayout navBar;
    protected ImageView navbarImage;
    protected ImageView leftButton;
    protected ImageView rightButton;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected AppState store;

	public AppState getStore() {
		return store;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String className = getClass().getSimpleName();
		// The match is on the runtime subclass name, ignoring case, so only that activity skips
		// the custom title.
		if(className.equalsIgnoreCase("TwitterActivity")) {
			setContentView(R.layout.activity_welcome);	
		} else { 
            // The custom title feature must be requested before setContentView, and the title
            // layout can only be set with setFeatureInt after it. The nav bar views live in
            // window_title, so they are looked up after that call.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(R.layout.activity_welcome);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.window_title);
            navBar = (RelativeLayout)findViewById(R.id.main_nav_bar);
            navbarImage = (ImageView)findViewById(R.id.navbar_img);
            leftButton = (ImageView)findViewById(R.id.left_button);
            leftButton.setContentDescription(getString(R.string.back_button));
            rightButton = (ImageView)findViewById(R.id.right_button);
		}

		requestManager = RequestDispatcher.getInstance(this);

		// Falls back to an empty list when there is no saved state or the saved bundle lacks the
		// key. Subclasses can therefore rely on pendingRequests being non-null after onCreate.
		if (savedInstanceState != null) {
			pendingRequests = savedInstanceState.getParcelableArrayList("savedStateRequestList");
			if (pendingRequests == null) {
				pendingRequests = new ArrayList<Request>();
			}
		} else {
			pendingRequests = new ArrayList<Request>();
		}
		
		store = ((FenreVoApplication)getApplication()).imageCache;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate reads.
		outState.putParcelableArrayList("savedStateRequestList", pendingRequests);
	}
}
