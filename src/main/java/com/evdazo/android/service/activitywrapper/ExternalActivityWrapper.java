package com.evdazo.android.service.activitywrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.listener.ActivityResultListener;

import java.io.File;
import java.io.Serializable;

/**
 * The class starts other applications using the provided package name, wait for the result returned by the
 * other application and files the result to the {@link ExternalActivityFinishCallback}
 */
public class ExternalActivityWrapper extends Activity {

    private static final String DATA_KEY = "android.service.activitywrapper.external.data";
    private static final String ACTION_KEY = "android.service.activitywrapper.external.action";
    private static final String TYPE_KEY = "android.service.activitywrapper.external.type";
    private static final String CHOOSER_KEY = "android.service.activitywrapper.showchooser";
    private static final String INTENT_KEY = "android.service.activitywrapper.external.intent";
    /**
     * Shared lock and handoff point: the caller waits on it and the wrapper activity notifies it
     * once a result arrives.
     */
    private static final Object[] EXTERNAL_ACTIVITY_MONITOR = new Object[0];
    /**
     * Static result slots written by onActivityResult and read by the waiting caller; they hold
     * one pending request at a time.
     */
    private static Intent resultIntent;
    private static int resultCode;

    /**
     * The class is a base class for the callback that will be executed once the
     * {@link ExternalActivityWrapper#startExternalActivityAndWait(Context, String, String, String, ExternalActivityFinishCallback, boolean)}
     * will receive the result code from the launched activity
     */
    public static abstract class ExternalActivityFinishCallback {
        // used by the class
        abstract void onActivityResult(final int resultCode, final Intent resultIntent);
    }

    /**
     * The method can be used for running any type of an external action and it will wait for the activity return value.
     *
     * @param ctx
     *            the context that will be used for accessing the applications
     * @param data
     *            the path of the package file for the view action, otherwise the package name
     * @param action
     *            the intent action that will be performed
     * @param type
     *            the data type passed along with the request
     * @param callback
     *            the call back that will be executed once the result is received
     * @param showChooser
     *            whether the activity chooser is shown
     * @return the result code
     */
    public static int startExternalActivityAndWait(final Context ctx, final String data, final String action,
                                                   final String type, final ExternalActivityFinishCallback callback, final boolean showChooser) {
        return startExternalActivityAndWait(ctx, data, action, type, callback, showChooser, null);
    }

    /**
     * Starts the given intent and waits for its result, handed to the listener with the request code.
     */
    public static void startExternalActivityAndWait(final Context ctx, final Intent intent, final int requestCode, final ActivityResultListener listener) {
        startExternalActivityAndWait(ctx, null, null, null, new ExternalActivityFinishCallback() {
            @Override
            void onActivityResult(final int resultCode, final Intent resultIntent) {
                listener.onActivityResult(requestCode, resultCode, resultIntent);
            }
        }, false, intent);
    }

    private static int startExternalActivityAndWait(final Context ctx, final String data, final String action,
                                                    final String type, final ExternalActivityFinishCallback callback, final boolean showChooser, final Intent external) {
        int retvalue = 0;
        // Holding the monitor for the whole call serializes requests, so a second caller cannot
        // overwrite the shared result slots mid-flight.
        synchronized (EXTERNAL_ACTIVITY_MONITOR) {
            Intent intent1 = new Intent();
            intent1.putExtra(ACTION_KEY, action);
            intent1.putExtra(DATA_KEY, data);
            intent1.putExtra(TYPE_KEY, type);
            intent1.putExtra(CHOOSER_KEY, showChooser);
            intent1.putExtra(INTENT_KEY, external);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setClass(ctx, ExternalActivityWrapper.class);
            // Started from the application context with NEW_TASK, since the caller's context may
            // not be an activity.
            MclAndroidApplication.getAppContext().startActivity(intent1);
            try {
                // Blocks the calling thread until onActivityResult notifies, so this must not run
                // on the main thread, which has to deliver that result. An interrupt ends the wait
                // early and the stored result is used as is.
                EXTERNAL_ACTIVITY_MONITOR.wait();
            } catch (InterruptedException e) {
            }
            // The result slots are cleared in finally so that a throwing callback cannot leak
            // stale values into the next request.
            try {
                if (callback != null) {
                    callback.onActivityResult(resultCode, resultIntent);
                }
                retvalue = resultCode;
            } finally {
                resultCode = 0;
                resultIntent = null;
            }
        }
        return retvalue;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated: the target was already started and its result comes to this instance.
            return;
        }
        final Intent caller = getIntent();
        final Serializable data = caller.getSerializableExtra(DATA_KEY);
        // Only a given intent or String data launches anything; Uri data or a missing extra starts
        // no activity and sends no notify, so a waiting caller stays blocked.
        final Intent external = caller.getParcelableExtra(INTENT_KEY);
        if (external != null) {
            startActivityForResult(external, 66554411);
        } else if (data instanceof Uri) {
            // Uri data is not handled
        } else if (data instanceof String) {
            final Intent intent = new Intent(caller.getStringExtra(ACTION_KEY));
            caller.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // For the view action the data is a file path opened with the package-archive type;
            // any other action receives a package: URI built from a package name.
            if (Intent.ACTION_VIEW.equals(caller.getStringExtra(ACTION_KEY))) {
                intent.setDataAndType(Uri.fromFile(new File((String) data)), "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromParts("package", (String) data, null), null);
            }

            // The chooser is shown unless the extra explicitly says false.
            if (caller.getBooleanExtra(CHOOSER_KEY, true)) {
                startActivityForResult(Intent.createChooser(intent, "Install new Mcl Runtime"), 66554411);
            } else {
                startActivityForResult(intent, 66554411);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result slots are written before the notify so the woken caller sees them.
        ExternalActivityWrapper.resultIntent = data;
        ExternalActivityWrapper.resultCode = resultCode;
        synchronized (EXTERNAL_ACTIVITY_MONITOR) {
            EXTERNAL_ACTIVITY_MONITOR.notifyAll();
        }
        finish();
    }

    @Override
    protected void onPause() {
        Log.d("MclDroidJava-" + "INSTALLER", "ExternalActivityWrapper.onPause()");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("MclDroidJava-" + "INSTALLER", "ExternalActivityWrapper.onResume()");
        super.onResume();
    }
}
