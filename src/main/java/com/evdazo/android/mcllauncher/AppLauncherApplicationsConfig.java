package com.evdazo.android.mcllauncher;

import android.util.Log;

import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Applications configuration file
 * Reads the applications config file and copies the configuration into memory.
 * 
 */
public class AppLauncherApplicationsConfig
{
	  public static String APPLICATIONS_PROPERTIES = "applications.ini";
	  
	/*
	 *  Singleton implementation
	 */

	/** SingleTon pattern - single instance of class */
	private static AppLauncherApplicationsConfig INSTANCE = null;

	/** 
	 * Get singleton instance
	 * @return singleton instance or null if singleton has not been initialised yet.
	 */
	public static AppLauncherApplicationsConfig getConfig() {
		return INSTANCE;
	}

	/** Create and initialise the singleton instance */
	public static synchronized void init (DesktopActivity ctx) {
			if (INSTANCE == null) {
		    INSTANCE = new AppLauncherApplicationsConfig();
		    // The watcher is created once together with the instance, and repeated init calls keep
		    // both. Callers must call init before getConfig, which returns null until then.
		    INSTANCE.applicationsIniFileWatcher = new ApplicationsIniFileWatcher(FileUtils.getMclAppsDirectory().getAbsolutePath());
			}
	}

	/**
	 * Properties object holding the contents of the Application Configuration file
	 */
	private MclProperties applicationsProperties;

	/** Order of applications defined in config file. Lower number appears at the top of the applications list */
	private Map<String,Integer> applicationsOrder;
	
	/** Create and initialise the object */
	private AppLauncherApplicationsConfig() {
	}

	/**
	 * Reload the configuration file
	 * @param applicationsConfigFile Config file containing the list of installed applications
	 * @param ctx Activity whose on their execution context the configuration is reloaded. If null,
	 * the activity won't be 'refreshed'. This is generally used at application startup for the first time
	 */
	public synchronized void reload(File applicationsConfigFile, DesktopActivity ctx) 
	{
		Log.i("MclDroidJava", "Reloading applications.ini config file");		
		
		// Parse applications configuration file and store properties internally
	  applicationsProperties = null;
	   
		FileInputStream in = null;
		try {
			if (applicationsConfigFile != null) {
				in = new FileInputStream(applicationsConfigFile);
				applicationsProperties = new MclProperties(in);
			}
		} catch (FileNotFoundException fnfe) {
			// Only reached when the file argument is non-null, because the stream is opened only
			// inside that check.
			Log.i("MclDroidJava", "AppLauncher applications config file not found (" + applicationsConfigFile.getAbsolutePath() + ")");
			// This is not considered an error as the provisioning configuration might not exist.
			// In that case the properties stay null and callers fall back to their defaults.
		} finally {
			IOUtils.closeQuietly(in);
		}
		
		// Cache the application order defined in the config file, mapping lower-cased application names to their order.
		this.applicationsOrder = null;
		if (applicationsProperties != null) {
			Set<String> set = applicationsProperties.getSectionKeys("APPLICATIONS");
			if (set != null) {
				this.applicationsOrder = new HashMap<String, Integer>();
				for (String key: set) {
					try {
						// Keys of [APPLICATIONS] are the sort positions and values are app names
						// or codes. A non-integer key is logged and skipped without stopping the
						// load; if two keys name the same app, whichever the set yields last wins.
						this.applicationsOrder.put(applicationsProperties.get("APPLICATIONS", key).toLowerCase(Locale.ENGLISH), Integer.valueOf(key));
					} catch (NumberFormatException nfe) {
						Log.w("MclDroidJava", "Cannot parse application order in section [APPLICATIONS] for key " + key + ". Key is not an Integer !", nfe);
					}
				}
			} 
		}
		
		// The list is refreshed only after both the properties and the order map are replaced, so
		// it never sees a half-loaded state.
		if (ctx != null)
			ctx.populateListModel();
	}
	
	// ------------------------------------------------------------------------------------------------------
	// Getters
	// ------------------------------------------------------------------------------------------------------
	
