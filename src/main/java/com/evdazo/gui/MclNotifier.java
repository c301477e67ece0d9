/*
 * Shows the current runtime notification icon from shared preferences and opens the activity
 * stored there on a tap. Values are read from preferences each time they are needed: refresh runs
 * on construction, on attach and on every preference change while attached, and openTarget runs on
 * each click. The change listener is registered only between attach and detach.
 */
package com.evdazo.gui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evdazo.android.MclAndroidApplication;

/**
 * Toolbar icon of the runtime notification (MclAndroidApplication.notify / clearNotify): shows its
 * icon while there is one; a tap opens the activity it names.
 */
public class MclNotifier extends ImageView implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final SharedPreferences preferences;

    public MclNotifier(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        preferences = context.getSharedPreferences(MclAndroidApplication.NOTIFICATION_PREFS, Context.MODE_PRIVATE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openTarget();
            }
        });
        refresh();
    }

    private void refresh() {
        int icon = preferences.getInt("icon", 0);
        // An icon of 0 means no notification; the view becomes INVISIBLE, so it keeps its place in
        // the toolbar.
        if (icon == 0) {
            setImageDrawable(null);
            setVisibility(INVISIBLE);
        } else {
            setImageResource(icon);
            setVisibility(VISIBLE);
        }
    }

    private void openTarget() {
        String className = preferences.getString("targetIntentActivityClassname", null);
        // With no stored target, a tap does nothing.
        if (className == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(getContext(), className);
        // The flags default to FLAG_ACTIVITY_NEW_TASK, which a start from a non-activity context
        // requires.
        intent.addFlags(preferences.getInt("targetIntentFlag", Intent.FLAG_ACTIVITY_NEW_TASK));
        try {
            getContext().startActivity(intent);
        } catch (RuntimeException e) {
            Log.e("MclDroidJava", "Cannot open notification target " + className, e);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Refreshes again on attach to pick up changes made while the view was detached and not
        // listening.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDetachedFromWindow();
    }
}
