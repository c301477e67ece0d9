/*
 * Service that runs one TcpListenerThread per local port, started and stopped through two intent
 * actions that carry the port number. The listener settings come from intent extras. An init
 * sequence written with backslash-hex escapes is decoded to raw bytes before it is handed over.
 * Start and stop are synchronized and share the port-to-thread map. onBind returns null, so the
 * service can only be started, not bound.
 */
package com.evdazo.android.comm.logservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evdazo.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LogForwarder extends Service {

    private static final String hexaChars = "ABCDEFabcdef0123456789";
    /**
     * Keyed by port, so each port has at most one listener. The map is only touched inside the
     * synchronized start and stop methods.
     */
    private Map<Integer, TcpListenerThread> threads = new HashMap<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing portNumber extra becomes -1, which the port check in start and stop then
            // rejects.
            if (intent.getAction().equals("com.evdazo.android.TCP_FORWARD_START"))
                startForwarderOnPort(intent.getIntExtra("portNumber", -1), intent, flags, startId);
            else if (intent.getAction().equals("com.evdazo.android.TCP_FORWARD_STOP"))
                stopForwarderOnPort(intent.getIntExtra("portNumber", -1), intent, flags, startId);
        }
        // The boolean results of start and stop are ignored; the return value always comes from
        // the base Service.
        return super.onStartCommand(intent, flags, startId);
    }


    private synchronized boolean startForwarderOnPort(int portNumber, Intent intent, int flags, int startId) {
        // 0 to 1024 are restricted
        if (portNumber <= 1024) return false;

        // Starting a port that already has a listener does nothing, and the new extras are
        // ignored.
        TcpListenerThread tcpListenerThread = threads.get(portNumber);
        if (tcpListenerThread == null) {
            String initSequence = intent.getStringExtra("initSequence");
            // Without an init sequence the listener gets an empty array, which it treats as
            // nothing to send.
            byte[] initSequences = new byte[0];
            if (!StringUtil.isEmpty(initSequence)) {
                Log.d("MCLDJ-LogFW", "Init sequence before : " + initSequence);
                initSequence = replaceEscapeSequences(initSequence);
                Log.d("MCLDJ-LogFW", "Init sequence after : " + initSequence);
                // Uses ISO-8859-1 so each char from an escape comes out as exactly one byte.
                initSequences = initSequence.getBytes(StandardCharsets.ISO_8859_1);
            }

            // Defaults are a 5-second retry delay, a 4096-byte buffer and a 2-second batch age.
            // The listener appends "/send/" to the url extra.
            tcpListenerThread = new TcpListenerThread(portNumber,
                    intent.getIntExtra("retryDelay", 5),
                    initSequences, intent.getStringExtra("logType"),
                    intent.getStringExtra("headers"),
                    intent.getIntExtra("maxBuffer", 4096),
                    intent.getIntExtra("maxTime", 2),
                    intent.getStringExtra("url"));

            // start it
            threads.put(portNumber, tcpListenerThread);
            // TcpListenerThread overrides start to launch its HTTP sender thread before its own
            // loop.
            tcpListenerThread.start();
        }
        return true;
    }

    private synchronized boolean stopForwarderOnPort(int portNumber, Intent intent, int flags, int startId) {
        // 0 to 1024 are restricted
        if (portNumber <= 1024) return false;

        // The entry is removed before the thread finishes, so the same port can be started again
        // right away with a new listener.
        TcpListenerThread tcpListenerThread = threads.remove(portNumber);
        if (tcpListenerThread != null) {
            tcpListenerThread.markAsStopped();
        }
        return true;
    }

    /**
     * Replaces each backslash followed by two hex digits with the char of that value. It scans
     * from the end, starting at length-3, so a+2 is always in bounds, and each replacement only
     * shortens text that has already been scanned. Example: "ab\0Dcd" (7 chars) becomes "ab" +
     * char 13 + "cd". Strings shorter than 3 chars come back unchanged.
     */
    private String replaceEscapeSequences(String initSequence) {
        if (initSequence.length() < 3) return initSequence;

        // Search all position and replace them with their value
        for (int a = initSequence.length() - 3; a >= 0; a--) {
            if (initSequence.charAt(a) == '\\') {
                // Both following chars must be hex digits; otherwise the backslash and the chars
                // stay as they are.
                if (hexaChars.contains(Character.toString(initSequence.charAt(a + 1))) && hexaChars.contains(Character.toString(initSequence.charAt(a + 2)))) {
                    // Find the byte value
                    int hexVal = Integer.parseInt(initSequence.substring(a + 1, a + 3), 16);

                    // Convert the byte value to char and add it in front of the remaining string
                    String escapedChar = Character.toString((char) hexVal);
                    initSequence = initSequence.substring(0, a) + escapedChar + initSequence.substring(a + 3);
                }
            }
        }
        return initSequence;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
