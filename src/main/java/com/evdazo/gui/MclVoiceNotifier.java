/*
 * Shows a voice-recognition status icon chosen from two inputs: the state last passed to setState,
 * and the headset source, battery and mute flags read from MclEngineProxy's headset manager.
 * getImageDrawable combines them into a source index and an effective state, then returns one of
 * the cached drawables. The constructor, setState and onHeadsetStateChanged all go through it.
 * While running, the blinker alternates the off and on images for the last computed source until
 * stopBlinking removes it. Clicking the icon asks the voice service to show its settings.
 */
package com.evdazo.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.R;

public class MclVoiceNotifier extends ImageView implements View.OnClickListener {
	public static final int STATE_OFF = 0;
	public static final int STATE_ACCEPT = 1;
	public static final int STATE_REJECT = 2;
	public static final int STATE_DETECT = 3;
	public static final int STATE_ON = 4;
	public static final int STATE_ERROR = 5;
	public static final int STATE_MUTE = 6;
	public static final int STATE_ACCEPT_LOW = 7;

	/**
	 * Replaces the bluetooth source 2 when the headset reports a low battery, so the fourth slot
	 * of each drawable array is used.
	 */
	public static final int SOURCE_BLUETOOTH_LOW = 3;

	private int currentState = STATE_OFF;

    // shared by all instances, loaded once by the first constructor call
	private static Drawable[] DRAWABLE_OFF = new Drawable[4];
	private static Drawable[] DRAWABLE_ACCEPT = new Drawable[4];
	private static Drawable[] DRAWABLE_ACCEPT_LOW = new Drawable[4];
	private static Drawable[] DRAWABLE_REJECT = new Drawable[4];
	private static Drawable[] DRAWABLE_DETECT = new Drawable[4];
	private static Drawable[] DRAWABLE_ON = new Drawable[4];
	private static Drawable[] DRAWABLE_ERROR = new Drawable[4];
	private static Drawable[] DRAWABLE_MUTE = new Drawable[4];

    /**
     * Static, so startBlinking and stopBlinking clear callbacks posted by every instance of this
     * view, not just this one; asrStateHandler is a separate handler and is untouched.
     */
    private static final Handler blinkerHandler = new Handler(Looper.getMainLooper());

	private static final Handler asrStateHandler = new Handler(Looper.getMainLooper()); // applies asr state changes on the main thread

	/**
	 * Source index from the latest getImageDrawable call (0 to 3); the blinker reads it so
	 * blinking follows the current headset.
	 */
	int currentSource = 0;

    private Runnable blinker = new Runnable() {
        private boolean toggle = false;

        @Override
        public void run() {
            // Each tick swaps the on and off image and reschedules itself one second later, so any
            // image set by setState or a headset refresh is overwritten at the next tick while
            // blinking runs.
            MclVoiceNotifier.this.setImageDrawable(toggle ? DRAWABLE_OFF[currentSource] : DRAWABLE_ON[currentSource]);
            toggle = !toggle;

            blinkerHandler.postDelayed(this, 1000);
        }
    };

