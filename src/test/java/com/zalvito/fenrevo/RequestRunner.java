/*
 * Test helper that sends one datadroid Request through the app's RequestDispatcher, with a fresh
 * RequestRunner as its listener. It then runs the main looper until one of the four callbacks
 * records an outcome, or until the time runs out. Each callback writes a short outcome word and,
 * where one exists, the result bundle or status code, so callers branch on outcome and read
 * result. signUpAndIn and logIn build on run: they create an account and then log in, taking the
 * User from the login result.
 */
package com.zalvito.fenrevo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;
import com.zalvito.fenrevo.data.model.Logon;
import com.zalvito.fenrevo.data.model.User;
import com.zalvito.fenrevo.data.model.UserCreate;

import org.robolectric.RuntimeEnvironment;

import requests.GameRequests;
import requests.RequestDispatcher;

/** Runs a request through the app's RequestDispatcher and waits for the listener's callback. */
public final class RequestRunner implements RequestListener {

    /**
     * Set by the finished and custom-error callbacks only; it stays null after a connection or
     * data error.
     */
    public Bundle result;
    /**
     * Set only on a connection error; it stays 0 for every other outcome.
     */
    public int statusCode;
    /**
     * Null until a callback fires, so run uses it as its done flag.
     */
    public String outcome;

    public static RequestRunner run(Request request) {
        RequestRunner runner = new RequestRunner();
        RequestDispatcher.getInstance(RuntimeEnvironment.getApplication()).execute(request, runner);
        // Deadline of 20000 ms, which is 20 seconds, measured on the wall clock.
        long end = System.currentTimeMillis() + 20000;
        while (runner.outcome == null && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main thread, so a callback posted there can fire inside
            // this loop.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of ending the wait early without
                // an outcome.
                throw new AssertionError(e);
            }
        }
        if (runner.outcome == null) {
            throw new AssertionError("request type " + request.getRequestType() + " did not finish");
        }
        return runner;
    }

    /** Creates the account on the server and signs in as it (session and user ID in the prefs). */
    public static long signUpAndIn(String name) {
        UserCreate account = new UserCreate();
        account.username = name;
        // Password and email are derived from the name, e.g. "ann" gets "ann-pw", so logIn can
        // repeat the password.
        account.password = name + "-pw";
        account.email = name + "@mail.example";
        // The create result is not checked, so a failed sign-up shows up as a failed login below.
        run(GameRequests.createUser(account));
        return logIn(name, name + "-pw").userID;
    }

    public static User logIn(String name, String password) {
        Logon logon = new Logon();
        logon.username = name;
        logon.password = password;
        RequestRunner login = run(GameRequests.logon(logon));
        // Any outcome other than "finished" fails, and the message names the outcome.
        if (!"finished".equals(login.outcome)) {
            throw new AssertionError("login of " + name + ": " + login.outcome);
        }
        // Null if the login bundle has no user under this key.
        return login.result.getParcelable("com.zalvito.fenrevo.data.extra.user");
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        result = resultData;
        outcome = "finished";
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        this.statusCode = statusCode;
        outcome = "connection";
    }

    @Override
    public void onRequestDataError(Request request) {
        outcome = "data";
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        result = resultData;
        outcome = "custom";
    }
}
