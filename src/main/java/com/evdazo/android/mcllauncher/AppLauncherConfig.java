package com.evdazo.android.mcllauncher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.ScriptParserHelper;
import com.evdazo.android.mcllauncher.events.AppLauncherEvent;
import com.evdazo.android.mcllauncher.events.AppLauncherEventType;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.FontLibrary;
import com.evdazo.intent.Const;
import com.evdazo.util.DateUtil;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Singleton holding the launcher settings read from desktop.ini or applauncher.ini in the MCL base
 * directory. Getters fall back to defaults when a key is absent.
 */
public class AppLauncherConfig
{
	private MclProperties appLauncherProperties = new MclProperties();
	private static AppLauncherConfig INSTANCE;
	private Bitmap loggedIn;
	private Bitmap loggedOut;
	static {
		if (INSTANCE == null) {
			INSTANCE = new AppLauncherConfig();
			INSTANCE.appLauncherIniFileWatcher =new AppLauncherIniFileWatcher(FileUtils.getMclBaseDirectory().getAbsolutePath());
			INSTANCE.appLauncherIniFileWatcher.startWatching();
		}
	}

	private AppLauncherIniFileWatcher appLauncherIniFileWatcher;
	
	private AppLauncherConfig()
	{
	}

	public void clear(){
		if (appLauncherProperties!=null) {
			appLauncherProperties.clear();
		}
	}

	/**
	 * desktop.ini takes precedence over applauncher.ini. Returns null when neither exists.
	 */
	public static File getAppLauncherConfigFile() {
		File f = new File(FileUtils.getMclBaseDirectory(), "desktop.ini"); // NON-NLS
		if (f.exists())
			return f;
		File f2 = new File(FileUtils.getMclBaseDirectory(), "applauncher.ini"); // NON-NLS
		if (f2.exists()) {
			return f2;
		} else {
			return null;
		}
	}
	public static AppLauncherConfig getConfig() 
	{
		return INSTANCE;
	}

	/**
	 * Replaces the whole property set with the file's contents, then updates the preferred kiosk
	 * home from the new KioskHome value. A missing file is logged and the previous properties are
	 * kept.
	 */
	public void reload(File f) {

		FileInputStream stream=null;
		try {
			try {
				stream = new FileInputStream(f);
			} catch(FileNotFoundException fe) {
				Log.i("MclDroidJava", "AppLauncher config file not found ("+f.getAbsolutePath()+")");
				return;
			}

			appLauncherProperties = new MclProperties(stream);

			// Must run after the new properties are assigned, because getKioskHomeActivity() reads
			// them through the singleton.
			MclAndroidApplication.setPreferredHomeKiosk(getKioskHomeActivity());
		} finally {
			IOUtils.closeQuietly(stream);
		}

	}

	public String getDefaultAfterLoginApp()
	{
		if (appLauncherProperties == null) return null;
		return appLauncherProperties.get("settings", "UserDefaultApp");
	}
	
	
	/**
	 * Operator variables override the ini. USR_AUTOLOGOFF=N gives -1. With Y, USR_AUTOLOGOFF_TIME
	 * is used when it parses. Otherwise settings/AutoLogoff applies, and -1 is returned when it is
	 * missing or not numeric.
	 */
	public int getAutoLogoff()
	{
		String value=NamedVariableProvider.getInstance().getOperatorVariableValue("USR_AUTOLOGOFF");
		if(value!=null) {
			if("N".equalsIgnoreCase(value)){
				return -1;
			}
			if("Y".equalsIgnoreCase(value)){
				value=NamedVariableProvider.getInstance().getOperatorVariableValue("USR_AUTOLOGOFF_TIME");
				if(value!=null){
					try {
						return Integer.valueOf(value);
					} catch(Exception e) {}
				}
			}
		}
		
		if (appLauncherProperties == null) return -1;
		
		try
		{
			return Integer.valueOf(appLauncherProperties.get("settings", "AutoLogoff")); // NON-NLS
		}
		catch (Exception ex)
		{
			return -1;
		}
	}

    public boolean getForceAppExit()
    {
    	if (appLauncherProperties == null) return false;
    	
		String value=appLauncherProperties.get("settings", "ForceAppExit"); // NON-NLS
		if(value!=null && (value.equalsIgnoreCase("Y")||value.equalsIgnoreCase("1"))) return true;
		return false;
    }


