/*
 * Starts and stops an external remote-screen service, choosing between a LAN server component and
 * a broker client component from the intent's "mode" extra. onStartCommand builds a target intent
 * with setupRemoteScreenIntent and cancels any pending timed stop for that mode. It then either
 * copies acquisition settings into the intent and binds and starts it, or unbinds and stops it.
 * Static state is shared across calls: one connection object per mode holds the remote AIDL
 * interface, one main-looper handler per mode holds the delayed stop, and the generated PIN is
 * kept for getRandomPassword. The binder lets callers poll until the chosen mode reports that it
 * is running.
 */
package com.evdazo.android.mcllauncher;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.security.SecureRandom;
import java.util.List;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.remotescreen.IRemoteScreenBrokerClientService;
import com.evdazo.android.remotescreen.IRemoteScreenLANServerService;
import com.evdazo.intent.Const;

public class RemoteScreenControlService extends Service {
	/**
	 * One handler per mode, so cancelling a timed stop for one mode leaves the other mode's
	 * pending stop in place; both post to the main looper.
	 */
	private static Handler stopRemoteScreenHandlerServerMode = new Handler(Looper.getMainLooper());
	private static Handler stopRemoteScreenHandlerBrokerMode = new Handler(Looper.getMainLooper());
	/**
	 * Set by setPinCodeIfRequired to a six-digit PIN when authentication is required and to null
	 * otherwise; it keeps the value from the last start until overwritten.
	 */
	private static String randomPassword = null;
	private static String port;
	/**
	 * Static so the same connection object reaches both bindService and unbindService across
	 * separate start commands; its service field holds the remote interface once connected.
	 */
	private static RemoteScreenLANServerServiceConnection remoteScreenLANServerServiceConnection = new RemoteScreenLANServerServiceConnection();
	private static RemoteScreenBrokerClientServiceConnection remoteScreenBrokerClientServiceConnection = new RemoteScreenBrokerClientServiceConnection();

	public static String getRandomPassword() {
		return randomPassword;
	}