	/**
	 * @return Returns the visibility of a given application. If no config file is loaded, the application is
	 * always visible. If there is no value for the Type: key in the application's section, applications listed
	 * in the APPLICATIONS section are always visible; otherwise the default from the M_Settings DefaultType is used.
	 * If this does not exist, then the value defaults to Hidden.
	 * @param appCode Application code
	 */
	public synchronized ApplicationVisibility getApplicationVisibility(String appCode) {

		// With no config loaded at all, every app is shown, unlike a loaded file without settings
		// where the default is HIDDEN.
		if (applicationsProperties == null)
			return ApplicationVisibility.ALWAYS;
		
		// With no DefaultType, or an unrecognised one, apps that are neither listed in
		// [APPLICATIONS] nor given a Type end up HIDDEN.
		ApplicationVisibility visibility = ApplicationVisibility.HIDDEN;
		
		// Check default applications visibility in section M_Settings
		if (applicationsProperties != null) {
			String strVisibility = applicationsProperties.get("M_Settings", "DefaultType");
			if (!StringUtil.isEmpty(strVisibility)) {
				visibility = ApplicationVisibility.get(strVisibility);
				if (visibility == null)
					visibility = ApplicationVisibility.HIDDEN;
			}
		}
		

		// Check application config specific instructions
		appCode = appCode.toLowerCase(Locale.ENGLISH);
		// A Type entry in the app's own section overrides both the DefaultType and the ALWAYS
		// granted by being listed in [APPLICATIONS]. Example: an app listed under [APPLICATIONS]
		// with Type=Hidden stays hidden.
		ApplicationVisibility visibilityInAppSection = ApplicationVisibility.get(applicationsProperties.get(appCode, "Type"));
		
				
		if (visibilityInAppSection != null)
			visibility = visibilityInAppSection;
		else if (applicationsOrder != null && applicationsOrder.containsKey(appCode))
			visibility = ApplicationVisibility.ALWAYS;
		
		
		return visibility;
	}

	/**
	 * Returns true if the application is configured to have the Home button disabled
	 */
	public synchronized boolean getApplicationDisableHomeButton (String appCode) {
	  if (applicationsProperties == null)
	    return false;

		boolean disabledHomeButton = false;
		
		// Check default Home button setting in section M_Settings
		if (applicationsProperties != null) {
			disabledHomeButton = meansTrue (applicationsProperties.get("M_Settings", "DefaultDisabledHomeButton"));
		}
		

		// Check application config specific instructions
		appCode = appCode.toLowerCase(Locale.ENGLISH);
		String value = (applicationsProperties == null ? "" : applicationsProperties.get(appCode, "DisabledHomeButton"));
		// An empty or missing per-app value keeps the M_Settings default, while any non-empty
		// value replaces it, so "no" or "0" turns the setting off.
		if (StringUtil.isEmpty(value))
			return disabledHomeButton;
		disabledHomeButton = meansTrue(value);
		
		return disabledHomeButton;
	  
	}

	private boolean meansTrue(String value) {
    // Only Y, YES, TRUE or 1, in any case, count as true; every other value counts as false.
    return (!StringUtil.isEmpty(value) &&
        (value.equalsIgnoreCase("Y") ||
         value.equalsIgnoreCase("YES") ||
         value.equalsIgnoreCase("TRUE") ||
         value.equalsIgnoreCase("1")));
  }

