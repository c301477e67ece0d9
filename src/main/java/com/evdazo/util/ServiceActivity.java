/*
 * Bridges a blocking caller and Android's activity-result callback. startForResults registers a
 * Request under a fresh id, launches this activity with the id and the target intent, and waits on
 * the Request's monitor. onCreate finds the Request by id and starts the target for a result, and
 * onActivityResult stores the result, marks it done and wakes the caller. Removing the id when the
 * wait ends makes any late activity finish without reporting.
 */
package com.evdazo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts an activity for its result on behalf of a caller that is not an activity (a script
 * instruction on the engine thread): startForResults starts this invisible activity, which starts
 * the wanted one with startActivityForResult and hands its result back to the waiting caller.
 */
public class ServiceActivity extends Activity {

    /** Receives the result of the started activity, on the thread that called startForResults. */
    public interface OnResultCallback {
        void onResult(int resultCode, Intent data);
    }

    private static final String TAG = "MclDroidJava-ServiceActivity";
    private static final String EXTRA_INTENT = "com.evdazo.util.ServiceActivity.intent";
    private static final String EXTRA_REQUEST = "com.evdazo.util.ServiceActivity.request";
    private static final int REQUEST_CODE = 1;

    /**
     * Ids start at 1, so the default 0 from getIntExtra never matches a registered request.
     */
    private static final AtomicInteger NEXT_REQUEST = new AtomicInteger(1);
    private static final Map<Integer, Request> REQUESTS = new ConcurrentHashMap<Integer, Request>();

    /** One caller waiting for a result. */
    private static class Request {
        /**
         * Set under the Request's monitor, which also carries the wait and notify; resultCode
         * starts as RESULT_CANCELED.
         */
        boolean done;
        int resultCode = RESULT_CANCELED;
        Intent data;
        ServiceActivity activity;
    }

    /**
     * Starts the activity of the intent and waits for its result, then calls the callback with it.
     * Must not be called on the main thread, which delivers the result.
     *
     * @param timeoutMs how long to wait for the result; 0 or less waits until it comes
     * @param onTimeout run instead of the callback when no result came in time (the started
     *                  activity is then closed)
     */
    public static void startForResults(Context context, Intent intent, long timeoutMs, Runnable onTimeout, OnResultCallback callback) {
        int id = NEXT_REQUEST.getAndIncrement();
        Request request = new Request();
        // Registered before the activity starts so that onCreate can find it.
        REQUESTS.put(id, request);
        try {
            Intent starter = new Intent(context, ServiceActivity.class);
            starter.putExtra(EXTRA_INTENT, intent);
            starter.putExtra(EXTRA_REQUEST, id);
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(starter);

            long deadline = System.currentTimeMillis() + timeoutMs;
            synchronized (request) {
                // The loop guards against waking without a result; with no timeout, wait(0) blocks
                // until notifyAll.
                while (!request.done) {
                    // With timeoutMs 5000 started at time T, a wake-up at T+3000 waits 2000 more,
                    // and one at or after T+5000 leaves the loop.
                    long wait = timeoutMs > 0 ? deadline - System.currentTimeMillis() : 0;
                    if (timeoutMs > 0 && wait <= 0) {
                        break;
                    }
                    try {
                        request.wait(wait);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Interrupted while waiting for an activity result", e);
                        break;
                    }
                }
            }
        } finally {
            // Removed on every exit, including an exception from startActivity, so a later
            // onCreate or onActivityResult finds no request.
            REQUESTS.remove(id);
        }

        if (request.done) {
            if (callback != null) {
                // The callback runs on the caller's thread after the wait, not on the main thread.
                callback.onResult(request.resultCode, request.data);
            }
        } else {
            Log.d(TAG, "No result from " + intent + " in " + timeoutMs + " ms");
            final ServiceActivity activity;
            synchronized (request) {
                activity = request.activity;
            }
            if (activity != null) {
                // Finishing runs on the UI thread; finishActivity closes the started activity by
                // its request code, then this activity closes itself.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finishActivity(REQUEST_CODE);
                        activity.finish();
                    }
                });
            }
            if (onTimeout != null) {
                onTimeout.run();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Request request = REQUESTS.get(getIntent().getIntExtra(EXTRA_REQUEST, 0));
        if (request == null) {
            // the caller stopped waiting
            finish();
            return;
        }
        synchronized (request) {
            request.activity = this;
        }
        // A non-null state means the activity is being recreated after the target was already
        // started, so the target is not started again.
        if (savedInstanceState == null) {
            Intent intent = getIntent().getParcelableExtra(EXTRA_INTENT);
            // started from this activity, it needs no new task; in a new task its result would be
            // cancelled at once
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No activity for " + intent, e);
                // Reports a missing target as a cancelled result, which also wakes the caller and
                // finishes this activity.
                onActivityResult(REQUEST_CODE, RESULT_CANCELED, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Request request = REQUESTS.get(getIntent().getIntExtra(EXTRA_REQUEST, 0));
        if (request != null) {
            synchronized (request) {
                request.resultCode = resultCode;
                request.data = data;
                request.done = true;
                // Cleared so a timeout path running afterwards has no activity to close.
                request.activity = null;
                request.notifyAll();
            }
        }
        finish();
    }
}
