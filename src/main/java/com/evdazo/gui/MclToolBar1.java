/*
 * A horizontal status toolbar holding a tappable title, optional and fixed indicators, and a
 * clock, all sized from one toolbar height. Every constructor funnels into init, which builds the
 * children and adds them left to right in a fixed order. While attached to a window, three
 * broadcast receivers refresh the title on system id name changes and minute ticks, and show or
 * hide the remote screen indicator. They are unregistered on detach. The title cycles through form
 * name or system id, logged operator and date, while the date pattern, voice notifier and cached
 * time format are static and shared by every toolbar.
 */
package com.evdazo.gui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;
import com.evdazo.intent.Const;
import com.evdazo.remotescreen.ScreenshotUtils;
import com.evdazo.util.DateUtil;
import com.evdazo.util.StringUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

@SuppressLint("NewApi")
public class MclToolBar1 extends LinearLayout
{
	private MclWifiIndicator mclWifiIndicator;


	private MclClock digitalClock;
	private MclBatteryIndicator mclBatteryIndicator;
	private SerialScannerIndicator serialScannerIndicator;

	private MclHelpIndicator mclHelpIndicator;

	private MclRemoteScreenIndicator mclRemoteScreenIndicator;
	/**
	 * Size of the title list at its last build; starts at 0, and since a built list holds at least
	 * two entries (name and date), the first build always resets titleTextIndex.
	 */
	private short nbrTitles;
	/**
	 * Grows by one per tap on the title and is applied modulo the current list size.
	 */
	private short titleTextIndex = 0;
	/**
	 * Static, so a pattern set through any toolbar is used by all of them on their next title
	 * refresh.
	 */
	private static String dateFormatPattern = "%LONG%";
	/**
	 * One notifier view shared by all toolbars; it is moved into whichever toolbar was built most
	 * recently with voice enabled.
	 */
	private static MclVoiceNotifier mclVoiceNotifier;

	@NonNull
	private AppDimension appDimension = AppDimension.DEFAULT;

	/**
	 * Only the public six-argument constructor sets this; it gates the voice notifier.
	 */
	private boolean isEngineProcess = false;


	private MclNavigationIndicator mclNavIndicator;

	// this is a cache result and will never be cleared
	private static DateFormat cachedDefaultTimeFormat;

	/**
	 * Uses white text, the default dimension and no form name, so the title falls back to the
	 * system id name.
	 */
	public MclToolBar1(Context context)
	{
		this(context, null, null, Color.WHITE, AppDimension.DEFAULT, false);
	}

	/**
	 * Layout-inflation constructor; appDimension stays at its DEFAULT field value and
	 * isEngineProcess stays false.
	 */
	public MclToolBar1(Context context, AttributeSet attributeSet)
	{
		this(context, attributeSet, null, Color.WHITE, true);
	}

	/**
	 * Passes attrs on to LinearLayout, unlike the public six-argument constructor.
	 */
	private MclToolBar1(Context context, AttributeSet attrs, String formName, int textColor, boolean b)
	{
		super(context, attrs);
		init(context, formName, textColor);
	}

	private MclNotifier mclNotifier;
	private String mclformName = null;

	public MclToolBar1(Context context, String formName, int textColor)
	{
		this(context, null, formName, textColor, AppDimension.DEFAULT, false);
	}

	/**
	 * appDimension and isEngineProcess are assigned before init because init reads both, for the
	 * toolbar height and the voice notifier check.
	 */
	public MclToolBar1(@NonNull Context context, AttributeSet attrs, String formName, int textColor, @NonNull AppDimension appDimension, boolean isEngineProcess)
	{
		super(context);
		this.appDimension = appDimension;
		this.isEngineProcess = isEngineProcess;
		init(context, formName, textColor);
	}

	/**
	 * Margins derive from the toolbar height: a height of 40 gives margin 10 beside the title and
	 * to the right of the clock.
	 */
	private void init(Context context, String formName, int textColor)
	{
		mclformName = formName;
		setOrientation(LinearLayout.HORIZONTAL);
		int minHeight = getResources().getInteger(R.integer.minToolBarHeight);
		setMinimumHeight(minHeight);

		LinearLayout.LayoutParams txtLayoutParam;
		int defaultheight = appDimension.getToolbarHeight();
		int margin = defaultheight / 4;
		// Skips the asset bitmap in the layout editor preview, where app assets are not loaded.
		if (!isInEditMode())
		{
			Resources res = context.getResources();
			Bitmap bMapToolbar = FileUtils.getAssetBitmap("images/Toolbar_back.png");
			BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bMapToolbar);
			setBackgroundDrawable(bitmapDrawable);
		}