	/**
	 * Logoff on exit is forced when USR_AUTOLOGOFF=Y and USR_AUTOLOGOFF_TIME is 0.
	 * USR_AUTOLOGOFF=N forces false before the ini is read. Otherwise ForceLogoffOnExit=Y or 1
	 * decides.
	 */
	public boolean getForceLogoffOnExit()
	{
		String value=NamedVariableProvider.getInstance().getOperatorVariableValue("USR_AUTOLOGOFF");
		if (value != null && "N".equalsIgnoreCase(value))
			return false;
		if (value != null && "Y".equalsIgnoreCase(value)) {
			value = NamedVariableProvider.getInstance().getOperatorVariableValue("USR_AUTOLOGOFF_TIME");
			if (value != null) {
				try {
					if (Integer.valueOf(value) == 0) {
						return true;
					}



				} catch (Exception e) {
				}
			}
		}
		if (appLauncherProperties == null) return false;

		String flfoe = appLauncherProperties.get("settings", "ForceLogoffOnExit"); // NON-NLS
		if (flfoe != null && (flfoe.equalsIgnoreCase("Y") || flfoe.equalsIgnoreCase("1"))) return true;
		return false;
	}
        
    /**
     * Returns -1 when nothing is loaded. A missing or unparsable value returns 0 instead.
     */
    public long getForceExitOnIdle()
    {
    	if (appLauncherProperties == null) return -1;

		try
		{
			return Long.valueOf(appLauncherProperties.get("settings", "ForceExitOnIdle")); // NON-NLS
		}
		catch (Exception ex)
		{
			return 0;
		}
    }

	public File getWallpaperImg(Context context)
	{
		String wallpaperName = appLauncherProperties == null ? null : appLauncherProperties.get("settings", "Wallpaper");

		if(StringUtil.isEmpty(wallpaperName)) wallpaperName = "Desktop_Wallpaper.png";

		File f = new File(FileUtils.getMclBaseDirectory(), wallpaperName);
		if (f.exists())
			return f;
		else
			return null;
	}
  
	public int getBackgroundColor()
	{
		String wallpaperColor = appLauncherProperties == null ? null : appLauncherProperties.get("settings", "BackgroundColor");

		if(!StringUtil.isEmpty(wallpaperColor)){
			return ScriptParserHelper.mclColorToInt(wallpaperColor);
		}

		return Color.rgb(50, 50, 50);
	}

	public String getTitle(Context ctx) {
		if(appLauncherProperties == null) return "App Desktop";
		String title = appLauncherProperties.get("settings", "Title");
		if(StringUtil.isEmpty(title)) return "App Desktop";

		NamedVariableProvider nvp = NamedVariableProvider.getInstance();
		String sysName = NamedVariableProvider.getSYS_ID_NAME();
		// "?" is treated like a missing system name, and the ESN built from the context is used
		// instead.
		if(sysName == null || "?".equals(sysName)) {
			sysName = NamedVariableProvider.buildSYS_ESN(ctx);
		}

		title = title.replace("&{USR_ID}", nvp.getOperatorVariableValue("USR_ID"));
		title = title.replace("&{USR_NAME}", nvp.getOperatorVariableValue("USR_NAME"));
		title = title.replace("&{SYS_ID_NAME}", sysName);

		if(!title.equals("")) {
			return title;
		}

		return "App Desktop";
	}

	public Typeface getTitleFont()
	{
		String titleFont = appLauncherProperties == null ? null : appLauncherProperties.get("settings", "TitleFont");

		// The value has the form "name,size", for example "Tahoma, 18". The name is the part
		// before the first comma. A value without a comma throws StringIndexOutOfBoundsException.
		if(!StringUtil.isEmpty(titleFont)){
			return FontLibrary.getTypeface(
				FontLibrary.TypefaceKey.named(
					titleFont.substring(0, titleFont.indexOf(',')).trim()).build()
			);
		}

		return FontLibrary.getTypeface(FontLibrary.TAHOMA);
	}

	public int getTitleFontSize()
	{
		String titleFont = appLauncherProperties == null ? null : appLauncherProperties.get("settings", "TitleFont");

		// Size is the text after the first comma; "Tahoma, 18" gives 18. A non-numeric size throws
		// NumberFormatException.
		if(!StringUtil.isEmpty(titleFont)){
			return Integer.valueOf(titleFont.substring(titleFont.indexOf(',')+1).trim());
		}

		return 16;
	}
	
