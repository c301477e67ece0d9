/*
 * Watches the install directory and installs any .pdk package that is written or moved into it.
 * Files already present are handled on a separate thread when watching starts. Each package is
 * unzipped into a sibling "_tmp" folder and its app info is read. The listed components are then
 * moved to paths resolved by the engine, and the `DesktopActivity` list is refreshed. The shared
 * `MclAppsManager.isUnzipping` flag lets only one unzip run at a time, and `FtpServerHelper` waits
 * on it. If the target app is running, installation is deferred until it terminates. A progress
 * dialog is shown only when no app is running and a context has been set.
 */
package com.evdazo.android.mcllauncher.observer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.MclAppsManager;
import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.AbstractApplicationInfo;
import com.evdazo.android.common.util.ApplicationInfoFactory;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.mcllauncher.MclApplicationsManager;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.listener.MclAppLifecycleListener;
import com.evdazo.remotescreen.ScreenshotUtils;
import com.evdazo.util.StringUtil;
import com.evdazo.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;

public class MclInstallDirObserver extends FileObserver {

  private Context context;
  private File observed;
  private Handler handler = new Handler(Looper.getMainLooper());

  public MclInstallDirObserver(File installDir) {
    // `MOVED_TO` and `CLOSE_WRITE` fire only after a file is fully written or renamed into the
    // directory, so partly written packages are not picked up. The event path is relative to
    // `observed`.
    super(installDir.getPath(), FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE);
    this.observed = installDir;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  @Override
  public void onEvent(int event, String path) {
    if (path != null) {
      processFileIfRequired(new File(observed, path));
    }
  }

  @Override
  public void startWatching() {
    // The existing files are snapshotted and handled off the calling thread, because each install
    // can block for the dialog wait and the unzip.
    final File[] files = observed.listFiles();
    if (files != null && files.length > 0) {
      new Thread(new Runnable() {
        @Override public void run() {
          for (File f : files) {
            processFileIfRequired(f);
          }
        }
      }).start();
    }
    // Files handled by the startup pass may also raise events. The `exists()` test in `isPdk`
    // skips a package that was already installed and deleted.
    super.startWatching();
  }

  /**
   * Synchronized so the startup thread and the `FileObserver` event thread install one package at
   * a time.
   */
  private synchronized void processFileIfRequired(File f) {
    if (isPdk(f)) {
      extractPdk(f);
    }
  }

  private boolean isPdk(File f) {
    return f.exists() && f.isFile() && f.getName().toLowerCase(Locale.ENGLISH).endsWith(".pdk");
  }

  private void extractPdk(final File f) {
    final DialogHolder dh = new DialogHolder();
    if (!MclApplicationsManager.getInstance().isAnyAppStarted() && this.context != null) {
      final Object synchro = new Object();
      // `synchro` is held before posting, so the main thread's notify cannot happen before this
      // wait. After at most 5 s, extraction goes ahead whether or not the dialog has appeared.
      synchronized (synchro) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override public void run() {
            synchronized (synchro) {
              dh.dialog = showInProgressDialog();
              synchro.notify();
            }
          }
        });
        try {
          synchro.wait(5000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    // The dialog is removed and the desktop list refreshed on the main thread whatever the
    // outcome, including a failure that throws.
    try {
      boolean done = doExtractionJob(f);
      if (!done) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override public void run() {
            Toast.makeText(MclAndroidApplication.getAppContext(), "Failed to install app", Toast.LENGTH_LONG).show();
          }
        });
      }
    } finally {
      if (dh.dialog != null) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override public void run() {
            dh.dialog.hide();
            dh.dialog.dismiss();
            dh.dialog = null;
            DesktopActivity.INSTANCE.populateListModel();
          }
        });
      } else {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override public void run() {
            DesktopActivity.INSTANCE.populateListModel();
          }
        });
      }
    }
  }

  /**
   * Claims `isUnzipping` by compare-and-set, retrying every 50 ms, and always clears it in
   * `finally`. Returns `true` only when all components moved. The package is kept for a later
   * attempt if the app is running, if no app info is found, or if anything throws. If components
   * only partly moved, it is still deleted.
   */
  private boolean doExtractionJob(final File pdkFile) {
    boolean delete = true;
    boolean installSuccesful = false;
    while (!MclAppsManager.INSTANCE.isUnzipping.compareAndSet(false, true)) {
      sleep(50);
    }
    // For example, "game.pdk" unzips to "game.pdk_tmp" next to it. A leftover folder from an
    // earlier run is removed first.
    File destination = new File(pdkFile.getParentFile(), pdkFile.getName() + "_tmp");
    IApplicationInfo props = null;
    try {
      if (destination.exists()) {
        org.apache.commons.io.FileUtils.forceDelete(destination);
      }
      ZipUtil.unzip(pdkFile, destination);
      props = ApplicationInfoFactory.build(destination);
      if (props != null) {
        if (!MclApplicationsManager.getInstance().isAppStarted(props.getName())) {
          installSuccesful = moveFilesToExpectedLocation(destination, props.getMclProperties(), props.getName(), props.getConfigFileName());
          if (installSuccesful) {
            Log.i("MclDroidJava", "Application '" + props.getName() + "' installed successfully");
          } else {
            Log.i("MclDroidJava", "Application '" + props.getName() + "' not properly installed");
          }
        } else {
          Log.i("MclDroidJava", "Skipping installation of application '" + props.getName() + "': already running. Planning installation on application stop.");
          // The listener removes itself before retrying, so it fires once. The retry goes through
          // `extractPdk` again, dialog and flag included, only if the package still exists.
          MclApplicationsManager.getInstance().addMclAppLifecycleListener(new MclAppLifecycleListener() {
            @Override public void onTerminate() {
              MclApplicationsManager.getInstance().removeMclAppLifecycleListener(this);
              if (pdkFile.exists()) {
                extractPdk(pdkFile);
              }
            }

            @Override public void onStart() {
            }
          });
          // keep the pdk file so that it can be installed once the application stops
          delete = false;
        }
      } else {
        Log.e("MclDroidJava", "Cannot find _.inf file in application file " + pdkFile.getPath());
        delete = false;
      }
    } catch (Exception e) {
      Log.e("MclDroidJava", "Fail to unzip : " + pdkFile.getPath(), e);
      delete = false;
    } finally {
      org.apache.commons.io.FileUtils.deleteQuietly(destination);
      MclAppsManager.INSTANCE.isUnzipping.set(false);
    }
    if (delete) {
      org.apache.commons.io.FileUtils.deleteQuietly(pdkFile);
    }
    return installSuccesful;
  }

  /**
   * The app folder comes from the PARAMETERS/Path property, or else "<apps>/" plus the app name.
   * For example, "Demo" gives "<apps>/Demo", which the engine resolves. Any existing folder is
   * wiped and recreated. Each component maps a path inside the package to a target path. A missing
   * source or a failed move marks an issue, but the remaining components are still moved.
   */
  private boolean moveFilesToExpectedLocation(File dirWhereUnzip, MclProperties properties, String appName, String confFileName) {
    String appPath = properties.get("PARAMETERS", "Path");
    if (StringUtil.isEmpty(appPath) && appName != null) {
      appPath = "<apps>/" + appName;
    }
    if (!StringUtil.isEmpty(appPath)) {
      File f = new File(mergeWithAlias(appPath));
      if (f.exists()) {
        com.evdazo.android.common.util.FileUtils.deleteFolderOrFile(f);
      }
      f.mkdirs();
    }
    boolean oneIssue = false;
    for (Map.Entry<String, String> entry : AbstractApplicationInfo.getPdkComponents(properties).entrySet()) {
      File f = new File(dirWhereUnzip, entry.getKey());
      if (!f.exists()) {
        Log.w("MclDroidJava", "Pdk installation '" + dirWhereUnzip.getName()
            + "': cannot find source file '" + entry.getKey() + "' in pdk. Ignoring");
        oneIssue = true;
        continue;
      }
      File dest = new File(mergeWithAlias(entry.getValue()));
      dest.getParentFile().mkdirs();
      try {
        if (dest.exists()) {
          // Commons IO `moveFile` refuses an existing destination, so the old file is removed
          // first.
          dest.delete();
        }
        org.apache.commons.io.FileUtils.moveFile(f, dest);
      } catch (IOException e) {
        // Only a failure with no earlier issue is logged with its stack trace.
        if (!oneIssue) {
          Log.e("MclDroidJava", "Pdk installation '" + dirWhereUnzip.getName()
              + "': cannot move file '" + f.getPath() + "' in destination '" + dest.getPath() + "'. Ignoring", e
          );
        }
        oneIssue = true;
      }
    }
    return !oneIssue;
  }

  private String mergeWithAlias(String filePath) {
    return MclEngineProxy.GetFileLocation(filePath);
  }

  /**
   * Must run on the main thread, and here it is only called from a posted runnable. It uses
   * `context`, which `extractPdk` checks before posting.
   */
  private Dialog showInProgressDialog() {
    final Dialog d = new Dialog(context);
    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
    d.setContentView(R.layout.info_dialog);
    d.setCancelable(true);

    ViewGroup root = (ViewGroup) d.findViewById(R.id.infoDialogRoot);

    TextView title = (TextView)d.findViewById(R.id.popupTitle);
    title.setText(R.string.popuptitle);

    TextView message = new TextView(context);
    message.setText("Installation in progress...");
    message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    message.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
    message.setTextColor(Color.BLACK);
    // Converts 10 dip to pixels for the current density. For example, a density of 2.0 gives 20
    // px.
    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    message.setPadding(0,padding,0,padding);

    root.addView(message);

    // The dialog's decor view is registered with `ScreenshotUtils` while the dialog is shown and
    // removed again on dismiss.
    d.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            ScreenshotUtils.addView(dialog,((Dialog)dialog).getWindow().getDecorView());
        }
    });

    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ScreenshotUtils.removeView(dialog,((Dialog)dialog).getWindow().getDecorView());
        }
    });

    d.show();
    return d;
  }

  private void sleep(long time) {
    try {
      // Interruptions are ignored, so the spin loop in `doExtractionJob` keeps retrying.
      Thread.sleep(time);
    } catch (InterruptedException ignored) {
    }
  }

  /**
   * Mutable holder that lets the anonymous runnables, which need a final reference, set and clear
   * the dialog shared with `extractPdk`.
   */
  private class DialogHolder {
    private Dialog dialog;
  }
}
