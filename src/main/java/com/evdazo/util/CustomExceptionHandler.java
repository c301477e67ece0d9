/*
 * Records uncaught exceptions to disk, then passes them to the default handler that was installed
 * before. The constructor captures that handler, skipping over instances of this class.
 * uncaughtException logs the throwable, writes it with a logcat dump through appendCurrentLogs
 * into a timestamped file under the MCL logs directory, then delegates. copyLogsToSendToCloudDir
 * copies such a file into the send subdirectory.
 */
package com.evdazo.util;

import android.content.Context;
import android.util.Log;

import com.evdazo.android.common.util.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught exception handler of the MCL threads: writes the exception, with the current logs, to
 * a log file under &lt;MCL&gt;/logs, then hands it to the handler that was in place before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CustomExceptionHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Keep the platform's handler at the end of the chain, not another instance of this one.
        while (current instanceof CustomExceptionHandler) {
            current = ((CustomExceptionHandler) current).previousHandler;
        }
        // May be null when no default handler was installed; uncaughtException then only logs and
        // writes the file.
        previousHandler = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("MclDroidJava", "Uncaught exception in " + thread.getName(), throwable);
        // Writing happens before delegating, so the file exists whatever the previous handler does
        // next.
        appendCurrentLogs(throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    private static File getLogsDir() {
        File logsDir = new File(FileUtils.getMCLRootDirectory(), "logs");
        // The mkdirs result is ignored; if the directory cannot be made, the FileWriter fails
        // later and appendCurrentLogs only logs the error.
        logsDir.mkdirs();
        return logsDir;
    }

    /**
     * Writes the current logs of the process (and the throwable, if any) to a new log file.
     *
     * @return the path of the log file
     */
    public String appendCurrentLogs(Throwable throwable) {
        // Names have one-second resolution and the writer opens in append mode, so two calls
        // within the same second add to the same file instead of replacing it.
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date());
        File logFile = new File(getLogsDir(), "mcl-" + stamp + ".log");
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(logFile, true));
            if (throwable != null) {
                throwable.printStackTrace(writer);
            }
            try {
                // logcat -d dumps the current log buffer and exits, so the read loop ends at end
                // of stream; -v time prefixes each line with its time.
                Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
                InputStream in = logcat.getInputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    writer.write(new String(buffer, 0, read));
                }
                in.close();
            } catch (IOException e) {
                // PrintWriter itself never throws, so only starting the process or reading its
                // output lands here, and the note goes into the file in place of the logs.
                writer.println("Cannot read the logs: " + e);
            }
        } catch (IOException e) {
            Log.e("MclDroidJava", "Cannot write log file " + logFile, e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        // The path is returned even when the file could not be written.
        return logFile.getAbsolutePath();
    }

    /**
     * Copies a log file to &lt;MCL&gt;/logs/send, from where it goes to the cloud.
     */
    public static void copyLogsToSendToCloudDir(File logFile, Context context) throws IOException {
        File sendDir = new File(getLogsDir(), "send");
        if (!sendDir.exists() && !sendDir.mkdirs()) {
            throw new IOException("Cannot create " + sendDir);
        }
        FileUtils.copyFileToDirectory(logFile, sendDir, true);
    }
}