	public static String getPort() {
		return port;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return _binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing or empty mode falls back to SERVER; any value other than SERVER
		// (case-insensitive) selects the broker client.
		String mode = intent.getStringExtra("mode");
		if(mode == null || mode.length() == 0){
			mode = "SERVER";
		}
		String action = intent.getAction();
		Log.d("MclRemote", "RemoteScreenControlService receive onStartCommand : " + action + "/" + mode);

		Intent myIntent = setupRemoteScreenIntent("SERVER".equalsIgnoreCase(mode));
		// Runs for both start and stop, so a new start restarts the duration timer and an explicit
		// stop drops the pending one.
		cancelServiceStopIntent(mode);

		if ("com.evdazo.android.ACQUISITION_START".equals(action)) {
			Integer maxDurationMin;
			Integer rateMsec;
			Integer ratio;
			Integer quality;
			Integer musbPort;
			String musbAuth;
			Double minFps;
			Double maxFps;
			Double minFpm;
			Double maxFpm;
			String url;
			String mime;
			String acquisitionMode;

			String password;
			String secure;
			String control;
			String headers;

			Boolean controlEnabled;
			Boolean secureEnabled;

			// -1 marks a value that was not supplied; populateIntentParameters drops every -1
			// value so the remote service applies its own default.
			maxDurationMin = intent.getIntExtra("maxduration", -1);
			rateMsec = intent.getIntExtra("rate", -1);

			// Configured quality and ratio act as defaults that an intent extra overrides; a null
			// config value becomes -1, so nothing is forwarded.
			quality = AppLauncherConfig.getConfig().getRemoteScreenQuality();
			Integer ratio_parameter = AppLauncherConfig.getConfig().getRemoteScreenRatio();
			ratio = intent.getIntExtra("ratio", ratio_parameter == null ? -1 : ratio_parameter);
			quality = intent.getIntExtra("quality", quality == null ? -1 : quality);

			mime = intent.getStringExtra("mime");

			secure = intent.getStringExtra("secure");
			password = intent.getStringExtra("password");
			headers = intent.getStringExtra("headers");

			// With no password extra, a PIN is generated when the config requires authentication
			// and is reused as the password; otherwise randomPassword becomes null and no password
			// is forwarded.
			if (password == null) {
				setPinCodeIfRequired(null);
				password = randomPassword;
			}

			url = intent.getStringExtra("url");
			acquisitionMode = intent.getStringExtra("acquisitionMode");
			musbAuth = intent.getStringExtra("auth");

			control = intent.getStringExtra("control");
			musbPort = intent.getIntExtra("port", -1);

			minFpm = intent.getDoubleExtra("minFpm", -1);
			minFps = intent.getDoubleExtra("minFps", -1);
			maxFps = intent.getDoubleExtra("maxFps", -1);
			maxFpm = intent.getDoubleExtra("maxFpm", -1);

			// Control is opt-in (only "Y", in any case, enables it) while secure is opt-out
			// (missing or "Y" enables it). For example, secure="N" turns security off and also
			// drops the password.
			controlEnabled = control != null && control.equalsIgnoreCase("Y");
			secureEnabled = secure == null || secure.equalsIgnoreCase("Y");

			populateIntentParameters(myIntent, maxDurationMin, rateMsec, ratio, quality, mime, password, musbPort, url, musbAuth,
					controlEnabled, secureEnabled, acquisitionMode, headers, minFpm, minFps, maxFps, maxFpm);

			// Binding lets the connection receive the remote interface used by isAlive,
			// getRemoteScreenPort and isHealthy; BIND_AUTO_CREATE creates the service if needed.
			MclAndroidApplication.getAppContext().bindService(myIntent, "SERVER".equalsIgnoreCase(mode) ? remoteScreenLANServerServiceConnection : remoteScreenBrokerClientServiceConnection,
					Context.BIND_AUTO_CREATE);

			// The start is attempted only when the package manager resolves the explicit
			// component, i.e. the remote-screen package is installed; the bind above runs either
			// way.
			List<ResolveInfo> l = getPackageManager().queryIntentServices(myIntent, 0);
			if(l.size() > 0){
				MclAndroidApplication.getAppContext().startService(myIntent);
				// A timed stop is scheduled only after a start with a positive duration; for
				// example, maxduration=5 posts an ACQUISITION_STOP after 300000 ms.
				if (maxDurationMin != null && maxDurationMin > 0) {
					scheduleServiceStop(mode,maxDurationMin);
				}
			}
			else{
				Log.i("MclDroidJava","RemoteScreen.apk not installed");
			}

		} else {
			try {
				// unbindService throws IllegalArgumentException when this connection is not bound,
				// such as a stop with no prior start; that case is only logged.
				MclAndroidApplication.getAppContext().unbindService("SERVER".equalsIgnoreCase(mode) ?remoteScreenLANServerServiceConnection : remoteScreenBrokerClientServiceConnection);
			} catch (IllegalArgumentException ex) {
				String msg = "Cannot stop service: it is not started (" + action + ")";
				Log.w("MclDroidJava", msg);
			}

			// Cleared here because unbinding does not call onServiceDisconnected, and
			// isServerModeRunning and getRemoteScreenPort read this field.
			if("SERVER".equalsIgnoreCase(mode)){
				remoteScreenLANServerServiceConnection.service = null;
			}
			else {
				remoteScreenBrokerClientServiceConnection.service = null;
			}
			MclAndroidApplication.getAppContext().stopService(myIntent);
		}

		// START_REDELIVER_INTENT asks the system to restart the service with the last intent if
		// its process is killed.
		return START_REDELIVER_INTENT;
	}

   /**
    * True as soon as the LAN connection holds an interface; unlike isAlive, it does not ask the
    * remote service whether it is running.
    */
   public static boolean isServerModeRunning(){
        return remoteScreenLANServerServiceConnection.service != null;
   }

   /**
    * Returns "!" when the LAN service is not connected or the remote call fails; otherwise returns
    * the port it reports, as text.
    */
   public static String getRemoteScreenPort(){
      String port = "!";
      try {
		IRemoteScreenLANServerService lanService = remoteScreenLANServerServiceConnection.service;
		if (lanService != null) {
			port = "" + lanService.getPort();
		}
      } catch (RemoteException e) {
	  }
      return port;
   }