	public int getTitleBarHeight() 
	{
		// Integer arithmetic: a font size of 16 gives 24, and 15 gives 22.
		return getTitleFontSize() * 3 / 2;
	}

	private static float getDIPTextSize(int size) {
		// Integer math before the division: size 12 at deviceDpi 160 gives 12*96*2*160/(160*72) =
		// 32.
		return size * 96 * 2 * 160 / (AppDimension.deviceDpi * 72);
	}

	public Integer getTitleColor()
	{
		String titleColor = appLauncherProperties == null ? null : appLauncherProperties.get("settings", "TitleColor");

		if(!StringUtil.isEmpty(titleColor)){
			return ScriptParserHelper.mclColorToInt(titleColor);
		}
		return Color.BLACK;
	}

	/**
	 * Rereads the config file first, so a changed password takes effect without waiting for the
	 * watcher. Returns null for values longer than 9 characters or non-numeric values. An empty
	 * string is returned as is.
	 */
	public String getExitPassword()
	{
		File f=getAppLauncherConfigFile();
		if( f!=null && f.exists()){
			reload(f);
		}

		String password = appLauncherProperties == null ? null : appLauncherProperties.get("settings", "ExitPassword");

		if(password != null)
		{
			// don't allow passwords > 9 characters long
			if ( password.length() > 9 )
				return null;
			
			// don't allow non-numeric passwords
			if ( password.length() > 0 )
			{
				try
				{
					Integer.valueOf( password );
				}
				catch ( NumberFormatException nfe )
				{
					return null;
				}
			}
		}
		
		return password;
	}
	public String getTitleBackground()
	{
		return appLauncherProperties == null ? null : appLauncherProperties.get("settings", "TitleBackground");
	}
	
	public String getLoginApplication()
	{
		return appLauncherProperties == null ? null : appLauncherProperties.get("settings", "LoginApplication");
	}
	
	public Typeface getAppNameFont()
	{
		String appNameFont = appLauncherProperties == null ? null : appLauncherProperties.get("settings", "AppNameFont");

		if(!StringUtil.isEmpty(appNameFont)){
			return FontLibrary.getTypeface(
				FontLibrary.TypefaceKey.named(
					appNameFont.substring(0, appNameFont.indexOf(',')).trim()).build()
			);
		}

		return FontLibrary.getTypeface(FontLibrary.TAHOMA);
	}
	
	public int getAppNameFontSize()
	{
		String appNameFontSize = appLauncherProperties == null ? null : appLauncherProperties.get("settings", "AppNameFontSize");

		if(!StringUtil.isEmpty(appNameFontSize)){
			return Integer.valueOf(appNameFontSize.substring(appNameFontSize.indexOf(',')+1).trim());
		}

		return 16;
	}
	
	public Integer getAppNameColor()
	{
		String appNameColor = appLauncherProperties == null ? null : appLauncherProperties.get("settings", "AppNameColor");

		if(!StringUtil.isEmpty(appNameColor)){
			return ScriptParserHelper.mclColorToInt(appNameColor);
		}
		return Color.rgb(220, 220, 220);
	}

	public Integer getSelectedAppNameColor()
	{
		String selectedAppNameColor = appLauncherProperties == null ? null : appLauncherProperties.get("settings", "AppNameSelectedColor");

		if(!StringUtil.isEmpty(selectedAppNameColor)){
			return ScriptParserHelper.mclColorToInt(selectedAppNameColor);
		}
		return Color.rgb(255, 255, 255);
	}
	
	public DateFormat getTimeFormatter()
	{
		String timeFormat = appLauncherProperties != null ? appLauncherProperties.get("settings", "TimeFormat") : null;

		if(!StringUtil.isEmpty(timeFormat)){
			return DateUtil.buildDateFormatFromMclMDFPattern(timeFormat);
		}

		return null;
	}
	
	public String getDateFormatter()
	{
		String dateFormat = appLauncherProperties != null ? appLauncherProperties.get("settings", "DateFormat") : null;

		return dateFormat == null ? "%LONG%" : dateFormat;
	}
	
	public String getAutoStartApplication()
	{
		return appLauncherProperties == null ? null : appLauncherProperties.get("settings", "AutoStart");
	}
	
