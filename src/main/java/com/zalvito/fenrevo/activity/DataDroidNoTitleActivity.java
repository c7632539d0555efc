/*
 * Same request and state plumbing as DataDroidActivity but without any window or layout setup, so
 * subclasses install their own content and window features. It creates the request dispatcher,
 * restores or creates pendingRequests, saves it under the same key on state save, and takes the
 * image cache from the application.
 */
package com.zalvito.fenrevo.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvito.fenrevo.FenreVoApplication;

import java.util.ArrayList;

import imagecache.AppState;
import requests.RequestDispatcher;

public class DataDroidNoTitleActivity extends FragmentActivity  {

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

    protected ImageView navbarImage;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected AppState store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestManager = RequestDispatcher.getInstance(this);

        // pendingRequests is never null after onCreate; a missing bundle or key yields an empty
        // list.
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
        outState.putParcelableArrayList("savedStateRequestList", pendingRequests);
    }


}
