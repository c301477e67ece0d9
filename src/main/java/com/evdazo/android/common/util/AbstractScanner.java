/*
 * Provides the app-wide barcode scanner. getScanner builds a device implementation by reflection
 * unless the Scanner.Mode parameter selects wedge mode, and every non-null instance gets a
 * ZXingScanner as a camera fallback through oneTimeInit. useZebraCrossingFallback decides, from
 * the device and the active ScannerProfile, whether that camera fallback should be used. The last
 * profile given to doScan or prepareForScan is kept so handleCountryCode can apply its UPC-A
 * settings to decoded results. Volume helpers mute and restore the beep stream, and
 * fallbackToNoScanner installs an inert scanner.
 */
package com.evdazo.android.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.android.common.util.scanner.ScannerSymbologyConfig;
import com.evdazo.android.common.util.scanner.config.ScannerMode;
import com.evdazo.android.common.util.scanner.config.UPCPreamble;

public abstract class AbstractScanner
{
	public static final int HONEYWELL_SCANKEY = 148;
	
	/**
	 * Shared by all three catch branches, so only the first reflection failure in the process is
	 * logged.
	 */
	static boolean errorLogged = false;
	public static boolean isSoftTrigger = false;
	
	/**
	 * Created by oneTimeInit; cancelScan, closeFallbackScanner and release dereference it, so
	 * create or getScanner must have run first.
	 */
	protected ZXingScanner fallbackScanner;
	protected static AbstractScanner INSTANCE;
	public ScannerResultReceiver scannerResultReceiver;
	private boolean cameraExists = true;
	private int backupVolume = -1;
	private ScannerProfile lastProfile;
	/**
	 * Obtained from the application context when the instance is built, so that context must
	 * already be set.
	 */
	private AudioManager audioManager = (AudioManager) MclAndroidApplication.applicationContext.getSystemService(Context.AUDIO_SERVICE);
	
