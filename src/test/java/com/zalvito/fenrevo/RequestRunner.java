package com.zalvito.fenrevo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;

import org.robolectric.RuntimeEnvironment;

import requests.RequestDispatcher;

/** Runs a request through the app's RequestDispatcher and waits for the listener's callback. */
public final class RequestRunner implements RequestListener {

    public Bundle result;
    public int statusCode;
    public String outcome;

    public static RequestRunner run(Request request) {
        RequestRunner runner = new RequestRunner();
        RequestDispatcher.getInstance(RuntimeEnvironment.getApplication()).execute(request, runner);
        long end = System.currentTimeMillis() + 20000;
        while (runner.outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (runner.outcome == null) {
            throw new AssertionError("request type " + request.getRequestType() + " did not finish");
        }
        return runner;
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
