/*
 * Stand-in for DataDroid's RequestService (the library is not served by any registry): maps a
 * request type to the operation that serves it. The RequestManager runs the operations in the
 * app's own process on this service's worker threads.
 */
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.foxykeep.datadroid.requestmanager.Request;

import exception.ConnectionException;
import exception.RequestException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RequestService extends Service {

    /** One kind of work: reads the request's parameters and returns the result data. */
    public interface Operation {
        Bundle execute(Context context, Request request) throws RequestException, ConnectionException;
    }

    public abstract Operation getOperationForType(int requestType);

    protected int getMaximumNumberOfThreads() {
        return 1;
    }

    /** The worker threads operations of this service run on. */
    public final ExecutorService newExecutor() {
        return Executors.newFixedThreadPool(getMaximumNumberOfThreads());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
