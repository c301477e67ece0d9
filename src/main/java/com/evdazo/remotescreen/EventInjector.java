/*
 * Parses a remote control event string and dispatches it through ScreenshotUtils. The text before
 * the first colon picks the action, and the rest, split on commas, gives its arguments. Malformed
 * input is logged and ignored, never thrown.
 */
package com.evdazo.remotescreen;

import android.content.Context;
import android.util.Log;

import com.evdazo.android.misc.utils.RemoteControlService;

/**
 * Injects the control events of the remote screen page into the current activity through
 * ScreenshotUtils. An event is a name and comma-separated arguments:
 * "click:x,y", "swipe:x,y,dx,dy", "key:jsKeyCode,shift,ctrl,alt", "button:menu|home|back".
 */
public class EventInjector implements RemoteControlService {

    /**
     * @param context the application context the events are injected in
     */
    public EventInjector(Context context) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void handleEvent(String text) {
        // Null text, or text with no colon, is logged and dropped.
        if (text == null || text.indexOf(':') < 0) {
            Log.w("MclDroidJava", "Ignoring remote event '" + text + "'");
            return;
        }
        String name = text.substring(0, text.indexOf(':')).trim();
        // For example, "swipe:10,20,1.5,-2" gives the name "swipe" and the args "10", "20", "1.5",
        // "-2"; swipe reads the first two as ints and the deltas as doubles.
        String[] args = text.substring(text.indexOf(':') + 1).split(",");
        try {
            if ("click".equals(name)) {
                ScreenshotUtils.dispatchClick(Integer.parseInt(args[0].trim()), Integer.parseInt(args[1].trim()));
            } else if ("swipe".equals(name)) {
                ScreenshotUtils.dispatchSwipe(Integer.parseInt(args[0].trim()), Integer.parseInt(args[1].trim()),
                        Double.parseDouble(args[2].trim()), Double.parseDouble(args[3].trim()));
            } else if ("key".equals(name)) {
                // Missing modifier arguments count as false, so "key:13" sends key 13 with no
                // modifiers.
                ScreenshotUtils.dispatchKey(Integer.parseInt(args[0].trim()), args.length > 1 && Boolean.parseBoolean(args[1].trim()),
                        args.length > 2 && Boolean.parseBoolean(args[2].trim()), args.length > 3 && Boolean.parseBoolean(args[3].trim()));
            } else if ("button".equals(name)) {
                ScreenshotUtils.dispatchButtonAction(args[0].trim());
            } else {
                Log.w("MclDroidJava", "Unknown remote event '" + text + "'");
            }
        } catch (RuntimeException e) {
            Log.w("MclDroidJava", "Malformed remote event '" + text + "'", e);
        }
    }
}