		digitalClock = new MclClock(context);
		digitalClock.setTextColor(textColor);
		digitalClock.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		digitalClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getInteger(R.integer.textToolBar));
		digitalClock.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));

		// May pass null when no system hour pattern is available.
		digitalClock.setFormat(getDefaultTimeFormat());

		txtLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		txtLayoutParam.rightMargin = margin;

		titleText = new TextView(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			titleText.setDefaultFocusHighlightEnabled(false); // No FOCUS effect added to text View
		}

		titleText.setSingleLine();
		titleText.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getInteger(R.integer.textToolBar));
		titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Tapping the title advances to the next representation.
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateTitleText();
			}
		});
		mclRemoteScreenIndicator = new MclRemoteScreenIndicator(context);
		LayoutParams mclRemoteScreenIndicatorLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);

		// Weight 1 lets the title take all leftover width, pushing every weight-0 indicator and
		// the clock to the right edge.
		LinearLayout.LayoutParams homeTextLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
		titleText.setTextColor(textColor);
		homeTextLayoutParam.leftMargin = margin;
		homeTextLayoutParam.rightMargin = margin;

		LinearLayout.LayoutParams wifiImgLayoutParam;
		mclWifiIndicator = new MclWifiIndicator(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			mclWifiIndicator.setDefaultFocusHighlightEnabled(false); // No FOCUS effect added to the wifi indicator
		}
		mclWifiIndicator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNetworkPopup();
			}
		});
		wifiImgLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);

		LinearLayout.LayoutParams batteryImgLayoutParam;
		mclBatteryIndicator = new MclBatteryIndicator(context);
		batteryImgLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);

		LinearLayout.LayoutParams helpImgLayoutParam;
		mclHelpIndicator = new MclHelpIndicator(context);
		mclHelpIndicator.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpPopup(context);
			}
		});
		helpImgLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
		// The help icon starts hidden until setHelpVisible(true) is called.
		setHelpVisible(false);

		LinearLayout.LayoutParams scanImgLayoutParam;
		serialScannerIndicator = new SerialScannerIndicator(context);
		scanImgLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);

		mclNotifier = new MclNotifier(context);

		LinearLayout.LayoutParams notifierlayoutParams = null;
		// Notifier is a square of 80% of the height: a height of 40 gives 32px, with 13px side
		// margins (40/3) and 8px top and bottom margins.
		int alertImageSize = (int) (defaultheight * 0.8);
		notifierlayoutParams = new LinearLayout.LayoutParams(alertImageSize, alertImageSize, 0);
		notifierlayoutParams.leftMargin = defaultheight / 3;
		notifierlayoutParams.rightMargin = notifierlayoutParams.leftMargin;
		notifierlayoutParams.topMargin = (int) (defaultheight * 0.2);
		notifierlayoutParams.bottomMargin = notifierlayoutParams.topMargin;

		mclNavIndicator = new MclNavigationIndicator(context);
		LayoutParams navIndicatorLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);


		boolean isVoiceNotificationEnabled = isVoiceNotificationEnabled();

		// Add each element to the layout
		this.addView(titleText, homeTextLayoutParam);
		// Decided by Const.isEngineProcess(), not by the isEngineProcess field.
		if (Const.isEngineProcess() == true)
			this.addView(serialScannerIndicator, scanImgLayoutParam);
		this.addView(mclHelpIndicator,helpImgLayoutParam);
		this.addView(mclNavIndicator, navIndicatorLayoutParams);
		this.addView(mclNotifier, notifierlayoutParams);
		if (isVoiceNotificationEnabled)
		{
			// A view may have only one parent and addView throws if it already has one, so a
			// reused notifier is first removed from its previous toolbar.
			if (mclVoiceNotifier == null)
			{
				mclVoiceNotifier = new MclVoiceNotifier(context);
			}
			else
			{
				// the notifier is shared, detach it from the previous toolbar
				ViewGroup parent = (ViewGroup) mclVoiceNotifier.getParent();
				parent.removeView(mclVoiceNotifier);
			}
			LinearLayout.LayoutParams mclVoiceNotifierLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
			this.addView(mclVoiceNotifier, mclVoiceNotifierLayoutParams);
			// Every new host toolbar resets the shared notifier to state 0 and hides it.
			mclVoiceNotifier.setState(0);
			mclVoiceNotifier.setVisibility(View.GONE);
		}
		this.addView(mclRemoteScreenIndicator, mclRemoteScreenIndicatorLayoutParam);
		// Hidden until remoteScreenNotificationReceiver reports a connected observer.
		mclRemoteScreenIndicator.setVisibility(View.GONE);
		this.addView(mclWifiIndicator, wifiImgLayoutParam);
		this.addView(mclBatteryIndicator, batteryImgLayoutParam);
		this.addView(digitalClock, txtLayoutParam);


		// Replaces the text sizes set earlier from the textToolBar resource with half the toolbar
		// height.
		this.adjustSize(defaultheight);

		this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, defaultheight));

	}

	/**
	 * Title, help, navigation and notifier always precede the remote screen indicator, so the loop
	 * returns 4, 5 or 6 depending on whether the scanner and voice notifier were added; 2 is
	 * returned only if it is not a child.
	 */
	public int getViewIndexForRemoteScreenIndicator()
	{
		for ( int viewIdx = 0; viewIdx < this.getChildCount(); viewIdx++ )
		{
			if (getChildAt(viewIdx).equals(mclRemoteScreenIndicator))
			{
				return viewIdx;
			}
		}
		return 2;
	}
	/**
	 * The decor view is registered with ScreenshotUtils just before the dialog shows; on dismiss
	 * it is unregistered and MclDialogManager is told the dialog is hidden.
	 */
	private void showHelpPopup(final Context componentContext)
	{
		final HelpDialog helpDialog = new HelpDialog(componentContext);
		helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				ScreenshotUtils.removeView(dialog, ((Dialog)dialog).getWindow().getDecorView());
				MclDialogManager.hide(helpDialog);
			}
		});

		MclDialogManager.show(helpDialog, new Runnable(){

			@Override
			public void run()
			{
				ScreenshotUtils.addView(helpDialog, helpDialog.getWindow().getDecorView());
				helpDialog.show();
			}

		});
	}

	/**
	 * Unlike the help popup, the decor view is registered from the show listener and the dialog is
	 * shown directly, not through MclDialogManager.
	 */
	private void showNetworkPopup()
	{
		final Dialog dialog = new MclNetworkInfoDialog(getContext());
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				ScreenshotUtils.addView(dialog, ((Dialog)dialog).getWindow().getDecorView());
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				ScreenshotUtils.removeView(dialog, ((Dialog)dialog).getWindow().getDecorView());
			}
		});

		dialog.show();
	}
	/**
	 * Requires both an available voice service and the engine-process flag from the constructor.
	 */
	private boolean isVoiceNotificationEnabled()
	{
		if (MclEngineProxy.GetVoiceService() == null)
			return false;
		return isEngineProcess;
	}

	private TextView titleText;

	/**
	 * Returns the default format used to display the time, null if this cannot
	 * be loaded
	 */
	private DateFormat getDefaultTimeFormat()
	{
		if (cachedDefaultTimeFormat == null)
		{
			// loaded once and cached
			String is24HourPattern = MclEngineProxyHelper.getSystemHourFormat();
			if (!StringUtil.isEmpty(is24HourPattern))
			{
				cachedDefaultTimeFormat = DateUtil.buildDateFormatFromMclMDFPattern(is24HourPattern);
			}
		}
		return cachedDefaultTimeFormat;
	}

	private BroadcastReceiver sysIdNameChangeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			setTitleText();
		}
	};

	private BroadcastReceiver remoteScreenNotificationReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing extra counts as 0 observers and hides the indicator.
			if (intent.getIntExtra("nConnected", 0) > 0)
			{
				mclRemoteScreenIndicator.setVisibility(View.VISIBLE);
			}
			else
			{
				mclRemoteScreenIndicator.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * ACTION_TIME_TICK is sent once a minute and only reaches receivers registered at runtime, as
	 * done in onAttachedToWindow.
	 */
	private IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Refreshes the title so a displayed date stays current.
			setTitleText();
			invalidate();
		}
	};

	@Override
	protected void onAttachedToWindow()
	{
		// Fills the title before any broadcast arrives; each registration here is paired with an
		// unregistration in onDetachedFromWindow.
		setTitleText();
		// register for change SYS ID NAME
		this.getContext().registerReceiver(sysIdNameChangeReceiver, new IntentFilter("com.evdazo.android.sys.id.name"));
		getContext().registerReceiver(remoteScreenNotificationReceiver,
									  new IntentFilter("com.mcltechnologie.android.remotescreen.OBSERVER_CONNECTED"));
		getContext().registerReceiver(timeTickReceiver, intentFilter);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Context context = this.getContext();
		context.unregisterReceiver(sysIdNameChangeReceiver);
		context.unregisterReceiver(remoteScreenNotificationReceiver);
		context.unregisterReceiver(timeTickReceiver);
	}

	/**
	 * @param dateFormatPattern
	 *            the date format string pattern that will be used to display
	 *            the date and time in this component
	 */
	public void setDateFormatPattern(String dateFormatPattern)
	{
		// Writes the static field, so it affects every toolbar; the new pattern shows on the next
		// minute tick or tap.
		MclToolBar1.dateFormatPattern = dateFormatPattern;
	}

	public void setTimeFormat(DateFormat timeFormat)
	{
		// A null format is ignored and the clock keeps its current format.
		if (timeFormat != null)
		{
			digitalClock.setFormat(timeFormat);
		}
	}

	/**
	 * Null until some toolbar has been built with voice notification enabled.
	 */
	public static MclVoiceNotifier getMclVoiceNotifier()
	{
		return mclVoiceNotifier;
	}

	private void rotateTitleText()
	{
		// The rebuild in setTitleText can reset the new index if the number of titles changed
		// meanwhile.
		titleTextIndex++;
		setTitleText();
	}

	/**
	 * The list is built before indexing because building may reset titleTextIndex; with three
	 * titles and index 4, 4 % 3 = 1 selects the second entry.
	 */
	public void setTitleText()
	{
		List<String> titleTexts = buildAvailableTitleTexts();
		String text = titleTexts.get(titleTextIndex % titleTexts.size());
		titleText.setText(text);
	}

	public void showNavigationIcon()
	{
		this.mclNavIndicator.setVisibility(View.VISIBLE);
	}

	public void setNavigationConnected(boolean connected)
	{
		this.mclNavIndicator.setConnected(connected);
	}

	/**
	 * Builds the different representations for the title text
	 */
	private List<String> buildAvailableTitleTexts()
	{
		// Entries are ordered as name, then the optional operator, then the formatted date.
		List<String> titleTexts = new ArrayList<String>();

		if (mclformName != null)
		{
			titleTexts.add(mclformName);
		}
		else
		{
			String systIdName = NamedVariableProvider.getSYS_ID_NAME();
			// A null or "?" system id name is treated as unset and replaced by the value from
			// buildSYS_ESN.
			if (systIdName == null || "?".equals(systIdName))
			{
				systIdName = NamedVariableProvider.buildSYS_ESN(getContext());
			}
			titleTexts.add(systIdName);
		}

		String operator = getLoggedOperator();
		if (operator != null)
		{
			titleTexts.add(operator);
		}

		String date = MclEngineProxy.GetDateTimeService().FormatDate(new GregorianCalendar(), dateFormatPattern);
		titleTexts.add(date);

		// reset the rotation only when the number of available titles changes
		if (titleTexts.size() != nbrTitles)
		{
			// Without a form name but with a logged operator, rotation starts at index 1 so the
			// operator shows first: [sysId, operator, date] opens on the operator, and a logout
			// shrinks the list to two and resets to 0.
			titleTextIndex = (short) ((mclformName == null && operator != null) ? 1 : 0);
			nbrTitles = (short) titleTexts.size();
		}

		return titleTexts;
	}

	/**
	 * Returns USR_NAME, falling back to USR_ID; null when there is no provider, no logged
	 * operator, or both values are empty.
	 */
	private String getLoggedOperator()
	{
		NamedVariableProvider provider = NamedVariableProvider.getInstance();
		if (provider == null)
		{
			return null;
		}

		if (!NamedVariableProvider.isLogged())
		{
			return null;
		}

		String operator = provider.getOperatorVariableValue("USR_NAME");
		if (!StringUtil.isEmpty(operator))
		{
			return operator;
		}
		operator = provider.getOperatorVariableValue("USR_ID");
		if (!StringUtil.isEmpty(operator))
		{
			return operator;
		}
		return null;
	}

	/**
	 * Text is half the height in pixels, e.g. 20px for a height of 40; requestLayout makes the new
	 * size take effect.
	 */
	public void adjustSize(int height)
	{
		digitalClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2);
		this.requestLayout();
	}

	public void setHelpVisible(boolean visibility){
		// GONE rather than INVISIBLE, so the hidden icon takes no width and the clock side keeps
		// its place.
		mclHelpIndicator.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
}
