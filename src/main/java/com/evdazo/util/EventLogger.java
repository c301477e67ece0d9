/*
 * Appends event records, one JSON object per line, to a file in the MCL logs directory; MAIN is
 * the only instance and writes events.log. Each log call builds the line, echoes it to logcat,
 * then opens, appends to and closes the file.
 */
package com.evdazo.util;

import android.util.Log;

import com.evdazo.android.common.util.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Event log of the device (logins, logouts, apps started and ended, privileged actions): one JSON
 * object a line in &lt;MCL&gt;/logs/events.log.
 */
public class EventLogger {

    public static final EventLogger MAIN = new EventLogger("events.log");

    private final String fileName;

    private EventLogger(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @param component the component raising the event, e.g. "DSK"
     * @param level     "D", "I", ...
     * @param event     the event name, e.g. "USR_LOGIN"
     * @param version   the version of the event's fields
     * @param jsonFields the event's own fields, as JSON members without braces
     */
    public synchronized void log(String component, String level, String event, String version, String jsonFields) {
        // The literal 'Z' matches the UTC zone set on the format in the next line.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Values are inserted as they are, so jsonFields must already be comma-separated JSON
        // members; when it is null or empty no comma is added and the object ends after Version.
        String line = "{\"Timestamp\":\"" + format.format(new Date()) + "\",\"Component\":\"" + component
                + "\",\"Level\":\"" + level + "\",\"Event\":\"" + event + "\",\"Version\":\"" + version + "\""
                + (StringUtil.isEmpty(jsonFields) ? "" : "," + jsonFields) + "}";
        Log.i("MclDroidJava", "Event " + line);
        File logDir = new File(FileUtils.getMCLRootDirectory(), "logs");
        logDir.mkdirs();
        Writer writer = null;
        try {
            // Opening in append mode on each call keeps earlier lines, and because log is
            // synchronized, lines written through this instance from different threads never
            // interleave.
            writer = new FileWriter(new File(logDir, fileName), true);
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.e("MclDroidJava", "Cannot write event log", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