   /**
    * Builds an explicit intent for the LAN server (lan true) or the broker client component in the
    * launcher package. The intent carries package names, the autofit and MJPEG flags when the
    * engine parameter service exists, an operator label when someone is logged in, and the device
    * name and platform code.
    */
   public static Intent setupRemoteScreenIntent(boolean lan){
       Intent myIntent = new Intent();
    myIntent.putExtra("mclLauncherPackageName", Const.getLauncherPackageName());
    myIntent.putExtra("mclEnginePackageName", Const.getEnginePackageName());
       if (null != MclEngineProxy.GetParameterService() ) {
           myIntent.putExtra("defaultAutoFit", MclEngineProxy.GetParameterService().GetAsBool("remote.autofit", false));
           myIntent.putExtra("useMjpegStream", MclEngineProxy.GetParameterService().GetAsBool("remote.mjpeg", false));
       }
       myIntent.setComponent(new ComponentName(Const.getLauncherPackageName(), lan ? "com.evdazo.android.remotescreen.RemoteScreenLANServerService"
				: "com.evdazo.android.remotescreen.RemoteScreenBrokerClientService"));

       if(NamedVariableProvider.isLogged()) {
           String userName = NamedVariableProvider.getInstance().getOperatorVariableValue("USR_NAME");
           String userId = NamedVariableProvider.getInstance().getOperatorVariableValue("USR_ID");

           // Operator label: name and id give "name (id)", only an id gives the id, only a name
           // gives the name, and neither gives "?".
           if ((userName == null || userName.length() == 0) && (userId == null || userId.length() == 0))
           {
               userName = "?";
           }
           else if (userName == null || userName.length() == 0)
           {
               userName = userId;
           }
           else if (userId == null || userId.length() == 0)
           {
               // Do Nothing
           }
           else
           {
               userName = userName + " (" + userId + ")";
           }

           myIntent.putExtra("operator", userName);
       }

       myIntent.putExtra("deviceName", NamedVariableProvider.getInstance().getSYS_ID_NAME());
       myIntent.putExtra("platformCode", NamedVariableProvider.getInstance().MCL_PLATFORM);

       return myIntent;
   }

	/**
	 * Its only caller passes null, so a fresh PIN is generated every time authentication is
	 * required.
	 */
	private static void setPinCodeIfRequired(String pin) {
		if (AppLauncherConfig.getConfig().isRemoteScreenAuthenticationRequired()) {
			int minRand = 100000;
			int maxRand = 999999;
			// nextInt(900000) yields 0..899999; adding 100000 gives 100000..999999, so the PIN
			// always has six digits.
			int randomNumber = new SecureRandom().nextInt(maxRand - minRand + 1) + minRand;
			pin = pin == null ? "" + randomNumber : pin;
			randomPassword = pin;
		} else {
			randomPassword = null;
		}
	}

	private static void scheduleServiceStop(String mode, Integer durationMin) {
		// The stop request goes back through this service's own onStartCommand with the same mode,
		// so a timed stop takes the same unbind-and-stop path as an explicit one.
		final Intent stopIntent = new Intent("com.evdazo.android.ACQUISITION_STOP");
        stopIntent.setComponent(new ComponentName(MclAndroidApplication.applicationContext.getPackageName(), RemoteScreenControlService.class.getName()));
        stopIntent.putExtra("mode",mode);

        Runnable r = new Runnable() {
            public void run() {
               MclAndroidApplication.getAppContext().startService(stopIntent);
            }
        };

     	// Converts minutes to milliseconds; for example, 2 minutes gives 120000 ms.
     	long delay = durationMin * 60 * 1000;
     	if (delay == 0 )
     		return;

        if("SERVER".equalsIgnoreCase(mode))
            stopRemoteScreenHandlerServerMode.postDelayed(r, delay);
        else
            stopRemoteScreenHandlerBrokerMode.postDelayed(r, delay);
	}

	/**
	 * Removes every callback and message on that mode's handler, which only ever holds the
	 * scheduled stop runnable.
	 */
	private static void cancelServiceStopIntent(String mode) {
	    if("SERVER".equalsIgnoreCase(mode))
		stopRemoteScreenHandlerServerMode.removeCallbacksAndMessages(null);
	    else
		stopRemoteScreenHandlerBrokerMode.removeCallbacksAndMessages(null);
	}

	/**
	 * Copies only supplied values: numeric -1 and null strings are skipped, so the remote service
	 * keeps its own defaults.
	 */
	private static void populateIntentParameters(Intent myIntent, Integer maxDurationMin, Integer rateMsec, Integer ratio, Integer quality, String mime, String password, Integer musbPort,
			String url, String musbAuth,Boolean controlEnabled, Boolean secureEnabled, String acquisitionMode, String headers,
			Double minFpm, Double minFps, Double maxFps, Double maxFpm) {
		if (maxDurationMin != null && maxDurationMin != -1) {
			myIntent.putExtra("maxduration", maxDurationMin);
		}

		if(rateMsec != null && rateMsec != -1){
			myIntent.putExtra("rate", rateMsec);
		}

		if(ratio != null && ratio != -1){
			myIntent.putExtra("ratio", ratio);
		}

        if(minFpm != null && minFpm != -1){
            myIntent.putExtra("minFpm", minFpm);
        }
        if(minFps != null && minFps != -1){
            myIntent.putExtra("minFps", minFps);
        }
        if(maxFps != null && maxFps != -1){
            myIntent.putExtra("maxFps", maxFps);
        }
        if(maxFpm != null && maxFpm != -1){
            myIntent.putExtra("maxFpm", maxFpm);
        }

		if(quality != null && quality != -1){
			myIntent.putExtra("quality", quality);
		}

		if(musbPort != null && musbPort != -1){
			myIntent.putExtra("port", musbPort);
		}

		if(mime != null){
			myIntent.putExtra("mime", mime);
		}

		if(url != null) {
			myIntent.putExtra("url",url);
		}

		// The auth extra is forwarded under the key "token".
		if(musbAuth != null){
			myIntent.putExtra("token", musbAuth);
		}

		if(headers != null){
			myIntent.putExtra("headers", headers);
		}

		// When security is off, neither the password nor the secure flag is written, so the remote
		// side sees no secure extra at all.
		if (secureEnabled) {
			if(password != null){
				myIntent.putExtra("password", password);
			}
			myIntent.putExtra("secure", secureEnabled);

		}

		if(acquisitionMode != null){
			myIntent.putExtra("acquisitionMode",acquisitionMode);
		}

		// onStartCommand never passes null here, so controlEnabled is always written, including
		// false.
		if(controlEnabled != null){
			myIntent.putExtra("controlEnabled",controlEnabled.booleanValue());
		}

	}