	/**
	 * An empty value or "N" disables auto start and returns null. Non-numeric values are logged
	 * and also give null.
	 */
	public Integer getAutoStartDelayMs()
	{
		if(appLauncherProperties == null) return null;
		String delay = appLauncherProperties.get("settings", "AutoStartDelay");
		if(StringUtil.isEmpty(delay) || delay.equalsIgnoreCase("N")) return null; // NON-NLS
		try
		{
			return Integer.parseInt(delay);
		} catch(NumberFormatException e)
		{
			Log.w("MclDroidJava", "Cannot parse AutoStartDelay '" + delay + "'. Returning null", e);
			return null;
		}
	}
	
	/**
	 * The EVENTS section maps keys to event ids. Each id has its own "EVENTS.<id>" section.
	 * Entries with an unknown Type or an empty AppName are skipped.
	 */
	public List<AppLauncherEvent> getEvents()
	{
		List<AppLauncherEvent> lst = new ArrayList<AppLauncherEvent>();
		if(appLauncherProperties == null) return lst;
		Set<String> eventIds = appLauncherProperties.getSectionKeys("EVENTS");
		if(eventIds == null) return lst;
		for(String idx : eventIds)
		{
			String eventId = appLauncherProperties.get("EVENTS", idx);
			AppLauncherEventType type = AppLauncherEventType.get(appLauncherProperties.get("EVENTS." + eventId, "Type"));
			String appName = appLauncherProperties.get("EVENTS." + eventId, "AppName");
			if(type == null || StringUtil.isEmpty(appName)) continue;
			String intervalOrFireOnPower = null;
			int interValInt = 0;
			boolean powerReqOrHasTimer = false;

			// For ONPOWER, UseTimer fills the integer slot and the flag is always true. For
			// ONTIMER, the slot holds Interval and the flag holds PowerRequired, which is true
			// only for "true" in any case. An unparsable number leaves 0.
			switch(type){
			case ONPOWER:
				intervalOrFireOnPower = appLauncherProperties.get("EVENTS." + eventId, "UseTimer");
				powerReqOrHasTimer=true;
				break;
			case ONTIMER:
				intervalOrFireOnPower = appLauncherProperties.get("EVENTS." + eventId, "Interval");
				powerReqOrHasTimer=Boolean.valueOf(appLauncherProperties.get("EVENTS." + eventId, "PowerRequired"));
				break;
			}

			if(intervalOrFireOnPower != null) {
				try
				{
					interValInt=Integer.valueOf(intervalOrFireOnPower);
				} catch(NumberFormatException e)
				{
					Log.w("MclDroidJava", "Cannot parse interval '" + intervalOrFireOnPower + "' for event " + eventId, e);
				}
			}
			lst.add(new AppLauncherEvent(eventId, appName, type, interValInt, powerReqOrHasTimer));
		}
		return lst;
	}
	
	/**
	 * The decoded bitmap is cached for the lifetime of the singleton. Later reloads or clear() do
	 * not refresh it.
	 */
	public Bitmap getLoginAppLoggedInIcon()
	{
		if(loggedIn == null)
		{
			if(appLauncherProperties == null) return null;
			String loginApp = appLauncherProperties.get("settings", "LoggedInIcon");
			if(loginApp == null || loginApp.length() == 0) return null;
			File f = new File(FileUtils.getMclBaseDirectory(), loginApp);
			if(!f.exists()) return null;
			try
			{
				loggedIn = BitmapFactory.decodeStream(new FileInputStream(f));
			} catch(FileNotFoundException e)
			{
				Log.e("MclDroidJava", "Error while reading LoggedIn icon");
				return null;
			}
		}
		return loggedIn;
	}
	
	public Bitmap getLoginAppLoggedOutIcon()
	{
		if(loggedOut == null)
		{
			if(appLauncherProperties == null) return null;
			String loginApp = appLauncherProperties.get("settings", "LoggedOutIcon");
			if(loginApp == null || loginApp.length() == 0) return null;
			File f = new File(FileUtils.getMclBaseDirectory(), loginApp);
			if(!f.exists()) return null;
			try
			{
				loggedOut = BitmapFactory.decodeStream(new FileInputStream(f));
			} catch(FileNotFoundException e)
			{
				Log.e("MclDroidJava", "Error while reading LoggedOut icon");
				return null;
			}
		}
		return loggedOut;
	}
	
