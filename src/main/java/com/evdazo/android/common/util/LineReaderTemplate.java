/*
 * Feeds an input stream to a caller-supplied LineExecutor one trimmed, non-comment line at a time,
 * decoding with the given charset. A read error ends the pass with a log entry instead of an
 * exception, and an unknown charset name counts as such an error, so nothing is read.
 */
package com.evdazo.android.common.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a text stream line by line and hands each trimmed line to a LineExecutor. Blank lines
 * and comment lines (starting with ';' or '#') are skipped.
 */
public class LineReaderTemplate {

    /**
     * Callback that receives each kept line. doRead ignores the returned value, so reading goes on
     * after a false result.
     */
    public interface LineExecutor {
        /**
         * @return false when the line was not used
         */
        boolean execute(String line);
    }

    private final LineExecutor executor;

    public LineReaderTemplate(LineExecutor executor) {
        this.executor = executor;
    }

    public void doRead(InputStream is, String charset) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, charset));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming comes first, so an indented ';' or '#' line is still treated as a
                // comment; for example, "  # x" is skipped.
                line = line.trim();
                if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                executor.execute(line);
            }
        } catch (IOException e) {
            Log.e("MclDroidJava", "Cannot read lines", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