   /**
    * Stops the LAN server from outside onStartCommand. It clears the interface first, unbinds
    * (logging if not bound) and stops the component built by setupRemoteScreenIntent(true).
    */
   public static void stopRemoteScreenServer(){
	   if(remoteScreenLANServerServiceConnection != null){
         remoteScreenLANServerServiceConnection.service = null;
	   }
       try {
           MclAndroidApplication.getAppContext().unbindService(remoteScreenLANServerServiceConnection);
       } catch (IllegalArgumentException ex) {
           Log.w("MclDroidJava", "Cannot stop service: it is not started");
       }
       MclAndroidApplication.getAppContext().stopService(setupRemoteScreenIntent(true));
   }

   public static boolean isRemoteScreenLanServerRunning(){
      return remoteScreenLANServerServiceConnection.isAlive();
   }

   /**
    * Only an exact "CLIENT" mode checks the broker client; any other value, including null, checks
    * the LAN server.
    */
   public static boolean isRemoteScreenRunning(Intent intent){
	   String mode = intent.getStringExtra("mode");
	   if("CLIENT".equals(mode)){
		   return remoteScreenBrokerClientServiceConnection.isAlive();
	   }
	   return remoteScreenLANServerServiceConnection.isAlive();
   }

   /**
    * Holds the LAN server's AIDL interface between connect and disconnect; isAlive adds a remote
    * isRunning check and treats a failed call as not running.
    */
   private static class RemoteScreenLANServerServiceConnection implements ServiceConnection {

      private IRemoteScreenLANServerService service;

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         this.service = IRemoteScreenLANServerService.Stub.asInterface(service);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         this.service = null;
      }

      public boolean isAlive(){
         boolean alive = false;
         try {
            alive = this.service != null && this.service.isRunning();
         } catch (RemoteException e) {
            Log.e("MclDroidJava", "Fail to check LANServer is Running.", e);
         }
         return alive;
      }
   }

   /**
    * Same pattern for the broker client interface, which onStartCommand clears when stopping in a
    * non-SERVER mode.
    */
   private static class RemoteScreenBrokerClientServiceConnection implements ServiceConnection {

	      private IRemoteScreenBrokerClientService service;

	      @Override
	      public void onServiceConnected(ComponentName name, IBinder service) {
	         this.service = IRemoteScreenBrokerClientService.Stub.asInterface(service);
	      }

	      @Override
	      public void onServiceDisconnected(ComponentName name) {
	         this.service = null;
	      }

	      public boolean isAlive(){
	         boolean alive = false;
	         try {
	            alive = this.service != null && this.service.isRunning();
	         } catch (RemoteException e) {
	            Log.e("MclDroidJava", "Fail to check BrokerClient is Running.", e);
	         }
	         return alive;
	      }
	   }

   private final IRemoteControlService.Stub _binder = new IRemoteControlService.Stub() {
      @Override
      public boolean isHealthy(Intent intent){
          // A private object used only for timed waiting; nothing notifies it, so each wait runs
          // its full 20 ms.
          Object lock = new Object[0];
          for (int i = 0; i < 100; i++) {
             if(isRemoteScreenRunning(intent)){
                break;
             }
             synchronized (lock ) {
                try {
                   lock.wait(20);
                } catch (InterruptedException e) {
                   Log.e("MclDroidJava", "Interrupted while checking healthy remote screen");
                }
             }
          }

          return isRemoteScreenRunning(intent) ;
      }
   };
}