	public MclVoiceNotifier(Context context) {
		super(context);

		// Slots 0 to 2 follow the raw headset source and slot 3 holds the *_low bluetooth images;
		// testing one slot is enough because this block fills all 32 entries together.
		if (DRAWABLE_OFF[0] == null) { // set stuff up
			DRAWABLE_OFF[0] = getResources().getDrawable(R.drawable.internal_pause);
			DRAWABLE_ACCEPT[0] = getResources().getDrawable(R.drawable.internal_high);
			DRAWABLE_ACCEPT_LOW[0] = getResources().getDrawable(R.drawable.internal_medium);
			DRAWABLE_REJECT[0] = getResources().getDrawable(R.drawable.internal_low);
			DRAWABLE_DETECT[0] = getResources().getDrawable(R.drawable.internal_speech);
			DRAWABLE_ON[0] = getResources().getDrawable(R.drawable.internal_base);
            DRAWABLE_MUTE[0] = getResources().getDrawable(R.drawable.internal_mute);
            DRAWABLE_ERROR[0] = getResources().getDrawable(R.drawable.internal_error);

			DRAWABLE_OFF[1] = getResources().getDrawable(R.drawable.external_pause);
			DRAWABLE_ACCEPT[1] = getResources().getDrawable(R.drawable.external_high);
			DRAWABLE_ACCEPT_LOW[1] = getResources().getDrawable(R.drawable.external_medium);
			DRAWABLE_REJECT[1] = getResources().getDrawable(R.drawable.external_low);
			DRAWABLE_DETECT[1] = getResources().getDrawable(R.drawable.external_speech);
			DRAWABLE_ON[1] = getResources().getDrawable(R.drawable.external_base);
            DRAWABLE_MUTE[1] = getResources().getDrawable(R.drawable.external_mute);
            DRAWABLE_ERROR[1] = getResources().getDrawable(R.drawable.external_error);

			DRAWABLE_OFF[2] = getResources().getDrawable(R.drawable.bluetooth_pause);
			DRAWABLE_ACCEPT[2] = getResources().getDrawable(R.drawable.bluetooth_high);
			DRAWABLE_ACCEPT_LOW[2] = getResources().getDrawable(R.drawable.bluetooth_medium);
			DRAWABLE_REJECT[2] = getResources().getDrawable(R.drawable.bluetooth_low);
			DRAWABLE_DETECT[2] = getResources().getDrawable(R.drawable.bluetooth_speech);
			DRAWABLE_ON[2] = getResources().getDrawable(R.drawable.bluetooth_base);
            DRAWABLE_MUTE[2] = getResources().getDrawable(R.drawable.bluetooth_mute);
            DRAWABLE_ERROR[2] = getResources().getDrawable(R.drawable.bluetooth_error);

			DRAWABLE_OFF[3] = getResources().getDrawable(R.drawable.bluetooth_pause_low);
			DRAWABLE_ACCEPT[3] = getResources().getDrawable(R.drawable.bluetooth_high_low);
			DRAWABLE_ACCEPT_LOW[3] = getResources().getDrawable(R.drawable.bluetooth_medium_low);
			DRAWABLE_REJECT[3] = getResources().getDrawable(R.drawable.bluetooth_low_low);
			DRAWABLE_DETECT[3] = getResources().getDrawable(R.drawable.bluetooth_speech_low);
			DRAWABLE_ON[3] = getResources().getDrawable(R.drawable.bluetooth_base_low);
            DRAWABLE_MUTE[3] = getResources().getDrawable(R.drawable.bluetooth_mute_low);
            DRAWABLE_ERROR[3] = getResources().getDrawable(R.drawable.bluetooth_error_low);
		}
		// Shows the STATE_OFF image for whatever headset source is current at construction.
		setImageDrawable(getImageDrawable());

		setOnClickListener(this);
	}

	public void setState(final int state) {
		currentState = state;
		setImageDrawable(getImageDrawable());
	}

	private Drawable getImageDrawable() {
		boolean batteryLow = false;
		boolean mute = false;
		int source = 0;

        // With no headset manager, source stays 0 and battery and mute stay false; the source is
        // used directly as an array index, so it must lie in 0 to 3.
        currentSource = 0;

        if (MclEngineProxy.getHeadsetManager() != null) {
            source = MclEngineProxy.getHeadsetManager().getSource();
            batteryLow = MclEngineProxy.getHeadsetManager().isBatteryLow();
            mute = MclEngineProxy.getHeadsetManager().isMute();
        }

		int state = currentState;
		if (source == 2) { // bluetooth
			if (batteryLow)
				source = SOURCE_BLUETOOTH_LOW;
			// Mute only applies to bluetooth and overrides every state except STATE_ERROR.
			// Example: STATE_ACCEPT with bluetooth, low battery and mute gives DRAWABLE_MUTE[3],
			// while STATE_ERROR with the same headset gives DRAWABLE_ERROR[3].
			if (mute && state != STATE_ERROR)
				state = STATE_MUTE;
		}

		currentSource = source;

		switch (state) {
			case STATE_ON:
				return DRAWABLE_ON[source];
			case STATE_OFF:
				return DRAWABLE_OFF[source];
			case STATE_DETECT:
				return DRAWABLE_DETECT[source];
			case STATE_REJECT:
				return DRAWABLE_REJECT[source];
			case STATE_ACCEPT:
				return DRAWABLE_ACCEPT[source];
			case STATE_ACCEPT_LOW:
				return DRAWABLE_ACCEPT_LOW[source];
			case STATE_MUTE:
                return DRAWABLE_MUTE[source];
			case STATE_ERROR:
                return DRAWABLE_ERROR[source];
		}
		// A state outside the eight constants falls back to the off image.
		return DRAWABLE_OFF[source];
	}

	public void onClick(View v) {
		MclEngineProxy.GetVoiceService().RequestShowSettings();
	}

	/**
	 * Callable from any thread; the change is posted to the main looper so the view is only
	 * touched on the UI thread.
	 */
	public void onAsrStateChange(final int newState) {
		asrStateHandler.post(new Runnable() {
			public void run() {
				setState(newState);
			}
		});
	}

    public void onHeadsetStateChanged() {
        setImageDrawable(getImageDrawable());
    }

    /**
     * Removing first keeps a single blinker chain; two chains would both flip the shared toggle
     * and double the rate.
     */
    public void startBlinking() {
        blinkerHandler.removeCallbacksAndMessages(null); // drop any pending blink before restarting
        blinkerHandler.post(blinker);
    }

    public void stopBlinking() {
        blinkerHandler.removeCallbacksAndMessages(null);
    }
}