	/**
	 * @return Application comparator used when listing installed applications. 
	 */
	public Comparator<IApplicationInfo> getComparator() {

		// The comparator reads the order map when it compares, not when it is made, so a later
		// reload changes how an existing comparator sorts, and it does so without taking the lock.
		return new Comparator<IApplicationInfo>() {
			@Override
			public int compare(IApplicationInfo lhs, IApplicationInfo rhs) {
				// The order map is keyed by lower-cased APPLICATIONS values, so an entry may match
				// either an app's code or its name; the code is tried first and the name only when
				// the code has no entry.
				if (applicationsOrder != null) {
					// Get app order. Try both access by Name or Code depending on app is defined in applications.ini
					Integer lhsOrder = applicationsOrder.get(lhs.getCode().toLowerCase(Locale.ENGLISH));
					Integer rhsOrder = applicationsOrder.get(rhs.getCode().toLowerCase(Locale.ENGLISH));
					if (lhsOrder == null)
						lhsOrder = applicationsOrder.get(lhs.getName().toLowerCase(Locale.ENGLISH));
					if (rhsOrder == null)
						rhsOrder = applicationsOrder.get(rhs.getName().toLowerCase(Locale.ENGLISH));
					
					// Use name as fall back ordering
					if ((lhsOrder == null) && (rhsOrder == null))
						return lhs.getName().compareToIgnoreCase(rhs.getName());
					
					// Put apps without explicit order at the end
					if (lhsOrder == null)
						return 1;
					if (rhsOrder == null)
						return -1;
					
					// Order based on application order in app config file. Low numbers appear first
					return lhsOrder.compareTo(rhsOrder);
				}
				
				// All application are equal. Just sort them alphabetically
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		};
	}

  /**
   * Returns the PIN configured for the given application
   */
  public synchronized String getPin(String appCode) {
    
    // The app code is used exactly as given here, while the other per-app getters lower-case it
    // first.
    return applicationsProperties == null ? null : applicationsProperties.get(appCode, "PIN");
  }

  //=====================================================
  // APPLICATION FILE WATCHING
  //=====================================================
  
  private ApplicationsIniFileWatcher applicationsIniFileWatcher;

  /**
   * Stop watching the applications.ini file
   */
  synchronized public void stopWatching() {

    if (applicationsIniFileWatcher != null)
      applicationsIniFileWatcher.stopWatching();
  }

  synchronized public void startWatching(DesktopActivity ctx) {

    if (applicationsIniFileWatcher != null)
      applicationsIniFileWatcher.startWatching(ctx);
    
  }

  /**
   * Returns whether the application is forced to exit
   */
  synchronized public boolean getForceAppExit(String appCode)
  {
	  boolean result = false;
	  if (applicationsProperties != null)
	  {
		  String value;
		  appCode = appCode.toLowerCase(Locale.ENGLISH);
		  value = applicationsProperties.get(appCode, "ForceAppExit");
		  // Unlike meansTrue, only Y and 1 count as true here; YES or TRUE set the value to false
		  // rather than falling back to the default.
		  if (value != null) result = (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("1"));
		  else
			  return AppLauncherConfig.getConfig().getForceAppExit(); // the value didn't exist, so use the default from the config file
	  }
	  else
		  result = AppLauncherConfig.getConfig().getForceAppExit();

	  return result;
  }
  synchronized public boolean getForceLogoffOnExit(String appCode)
  {
	  boolean result = false;
	  if (applicationsProperties != null)
	  {
		  String value;
		  appCode = appCode.toLowerCase(Locale.ENGLISH);
		  value = applicationsProperties.get(appCode, "ForceLogoffOnExit");
		  if (value != null) result = (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("1"));
		  else
			  return AppLauncherConfig.getConfig().getForceLogoffOnExit(); // the value didn't exist, so use the default from the config file
	  }
	  else
		  result = AppLauncherConfig.getConfig().getForceLogoffOnExit();

	  return result;
  }

  /**
   * Returns the idle time after which the application is forced to exit
   */
  synchronized public long getForceExitOnIdle(String appCode) 
  {
	  long result = 0;
	  if (applicationsProperties != null)
	  {
		  String value;
		  appCode = appCode.toLowerCase(Locale.ENGLISH);
		  value = applicationsProperties.get(appCode, "ForceExitOnIdle");
		  if (value != null) 
		  {
		    try
		    {
		      // A value that fails to parse falls back to the AppLauncherConfig default rather
		      // than to 0.
		      result = Long.valueOf(value);
		    }
		    catch (Exception e)
		    {
		      result = AppLauncherConfig.getConfig().getForceExitOnIdle(); 
		    }
		  }
		  else
			  return AppLauncherConfig.getConfig().getForceExitOnIdle(); // the value didn't exist, so use the default from the config file
	  }
	  else
		  result = AppLauncherConfig.getConfig().getForceExitOnIdle();

	  return result;
  }
}