	/**
	 * Authentication defaults to required. Only N or 0 turn it off.
	 */
	public boolean isRemoteScreenAuthenticationRequired()
	{
		if(appLauncherProperties == null) return true;
		String auth = appLauncherProperties.get("remotescreen", "Authentication");
		if(auth == null) return true;
		if(auth.equalsIgnoreCase("N")) return false;
		if(auth.equalsIgnoreCase("0")) return false;
		return true;
	}

	public String getRemoteAcquisitionMode()
	{
		if(appLauncherProperties == null) return null;
		
		return appLauncherProperties.get("remotescreen", "AcquisitionMode");
	}
	
	/**
	 * Defaults to true. Only N disables it.
	 */
	public boolean isRemoteScreenServerAutoStart()
	{
		if(appLauncherProperties == null) return true;
		String auth = appLauncherProperties.get("remotescreen", "AutoStart");
		if(auth == null) return true;
		if(auth.equalsIgnoreCase("N")) return false;
		return true;
	}	

	public boolean isRemoteScreenControlFromMenu()
	{
		if(appLauncherProperties == null) return false;
		String auth = appLauncherProperties.get("remotescreen", "ShowMenuEntry");
		if(auth == null) return false;
		if(auth.equalsIgnoreCase("Y")) return true;
		if(auth.equalsIgnoreCase("1")) return true;
		return false;
	}

	public boolean isIncludeMetadata()
	{
		if(appLauncherProperties == null) return false;
		String auth = appLauncherProperties.get("remotescreen", "IncludeMetadata");
		if(auth == null) return false;
		if(auth.equalsIgnoreCase("Y")) return true;
		if(auth.equalsIgnoreCase("1")) return true;
		return false;
	}

	public Integer getRemoteScreenQuality()
	{
		if(appLauncherProperties == null) return null;
		String quality = appLauncherProperties.get("remotescreen", "Quality");
		if(quality != null) try
		{
			return new Integer(quality);
		} catch(NumberFormatException e)
		{
		}
		return null;
	}
	
	public Integer getRemoteScreenRatio()
	{
		if(appLauncherProperties == null) return null;
		String ratio = appLauncherProperties.get("remotescreen", "Ratio");
		if(ratio != null) try
		{
			return new Integer(ratio);
		} catch(NumberFormatException e)
		{
		}
		return null;
	}
	
	public boolean isRemoteScreenControlEnabled()
	{
		if(appLauncherProperties == null) return true;
		String auth = appLauncherProperties.get("remotescreen", "Control");
		if(auth == null) return true;
		if(auth.equalsIgnoreCase("N")) return false;
		return true;
	}

	public Integer getRemoteScreenMaxDuration()
	{
		if(appLauncherProperties == null) return null;
		String maxDuration = appLauncherProperties.get("remotescreen", "MaxDuration");
		if(maxDuration != null) try
		{
			return new Integer(maxDuration);
		} catch(NumberFormatException e)
		{
		}
		return null;
	}
	
	public Integer getRemoteScreenPort()
	{
		if(appLauncherProperties == null) return null;
		String port = appLauncherProperties.get("remotescreen", "Port");
		if(port != null) try
		{
			return new Integer(port);
		} catch(NumberFormatException e)
		{
		}
		return null;
	}
	
	public String getRemoteScreenPin()
	{
		if(appLauncherProperties == null) return null;
		return appLauncherProperties.get("remotescreen", "Pin");
	}
	
	/**
	 * Without a valid KioskHome, the launcher's own LoadingAlias is used. Otherwise the value is
	 * read as "package;activity"; for example "com.x;com.x.Main" gives package com.x and activity
	 * com.x.Main.
	 */
	public static ComponentName getKioskHomeActivity() {
		String custom = getConfig().getCustomKioskHome();
		if(custom == null) {
			return new ComponentName(Const.getLauncherPackageName(), "com.evdazo.android.mcllauncher.LoadingAlias");
		} else {
			String[] split = custom.trim().split(";");
			if(split.length < 2) return new ComponentName(Const.getLauncherPackageName(), "com.evdazo.android.mcllauncher.LoadingAlias");
			return new ComponentName(split[0], split[1]);
		}
	}
	
	public String getCustomKioskHome() 
	{
		if(appLauncherProperties == null) return null;
		String kioskHome = appLauncherProperties.get("settings", "KioskHome");
		// A semicolon must be present so the split in getKioskHomeActivity() yields two parts.
		if(kioskHome == null || kioskHome.trim().length() == 0 || kioskHome.indexOf(";") == -1) return null;
		return kioskHome;
	}
}
