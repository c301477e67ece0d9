/*
 * Runs a long-lived Android service that brings up a background script engine and serves
 * device-control requests over a binder. On creation it registers a shutdown receiver and itself
 * as notifier, then polls every 200 ms until the base data directory exists. After that it starts
 * the engine, first waiting for an "EXTRA_PRIVILEGE_GRANTED" broadcast when the manager asks for
 * it. Starting promotes the service to the foreground and decides whether to overwrite the
 * installed admin script by comparing the version numbers in the installed and packaged "_.inf"
 * files. Remote calls arrive through the IBackgroundEngine stub, and every notification path ends
 * in one builder call keyed by notification id.
 */
package com.evdazo.android.agent;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.comm.instruction.SXAInstruction;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.mcllauncher.ApkInstallDirObserver;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.rpc.IAppLauncherProvider;
import com.evdazo.android.service.activitywrapper.ExternalActivityWrapper;
import com.evdazo.intent.Const;
import com.evdazo.intermec.R;
import com.evdazo.listener.ActivityResultListener;
import com.evdazo.listener.ActivityResultProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;

/**
 * Serves as app context, notifier and activity-result provider at once, so other components reach
 * its project context and notification methods through those interfaces.
 */
public class BackgroundEngineService extends Service implements MclAppContext, Notifier, ActivityResultProvider {

    private MclProjectContext mclProjectContext;
    /**
     * Pattern has fourteen digits with no separators, year down to second; the one instance is
     * shared by every setDeviceDateTime call.
     */
    private SimpleDateFormat FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Built once in the constructor and returned from every onBind, so all bound clients share the
	 * same stub.
	 */
	private final IBackgroundEngine.Stub binder;

