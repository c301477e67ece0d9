/*
 * A background thread that looks for .mcfg files in the install directory and applies them. While
 * unpaused it scans every 30 s, or sooner if woken. While paused it blocks until `wakeUp`, and
 * since it starts paused the first scan waits for that call. Each file is read fully and passed to
 * `handleConfigBytes`. That method checks the header for a pin requirement and an expiry, decodes
 * the payload and runs the configuration task on the calling thread. A file is deleted afterwards
 * unless the result asks for a retry. Toasts are posted to the main looper.
 */
package com.evdazo.android.mcllauncher.observer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.configure.ConfigurationAsyncTask;
import com.evdazo.android.mcllauncher.configure.ConfigurationProgressDialog;
import com.evdazo.android.mcllauncher.configure.ConfigurationUtils;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationHeader;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationProgressModel;
import com.evdazo.android.mcllauncher.configure.model.DecryptException;
import com.evdazo.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Observer the MCL droid installation directory and check if a configuration file is present.
 */
public class ConfigFileObserver extends Thread {

  /**
   * Monitor for the pause/wake handshake between `wakeUp` and the `run` loop.
   */
  private final Object[] WAIT = new Object[0];
  public AtomicBoolean running = new AtomicBoolean(true);
  /**
   * Starting `true` makes the first pass skip the scan and block with no timeout until `wakeUp`.
   */
  public AtomicBoolean paused = new AtomicBoolean(true);
  private File dir;
  private final static String TAG = "MCLDJ-CfgFileObserver";

  public ConfigFileObserver() {
    super("Config File Observer");
    this.dir = FileUtils.getMCLInstallDirectory();
  }

  /**
   * Only sets the flag. A scan already under way finishes, and the next wait has no timeout.
   */
  public void pause() {
    paused.set(true);
  }

  /**
   * The flag is changed under the same lock that `run` holds while testing it. So the loop either
   * sees `false` before waiting or is woken by this notify, and the wake-up cannot be lost.
   */
  public void wakeUp() {
    synchronized (WAIT) {
      paused.set(false);
      WAIT.notify();
    }
  }

  @Override public void run() {
    // `running` is only tested at the top of each pass. A thread blocked on `WAIT` leaves only
    // after it is woken or its 30 s timeout ends.
    while (running.get()) {
      if (dir.exists() && !paused.get()) {
        File[] files = dir.listFiles(new FilenameFilter() {
          @Override public boolean accept(File dir, String filename) {
            return filename.toLowerCase().endsWith(".mcfg");
          }
        });
        // Files are handled in name order.
        Arrays.sort(files);
        for (File f : files) {
          // Starts `false`, so a file whose handling throws is deleted as well.
          boolean keepFile = false;
          try {
            keepFile = handleFile(f);
          } finally {
            if (!keepFile) {
              f.delete();
            }
          }
        }
      }
      synchronized (WAIT) {
        try {
          // Interrupts end the wait early and simply start another pass.
          if (paused.get()) {
            WAIT.wait();
          } else {
            WAIT.wait(30000);
          }
        } catch (InterruptedException ignored) {
        }
      }
    }
  }

  /**
   * Processes the passed file.
   *
   * @param f the file to process.
   * @return true if the file should be kept to be processed again later.
   */
  private boolean handleFile(final File f) {
    // Returns `true` only when `handleConfigBytes` asks for a retry. Any exception, such as a read
    // error, a `DecryptException` or a bad expiry value, is logged and leads to `false`. The file
    // is then deleted by the caller.
    FileInputStream fin = null;
    try {
      toast("Processing configuration file...", Toast.LENGTH_SHORT);
      fin = new FileInputStream(f);
      ByteArrayOutputStream bin = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      // Reads the whole file into memory in 1 KB chunks.
      for (; ; ) {
        int r = fin.read(buf);
        if (r == -1) {
          break;
        } else {
          bin.write(buf, 0, r);
        }
      }
      byte[] decodedInfo = bin.toByteArray();
      String name = f.getName();
      AtomicBoolean registrationSucceed = new AtomicBoolean(false);
      Boolean isResultSet = handleConfigBytes(decodedInfo, name, registrationSucceed, true);
      if (isResultSet != null) {
        return isResultSet;
      }
      if (registrationSucceed.get()) {
        return false;
      }
    } catch (Exception e) {
      Log.e(TAG, "Error while processing mcfg file :" + f.getName(), e);
    } finally {
      if (fin != null) {
        try {
          fin.close();
        } catch (IOException ignored) {
        }
      }
    }
    return false;
  }

