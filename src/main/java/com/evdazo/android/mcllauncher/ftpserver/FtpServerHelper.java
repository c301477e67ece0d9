/*
 * Lets the native engine launch and stop MCL apps through Android. `init` must run first: it keeps
 * the context, registers this object as the engine's app-launcher callback, and gives the engine
 * an FTP user and the install directory. The engine can then call `StartApplication` and
 * `KillRunningMclApp` on this object. `StartApplication` fails until `init` has stored a context.
 * Otherwise it waits until no package unzip is in progress, then brings `DesktopActivity` forward
 * with the app name as an extra.
 */
package com.evdazo.android.mcllauncher.ftpserver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdazo.MclAppsManager;
import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.DesktopActivity;

import java.io.File;

public class FtpServerHelper  {

  private static final Object[] LOCK = new Object[0];
  private static FtpServerHelper INSTANCE;
  private Context applicationContext;

  public static FtpServerHelper getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new FtpServerHelper();
    }
    return INSTANCE;
  }

  public void init(Context context) {
    Log.d("MclDroidJava", "FTP Initialization");
    applicationContext = context;
    File installDir = FileUtils.getMCLInstallDirectory();

    MclEngineProxy.RegisterAppLauncherCallback(this);
    MclEngineProxy.AplAddFTPUser("designer", "designer", installDir.getAbsolutePath());
    MclEngineProxy.AplSetInstallDir(installDir.getAbsolutePath());
  }

  @SuppressWarnings("unused")
  public boolean StartApplication(String appToStart) {
    if (applicationContext == null) {
      return false;
    }
    // Starting the app while a package is still being unzipped could launch files that are only
    // partly installed.
    waitForUnzip();
    Intent intent = new Intent(applicationContext, DesktopActivity.class);
    // `FLAG_ACTIVITY_NEW_TASK` is needed because the stored context is not an Activity.
    // `REORDER_TO_FRONT` reuses an existing `DesktopActivity` instead of stacking a new one.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    intent.putExtra("APP_TO_AUTO_START", appToStart);
    intent.setAction("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.LAUNCHER");
    applicationContext.startActivity(intent);
    return true;
  }

  @SuppressWarnings("unused")
  public void KillRunningMclApp() {
    try {
      // A failure is only logged, so the engine's call never sees an exception.
      MclAppsManager.INSTANCE.get().killMclApp("RPC request");
    } catch (RuntimeException ex) {
      Log.e("MCL", ex.toString());
    }
  }

  /**
   * Nothing shown here notifies `LOCK`, so both waits run to their timeouts. The first 200 ms is
   * unconditional and gives an unzip that has just been triggered time to raise `isUnzipping`.
   * After that the flag is polled every 500 ms. Interrupts are swallowed, so the wait always
   * continues until the flag is false.
   */
  private void waitForUnzip() {
    synchronized (LOCK) {
      try {
        LOCK.wait(200);
      } catch (InterruptedException e) {
      }
    }
    while (MclAppsManager.INSTANCE.isUnzipping.get()) {
      synchronized (LOCK) {
        try {
          Log.d("MclDroidJava", "Waiting for unzip completion");
          LOCK.wait(500);
        } catch (InterruptedException e) {
        }
      }
    }
  }
}