	private BroadcastReceiver shutdownReceiver;
	/**
	 * Bound to the main looper, so the storage polling and the engine start it triggers run on the
	 * main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) ;

	public BackgroundEngineService() {
        super();

        // Stub methods run on the thread that delivers the binder transaction, not on the main
        // handler.
        binder = new IBackgroundEngine.Stub() {

            @Override
            public void logIt(String message) {
                logItImpl(message);
            }

            @Override
            public void writeSharedVariable(long varId, String value) {
                Log.d("MclDroidJava", "SHARED_MEM - Admin Side | BackgroundEngineService.writeSharedVariable:" + varId + "=" + value);
                MclEngineProxy.SetSharedVariableValue(varId, value);
            }

            @Override
            public void lockDevice() throws RemoteException {
                DeviceAdminUtil.lockDevice(BackgroundEngineService.this);
            }

            @Override
            public void reboot() {
                AbstractAppManager.getManager().reboot();
            }

            @Override
            public boolean setDeviceDateTime(String time) {
                // The zone is set on every call, so the incoming string is always read as UTC
                // whatever the device zone is.
                FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    Date date = FORMAT.parse(time);
                    return AbstractAppManager.getManager().setDeviceTime(date);
                } catch (ParseException e) {
                    // An unparseable string returns false without touching the clock.
                    return false;
                }
            }

            @Override
            public int executeSilentInstall(String apkPath, long timeout, boolean allowTestPackage) {
                // Older archives of the same package are removed from the install directory before
                // the new install starts.
                removePreviousAPK(apkPath);
                return SXAInstruction.executeSilentInstall(BackgroundEngineService.this, apkPath, timeout, allowTestPackage);
            }

            @Override
            public int executeSilentUninstall(String packageName, long timeout) {
                return SXAInstruction.executeSilentUninstall(BackgroundEngineService.this, packageName, timeout);
            }

            // Reads the package name from the archive at the given path, then deletes every file
            // in APK_INSTALL_DIR whose archive reports that same name; it returns early when the
            // directory is missing or empty or the given archive can't be parsed.
            private void removePreviousAPK(String _apkPath){
                if(!BackgroundEngineApp.APK_INSTALL_DIR.exists()){
                    return ;
                }
                File[] apks = BackgroundEngineApp.APK_INSTALL_DIR.listFiles();
                if(apks == null || apks.length == 0) {
                    return;
                }
                PackageInfo idPackInfo = getPackageManager().getPackageArchiveInfo(_apkPath, PackageManager.GET_PERMISSIONS);
                if (idPackInfo == null) {
                    return;
                }
                for (File curApk : apks) {
                    // Flags of 0 are enough here because only packageName is compared.
                    PackageInfo curApkPackInfo = getPackageManager().getPackageArchiveInfo(curApk.getAbsolutePath(), 0);
                    if (curApkPackInfo != null && curApkPackInfo.packageName.equals(idPackInfo.packageName)) {
                        curApk.delete();
                    }
                }
            }
        };

        shutdownReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("MclDroidJava", "Shutdown...let's stop");
                // Unregistering before stopSelf releases the registration made in onCreate.
                unregisterReceiver(this);
                stopSelf();
            }
        };
    }

	@Override
	public IBinder onBind(Intent intent) {
	    Log.d("MCLSERVICE:BackgroundEngineService", "onBind:"+intent);
		return binder;
	}

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before the storage polling starts, so a shutdown during the wait still stops
        // the service.
        registerReceiver(shutdownReceiver,
                new IntentFilter("android.intent.action.ACTION_SHUTDOWN"));

        // Hands this service to Notifier.NotifierHolder so notification updates from elsewhere can
        // be routed here.
        Notifier.NotifierHolder.registerNotifier(this);

        // The first storage check runs 200 ms after creation; sdCardTester re-posts itself at the
        // same interval.
        handler.postDelayed(sdCardTester, 200) ;
    }


	/**
	 * Must run only once storage is usable: it goes foreground, installs and starts the admin
	 * script, then sets the status notification, replacing it with a failure message if the script
	 * did not start.
	 */
	private void startBackgroundEngine() {
		IAppLauncherProvider.getIAppLauncher() ;
        // Foreground id 4 equals INSTALL_NOTIFICATION_ID, so later refreshNotification calls with
        // that id replace this notification rather than adding another.
        startForeground(
                4,
                new Notification.Builder(BackgroundEngineService.this)
                        .setContentTitle(getText(com.evdazo.android.agent.dev.R.string.app_notification_title))
                        .setContentText(getText(com.evdazo.android.agent.dev.R.string.app_notification_title))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentInfo("Started")
                        .getNotification());

        //  Install & start

        boolean adminScriptStarted = BackgroundEngineHelper.startBackgroundEngine(BackgroundEngineService.this, shouldInstallPackagedScript());

        //  Hacky thing to trigger notification refresh
        refreshEngineInstalledStatus(null) ;
        // On failure the notification just set by refreshEngineInstalledStatus is overwritten, and
        // tapping it opens DesktopActivity.
        if (!adminScriptStarted) {
            Intent intent = new Intent(BackgroundEngineService.this, DesktopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(BackgroundEngineService.this, 454566, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            refreshNotification("Script didn't start !", com.evdazo.android.agent.dev.R.drawable.ic_launcher_ko, pendingIntent , INSTALL_NOTIFICATION_ID);
        }
    }

    /**
     * Number of failed storage checks; on the 61st failure, about 12 seconds of 200 ms retries, a
     * toast is shown and polling stops.
     */
    int count = 0;

	private Runnable sdCardTester = new Runnable() {
        @Override
        public void run() {
            // With internal storage the directory check is skipped and the engine start is decided
            // on the first run.
            if(!FileUtils.USE_INTERNAL_STORAGE_FOR_APP_DATA) {
                if (FileUtils.getMclBaseDirectory() == null || !FileUtils.getMclBaseDirectory().exists()) {
                    count ++ ;
                    if (count > 60) {
                        Toast.makeText(MclAndroidApplication.getAppContext(), "Fail to start agent. Please check sd-card sanity", Toast.LENGTH_SHORT).show();
                    } else {
                        handler.postDelayed(this, 200);
                    }
                    return;
                }
            }

            // Holding the manager's monitor keeps the privilege check and the start decision
            // together for code that synchronizes on the same object.
            synchronized (AbstractAppManager.getManager()) {
                if (AbstractAppManager.getManager().activationOfExtraPrivilegeNeeded()) {
                    //  Wait for permission to be granted
                    BroadcastReceiver broadcastReceiver;
                    // Start is deferred to this receiver; every EXTRA_PRIVILEGE_GRANTED broadcast
                    // it gets calls startBackgroundEngine.
                    registerReceiver(broadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            startBackgroundEngine();
                        }
                    }, new IntentFilter("EXTRA_PRIVILEGE_GRANTED"));
                } else {
                    startBackgroundEngine();
                }
            }
        }
    } ;



