/*
 * Stand-in for DataDroid's RequestManager (the library is not served by any registry): runs each
 * request through the operation its RequestService gives for the request's type, on the service's
 * worker threads, and hands the outcome to the listeners on the main thread. An outcome no
 * listener was there for is kept until callListenerWithCachedData hands it on.
 */
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import com.foxykeep.datadroid.service.RequestService;

import exception.ConnectionException;
import exception.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public abstract class RequestManager {

    /** Receives the outcome of a request. */
    public interface RequestListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        /**
         * This stub never calls onRequestCustomError, while DataDroid's manager calls it when an
         * operation throws its custom request exception.
         */
        void onRequestCustomError(Request request, Bundle resultData);
    }

    private interface Outcome {
        void deliver(RequestListener listener);
    }

    private static final String TAG = "RequestManager";

    private final Context context;
    private final RequestService service;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Request, List<RequestListener>> running = new HashMap<>();
    private final Map<Request, Outcome> finished = new HashMap<>();

    /**
     * The service is built with its no-argument constructor and used as a plain object. Android
     * never creates or starts it, so its lifecycle callbacks don't run, unlike DataDroid, which
     * starts the service with an Intent.
     */
    protected RequestManager(Context context, Class<? extends RequestService> serviceClass) {
        this.context = context.getApplicationContext();
        try {
            service = serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + serviceClass, e);
        }
        executor = service.newExecutor();
    }

    public final void execute(final Request request, RequestListener listener) {
        synchronized (this) {
            List<RequestListener> listeners = running.get(request);
            if (listeners == null) {
                listeners = new ArrayList<>();
                running.put(request, listeners);
                // DataDroid hands the request to its service in an Intent: the operation works on
                // a copy taken now, not on objects the caller goes on changing.
                final Request sent = copyOf(request);
                executor.execute(() -> run(request, sent));
            }
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private static Request copyOf(Request request) {
        Parcel parcel = Parcel.obtain();
        try {
            request.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Request.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private void run(Request request, Request sent) {
        Outcome outcome;
        try {
            RequestService.Operation operation = service.getOperationForType(request.getRequestType());
            if (operation == null) {
                throw new IllegalStateException("no operation for request type " + request.getRequestType());
            }
            Bundle result = operation.execute(context, sent);
            outcome = listener -> listener.onRequestFinished(request, result);
        } catch (RequestException e) {
            int statusCode = e.getStatusCode();
            outcome = listener -> listener.onRequestConnectionError(request, statusCode);
        } catch (ConnectionException | RuntimeException e) {
            Log.e(TAG, "request type " + request.getRequestType() + " failed", e);
            outcome = listener -> listener.onRequestDataError(request);
        }
        final Outcome done = outcome;
        mainHandler.post(() -> finish(request, done));
    }

    private void finish(Request request, Outcome outcome) {
        List<RequestListener> listeners;
        synchronized (this) {
            listeners = running.remove(request);
            if (listeners == null || listeners.isEmpty()) {
                // Every outcome that finds no listener is kept, with no size limit, until
                // callListenerWithCachedData takes it. DataDroid caches a result only when the
                // request enables its memory cache.
                finished.put(request, outcome);
                return;
            }
        }
        for (RequestListener listener : listeners) {
            outcome.deliver(listener);
        }
    }

    public final synchronized boolean isRequestInProgress(Request request) {
        return running.containsKey(request);
    }

    public final synchronized void addRequestListener(RequestListener listener, Request request) {
        List<RequestListener> listeners = running.get(request);
        if (listeners != null && listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final synchronized void removeRequestListener(RequestListener listener) {
        for (List<RequestListener> listeners : running.values()) {
            listeners.remove(listener);
        }
    }

    public final void callListenerWithCachedData(RequestListener listener, Request request) {
        Outcome outcome;
        synchronized (this) {
            outcome = finished.remove(request);
        }
        if (outcome != null && listener != null) {
            outcome.deliver(listener);
        }
    }
}