	protected AbstractScanner()
	{
		this.cameraExists = MclAndroidApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Returns true only on a device with a camera and API 16 or later. Then it applies either to a
	 * CAMERA source, or to an AUTO source whose profile has 2D symbologies the internal scanner
	 * cannot read, and in both cases only when the manufacturer lacks native camera scanning. A
	 * null profile or an INTERNAL source never uses the fallback.
	 */
	protected boolean useZebraCrossingFallback(ScannerProfile scannerProfile)
	{
		if (!cameraExists)
			return false;
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return false;
		else if (scannerProfile == null || scannerProfile.getScannerSource() == ScannerProfile.ScannerSource.INTERNAL)
			return false;
		else if (scannerProfile.getScannerSource() == ScannerProfile.ScannerSource.CAMERA)
			return !manufacturerSupportCameraNatively();
		else if (scannerProfile.getScannerSource() == ScannerProfile.ScannerSource.AUTO)
		{
			if (scannerProfile.contains2DSymbologies())
			{
				if (!internalScannerSupport2DSymbologies())
					return !manufacturerSupportCameraNatively();
				else
					return false;
			}
			else 
				return false;
		}
		else 
			return false;
	}

	protected void setNoVolume(){ 
		// The current level is saved first so restoreVolume can put it back; restoreVolume relies
		// on this having run, since backupVolume starts at -1.
		backupVolume = audioManager.getStreamVolume (getBeepStreamType()); 
		audioManager.setStreamVolume(getBeepStreamType (), 
	            0, 	// 0 -> mute beep
	            0); // Silent mode = do not play any sound
	}
	
	protected void restoreVolume(){		
			audioManager.setStreamVolume (getBeepStreamType(), 
		            backupVolume, 0); // Silent mode = do not play any sound
	}
	
	public boolean isGenericScanner(){
		return false;
	};
	
	public boolean internalScannerSupport2DSymbologies(){return true;}
	
	public boolean manufacturerSupportCameraNatively(){return false;}
	
	public int getBeepStreamType(){
		return AudioManager.STREAM_MUSIC;
	}
	
	/**
	 * The base version only records the profile for handleCountryCode; overrides that skip super
	 * leave lastProfile unchanged.
	 */
	public void doScan(ScannerResultReceiver scannerResultReceiver,ScannerProfile pfl)
	{
		lastProfile = pfl;
	}
	
	public void cancelScan(boolean allowBlocking)
	{
		fallbackScanner.cancelScan(true);
	}
	
	public boolean closeFallbackScanner()
	{
		if (fallbackScanner.isOpen())
		{
			fallbackScanner.cancelScan(true);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void destroy() {}
	
	public abstract boolean isScanTriggered(int keyCode, KeyEvent event);
	
	public void release() {
		fallbackScanner.release();
	}
	
	public void syncRelease() {
		release();
	}
	
	public void resume(Context context){
		if(fallbackScanner!=null) fallbackScanner.resume(context);
	}
	
	public void softResume() {}
	
	@SuppressWarnings("unused")
	public void pause(Context context){};
	
	public void softPause() {}
	
	public void create(Context context)
	{
		oneTimeInit();
	}
	
	public static void fallbackToNoScanner()
	{
		// The anonymous scanner never reports a trigger, and its scan, cancel, release and resume
		// calls do nothing, so they never reach a fallback scanner it has not created.
		INSTANCE = new AbstractScanner()
		{
			public boolean isScanTriggered (int keyCode, KeyEvent event) {
				return false;
			}
			public void release() {}
			public void resume(Context paramContext) {}
			public void doScan(ScannerResultReceiver scannerResultReceiver, ScannerProfile profile) {}
			public void cancelScan(boolean allowBlocking) {}
		};
	}

	/**
	 * Plays the beep on its own thread so doScanBeep returns without waiting for playback.
	 */
	class LazyScanBeep extends Thread
	{
		public void run()
		{
			NamedVariableProvider.getInstance().playScanBeep();
		}
	}
	
	public void doScanBeep()
	{
		new LazyScanBeep().start();
	}
	
	/**
	 * Wedge mode is matched case-insensitively, e.g. "wedge" or "Wedge". It leaves INSTANCE null,
	 * so the method returns null and reads the parameter again on each call. Any instance,
	 * including one set through setScanner, gets oneTimeInit on every call, which creates the
	 * fallback only once.
	 */
	public static AbstractScanner getScanner()
	{
		if (INSTANCE == null)
		{
			String deviceId = MclEngineProxy.GetParameterService().Get("Scanner.Mode");
			if ((deviceId != null) && (ScannerMode.WEDGE.toString().equals (deviceId.toUpperCase())))
			{
				INSTANCE = null;
			}
			else
			{
				try
				{
					INSTANCE = (AbstractScanner) Class.forName("com.evdazo.scanner.ScannerImpl").newInstance();
				}
				catch (InstantiationException e)
				{
					if (!errorLogged)
					{
						Log.e("SCANNER", "Cannot instantiate scanner implementation : instantiation exception", e);
						errorLogged = true;
					}
				}
				catch (IllegalAccessException e)
				{
					if (!errorLogged)
					{
						Log.e("SCANNER", "Cannot instantiate scanner implementation : illegal access exception", e);
						errorLogged = true;
					}
				}
				catch (ClassNotFoundException e)
				{
					if (!errorLogged)
					{
						Log.e("SCANNER","Cannot instantiate scanner implementation : class not found exception", e);
						errorLogged = true;
					}
				}
			}
		}
		if (INSTANCE != null)
			INSTANCE.oneTimeInit();
		return INSTANCE;
	}

	public void oneTimeInit()
	{
		if (fallbackScanner == null)
		{
			fallbackScanner = new ZXingScanner();
		}
	}

	public void prepareForScan (ScannerResultReceiver scannerResultReceiver, ScannerProfile lastProfile)
	{
		this.lastProfile = lastProfile;
	}

	protected Pair<String, ScannerSymbology> handleCountryCode(String symbologyName, ScannerSymbology symbology)
	{
		// Case of countryCode ON: it has to be added to UPC symbology
		// search config for current symbology
        if(symbology == ScannerSymbology.UPC_A && lastProfile!=null) {
				ScannerSymbologyConfig config = lastProfile.getSymbologyConfig(symbology);
				// With the ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR preamble, a 12-character UPC-A
				// value gains a leading zero: "123456789012" becomes "0123456789012". Other
				// lengths, other symbologies, or a missing profile or config leave the value
				// unchanged.
				if(config!=null && config.getUpc_Preamble() == UPCPreamble.ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR && symbologyName.length() == 12 ) symbologyName = "0"+symbologyName;
        }
		
		return new Pair<>(symbologyName,symbology);
	}

	public void dsfHook(MclProjectContext projectContext){}

	public static void setScanner(AbstractScanner scanner)
	{
		INSTANCE = scanner;
	}
}
