/*
 * Text view that shows the current time as h:mm AM/PM and, by default, upper-cases its text. A
 * single static DateFormat is shared by every clock, so setFormat changes the format of all
 * instances. While the view is attached it listens for the system time tick broadcast through the
 * application context. Each refresh resets the formatter's time zone to the current default before
 * formatting.
 */
package com.evdazo.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputFilter;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.evdazo.android.MclAndroidApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A class for updating a TextView that shows the time.
 */
public class MclClock extends TextView {
	Calendar mCalendar;
	/**
	 * For 21:05 this formatter produces "9:05 PM".
	 */
	static DateFormat mFormat = new SimpleDateFormat("h:mm aa", Locale.US);

	public MclClock(Context context) {
		this(context, true);  //default to all caps
	}

	public MclClock(Context context, boolean allCaps) {
		super(context);
		// The AllCaps filter applies to text set later, so custom formats given through setFormat
		// are upper-cased too.
		if (allCaps)
			setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		// The time zone is reset before every format so that a change of device zone appears on
		// the next refresh.
		mFormat.setTimeZone(TimeZone.getDefault());
		setText(mFormat.format(mCalendar.getTime()));
	}

	public void setFormat(DateFormat format) {
		mFormat = format;
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mFormat.setTimeZone(TimeZone.getDefault());
		setText(mFormat.format(mCalendar.getTime()));

	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Reports this class name to accessibility services instead of the TextView class name.
		event.setClassName(MclClock.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(MclClock.class.getName());
	}

	//  Time tick broadcast receiver
	private IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
	/**
	 * ACTION_TIME_TICK arrives once a minute, so the shown minute changes within a minute of the
	 * real one.
	 */
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			mFormat.setTimeZone(TimeZone.getDefault());
			MclClock.this.setText(mFormat.format(mCalendar.getTime()));
			MclClock.this.invalidate();
		}
	};

	@Override
	protected void onAttachedToWindow() {
		// The text is refreshed at attach so that a clock that was detached for a while does not
		// show a stale time before the next tick.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mFormat.setTimeZone(TimeZone.getDefault());
		setText(mFormat.format(mCalendar.getTime()));
		MclAndroidApplication.getAppContext().registerReceiver(timeTickReceiver, intentFilter);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// This call must pair with the registration in onAttachedToWindow, because the application
		// context would otherwise keep this view referenced and updating.
		MclAndroidApplication.getAppContext().unregisterReceiver(timeTickReceiver);
		super.onDetachedFromWindow();
	}

}