    /**
     * If the version in the external admin script directory matches the one
     * from the packaged admin script, then we shouldn't overwrite the downloaded admin script with
     * the packaged one.
     */
    private boolean shouldInstallPackagedScript() {
        // Returns false only when both files parse to the same version, e.g. installed 12 and
        // packaged 12; installed 12 and packaged 13 give true, as do a missing or unreadable
        // installed file and a packaged file that can't be opened.
        File schedulePropCurrent = new File(Const.getAdminScriptDirectory(), "_.inf");
        InputStream currentChecksumFile = null;
        try {
            currentChecksumFile = new FileInputStream(schedulePropCurrent);
            int currentChecksum = extractVersion(currentChecksumFile);
            int packagedChecksum;
            try {
                // Closed as soon as the version is read; the outer finally closes it again, which
                // does no harm.
                currentChecksumFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // -1 means the installed file gave no usable version, so the packaged script is
            // preferred.
            if (currentChecksum == -1) {
                return true;
            }

            InputStream packagedChecksumFile = null;
            try {
                packagedChecksumFile = getAssets().open(FLAT_ADMIN_SCRIPT_DIR + "/_.inf");
                if (packagedChecksumFile != null) {
                    packagedChecksum = extractVersion(packagedChecksumFile);
                } else {
                    // Can't find file...should never happen.
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            } catch (NullPointerException e) {
                Log.e("MclDroidJava", "_.inf seems missing in AdminScript.apk", e);
                return true;
            } finally {
                IOUtils.closeQuietly(packagedChecksumFile);
            }
            // A packaged version of -1 also differs from any valid installed version and so gives
            // true.
            return packagedChecksum != currentChecksum;
        } catch (FileNotFoundException e) {
            // No current version of AdminScript...start fresh with packaged version
            return true;
        } finally {
            if (currentChecksumFile != null) {
                try {
                    currentChecksumFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads "version" from the "INFO" section: "7" gives 7, while a missing, empty or non-numeric
     * value such as "v7" gives -1, as does a literal "-1".
     */
    private int extractVersion(InputStream propFile) {
        MclProperties properties = new MclProperties(propFile);
        String version = properties.get("INFO", "version");
        if (version == null || version.length() == 0) {
            return -1;
        }

        Integer intVersion;
        try {
            intVersion = Integer.valueOf(version);
        } catch (NumberFormatException e) {
            return -1;
        }

        if (intVersion == null) {
            return -1;
        }
        return intVersion;
    }


	public static final String FLAT_ADMIN_SCRIPT_DIR = "mclApps/AdminScript";
	public static final String FLAT_ADMIN_SCRIPT_PRF = "mclApps/AdminProfiles";
	/**
	 * Copies every asset listed under FLAT_ADMIN_SCRIPT_DIR into admin/scripts below the MCL root,
	 * keeping paths relative to that folder; the first IOException ends the loop and is only
	 * logged, so files already copied stay in place.
	 */
	public static void deployFlatAdminScript(Context cxt) {
		ArrayList<String> assetsPaths = new ArrayList<String>();
		try {
			MclAndroidApplication.listAssetFiles(FLAT_ADMIN_SCRIPT_DIR, assetsPaths);
			File dstBypassScriptDir = new File(FileUtils.getMCLRootDirectory(), "admin/scripts");
			for (String curAssetPath : assetsPaths) {
				// Strips the folder and its separator, e.g. "mclApps/AdminScript/a/b.txt" becomes
				// "a/b.txt".
				String relPath = curAssetPath.substring(FLAT_ADMIN_SCRIPT_DIR.length() + 1);
				org.apache.commons.io.FileUtils.copyInputStreamToFile(
						cxt.getAssets().open(curAssetPath),
						new File(dstBypassScriptDir, relPath) );
			}
		} catch (IOException e) {
			Log.e("MclDroidJava", "Fail to deploy AdminScript", e);
		}
	}

	/**
	 * Same copy as deployFlatAdminScript, but from FLAT_ADMIN_SCRIPT_PRF into system/prf below the
	 * MCL root.
	 */
	public static void deployAdminScriptProfiles(Context cxt) {
		ArrayList<String> assetsPaths = new ArrayList<String>();
		try {
			MclAndroidApplication.listAssetFiles(FLAT_ADMIN_SCRIPT_PRF, assetsPaths);
			File dstBypassScriptDir = new File(FileUtils.getMCLRootDirectory(), "system/prf");
			for (String curAssetPath : assetsPaths) {
				// Opened first: without packaged profiles the listing holds the folder itself, which fails here as an IOException
				InputStream profile = cxt.getAssets().open(curAssetPath);
				String relPath = curAssetPath.substring(FLAT_ADMIN_SCRIPT_PRF.length() + 1);
				org.apache.commons.io.FileUtils.copyInputStreamToFile(
						profile,
						new File(dstBypassScriptDir, relPath) );
			}
		} catch (IOException e) {
			Log.e("MclDroidJava", "Fail to deploy AdminScript", e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("MCLSERVICE:BackgroundEngineService", "onDestroy");
	}

	public void logItImpl(String msg) {
		Log.i("BackgroundEngineService", msg);
	}

    /*********************************************************
     *      NTFC MANAGER
     *********************************************************/
    @Override
    public boolean isEngineApkReadyToInstall(){
        // True as soon as one file in APK_INSTALL_DIR is recognised as the engine and still needs
        // installing; a missing or unlistable directory gives false.
        if(!BackgroundEngineApp.APK_INSTALL_DIR.exists()){
            return false;
        }
        File[] apks = BackgroundEngineApp.APK_INSTALL_DIR.listFiles();
        if (apks == null) {
            return false;
        }
        for (File curApk : apks) {
            if( ApkInstallDirObserver.isEngine(BackgroundEngineService.this, curApk)){
                if(ApkInstallDirObserver.needInstall(curApk)){
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Support for InstallReadyNotificationReceiver
     */
    @Override
    public void launchInstallEngineActivity(String promptBody){
        Intent intent = new Intent(BackgroundEngineService.this, InstallReadyNotificationReceiverActivity.class);
        // A Service context has no task of its own, so the activity must be started in a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PROMPT", promptBody);
        startActivity(intent);
    }

    @Override
    public void refreshEngineInstalledStatus(Boolean engineInstalledP) {
        // Pending installs take priority over engine status: they post the "new app available"
        // notice and return before the running or not-installed status is shown.
        boolean isAPKReadyToInstall = InstallReadyNotificationReceiverActivity.havePendingInstallations(this);
        Intent intent;
        // A null argument means the installed state is queried here; startBackgroundEngine passes
        // null.
        if (engineInstalledP == null) {
            IAppLauncherProvider.getIAppLauncher();
            engineInstalledP = IAppLauncherProvider.isEngineInstalled();
        }
        if (isAPKReadyToInstall) {
            intent = new Intent(BackgroundEngineService.this, InstallReadyNotificationReceiverActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Its request code differs from the DesktopActivity one, so the two pending intents
            // are kept apart instead of replacing each other.
            PendingIntent pendingIntent = PendingIntent.getActivity(BackgroundEngineService.this, 45454566, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notifier.NotifierHolder.getInstance().refreshNotification(getString(com.evdazo.android.agent.dev.R.string.new_app_available), com.evdazo.android.agent.dev.R.drawable.ic_launcher_update, pendingIntent, INSTALL_NOTIFICATION_ID);

            MclAndroidApplication.notify(getString(com.evdazo.android.agent.dev.R.string.new_app_available), com.evdazo.android.agent.dev.R.drawable.ic_launcher_update, Intent.FLAG_ACTIVITY_NEW_TASK, InstallReadyNotificationReceiverActivity.class.getName());

            return;
        }
        // Removes the application-level notice posted by the pending-install branch before the
        // normal status is shown.
        MclAndroidApplication.clearNotify();
        intent = new Intent(BackgroundEngineService.this, DesktopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(BackgroundEngineService.this, 454566, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (engineInstalledP) {
            refreshNotification("Running...", com.evdazo.android.agent.dev.R.drawable.ic_launcher_ok, pendingIntent, INSTALL_NOTIFICATION_ID);
        } else {
            refreshNotification(getString(com.evdazo.android.agent.dev.R.string.mcl_engine_not_installed), com.evdazo.android.agent.dev.R.drawable.ic_launcher_ko, pendingIntent, INSTALL_NOTIFICATION_ID);
        }
    }


    /*********************************************************
     *  NOTIFIER
     *********************************************************/
    int INSTALL_NOTIFICATION_ID = 4;
    /**
     * Looked up lazily on the first refresh and reused after that.
     */
    NotificationManager mManager ;

    @Override
    public void refreshNotification(String shortMsg, int imgResPath) {
        // The literal 4 matches INSTALL_NOTIFICATION_ID.
        refreshNotification(shortMsg, imgResPath, 4);
    }

    @Override
    public void refreshNotification(String shortMsg, int imgResPath, int notificationId) {
        // When no content intent is given, one is built with request code 0 and no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, BackgroundEngineService.class), 0);
        refreshNotification(shortMsg, imgResPath, contentIntent , notificationId);
    }

    @Override
    public void refreshNotification(String shortMsg, int imgResPath, PendingIntent intent, int notificationId) {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        }
        Notification.Builder builder = new Notification.Builder(BackgroundEngineService.this)
                .setContentTitle(getText(com.evdazo.android.agent.dev.R.string.app_notification_title))
                .setContentText(shortMsg)
                .setSmallIcon(imgResPath)
                .setContentIntent(intent);
        // Posting with an id already shown replaces that notification in place.
        mManager.notify(notificationId, builder.getNotification());
    }

    @Override
    public MclProjectContext getMclProjectContext() {
        // Stays null until setMclProjectContext is called.
        return this.mclProjectContext ;
    }

    @Override
    public void setMclProjectContext(MclProjectContext mclProjectContext) {
        this.mclProjectContext = mclProjectContext ;
    }

    @Override
    public void startExternalActivityAndWaitForResult(Intent intent, int requestCode, ActivityResultListener listener) {
        // Result delivery is left to ExternalActivityWrapper, which receives this service as
        // context.
        ExternalActivityWrapper.startExternalActivityAndWait(this, intent, requestCode, listener);
    }
}