  /**
   * Handle the decoded bytes to configure the product.
   *
   * @param decodedInfo        the decoded bytes.
   * @param fileName           the file name
   * @param isRegSucceed       true if registration succeed
   * @param showRegistrationMsg is registration message should be displayed.
   * @return true if the configuration failed and should be retried later
   */
  public static boolean handleConfigBytes(byte[] decodedInfo, String fileName, AtomicBoolean isRegSucceed, boolean showRegistrationMsg)
      throws DecryptException {
    // The header is the text before the first '\r'. With no '\r', `indexOf` gives -1 and
    // `substring` throws, so the file is treated as unreadable and `false` is returned.
    byte[] pre = decodedInfo;
    String decodedInfoStr = new String(decodedInfo);
    ConfigurationHeader header = null;
    try {
      header = new ConfigurationHeader(decodedInfoStr.substring(0, decodedInfoStr.indexOf("\r")));
    } catch (RuntimeException e) {
      if (showRegistrationMsg) {
        toast("Configuration file cannot be read. (Ignoring)", Toast.LENGTH_LONG);
      }
      Log.d(TAG, "Ignoring mcfg file :" + fileName + " (error while reading file)", e);
      //incorrect file
      return false;
    }
    if (header.isPinRequired()) {
      if (showRegistrationMsg) {
        toast("Invalid configuration file detected. (Ignoring)", Toast.LENGTH_LONG);
      }
      Log.w(TAG, "Ignoring mcfg file :" + fileName + " (it requires a pin code)");
      //a pin code is required
      return false;
    } else if (!StringUtil.isEmpty(header.getExpirationDate())) {
      // The expiry is a hex day count added to a fixed base date. For example, "1E" adds 30 days.
      // `GregorianCalendar` months are zero-based. Text that is not hex throws
      // `NumberFormatException`, which leaves this method uncaught.
      int itemHeader = Integer.parseInt(header.getExpirationDate(), 16);
      Calendar expDate = new GregorianCalendar(2017, 1, 1);
      expDate.add(Calendar.DAY_OF_MONTH, itemHeader);
      if (Calendar.getInstance().after(expDate)) {
        if (showRegistrationMsg) {
          toast("Configuration is expired. (Ignoring)", Toast.LENGTH_LONG);
        }
        Log.w(TAG, "Ignoring mcfg file :" + fileName + " (it is expired)");
        //the configuration is expired
        return false;
      }
    }
    // Decoding starts from the full original bytes, header included, not just the text after the
    // header.
    byte[] config = ConfigurationUtils.decodeQRData(new String(pre), null);
    ConfigurationProgressModel cfg = ConfigurationProgressDialog.makeConfigurationProgressModel(new String(config));
    // If no model can be made, nothing runs and `false` is returned, so a file is discarded rather
    // than retried.
    if (cfg != null) {
      // The task runs on the calling thread here, so the observer thread blocks until the result
      // is known, including any server round trip.
      ConfigurationAsyncTask.CONFIGURATION_RESULT res = new ConfigurationAsyncTask(null).doExecute(cfg);
      // `REG_COMPLETE` is also reported through `isRegSucceed` for callers that check it.
      if (res == ConfigurationAsyncTask.CONFIGURATION_RESULT.REG_COMPLETE) {
        if (showRegistrationMsg) {
          toast("Registration completed", Toast.LENGTH_LONG);
        }
        isRegSucceed.set(true);
      }
      // Completed, unsupported or invalid results return `false` and end processing. Server,
      // network and generic errors, and any unlisted result, return `true`, which keeps the file
      // for the next pass.
      switch (res) {
        case SUCCESS:
          if (showRegistrationMsg) {
            toast("Configuartion completed", Toast.LENGTH_LONG);
          }
          return false;
        case REG_COMPLETE:
          if (showRegistrationMsg) {
            toast("Registration completed", Toast.LENGTH_LONG);
          }
          return false;
        case UNSUPPORTED_FUNCTION:
          if (showRegistrationMsg) {
            toast("Configuration not supported on this device (Ignoring)", Toast.LENGTH_LONG);
          }
          return false;
        case SPECIFIC_ERROR_MESSAGE:
          if (showRegistrationMsg) {
            toast("Registration invalid", Toast.LENGTH_LONG);
          }
          return false;
        case EMPTY_SERVER_RESPONSE:
        case SERVER_REJECT:
        case SERVER_DID_NOT_RESPOND:
        case UNEXPECTED_SERVER_RESPONSE:
        case FAIL_TO_GET_REGISTRATION_INFO:
        case ERROR:
        case NETWORK_ERROR:
          if (showRegistrationMsg) {
            toast("Fail to execute configuration. (retry later)", Toast.LENGTH_LONG);
          }
          return true;
        default:
          if (showRegistrationMsg) {
            toast("Fail to execute configuration. (retry later)", Toast.LENGTH_LONG);
          }
          return true;
      }
    }
    return false;
  }

  /**
   * Callers run off the main thread, so the toast is posted to the main looper to be created and
   * shown there.
   */
  private static void toast(final String msg, final int duration) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(MclAndroidApplication.getAppContext(), msg, duration).show();
      }
    });
  }
}
