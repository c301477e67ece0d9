/*
 * Provides file-system IO triggers for the engine using Android FileObserver. Setup records, per
 * trigger name, the event letters and the owning interpreter. StartListener resolves the name to a
 * path and starts a Watcher with the matching mask. Each event becomes a letter and a full path
 * that are pushed to the listener. StopListener, a repeated StartListener and OnInterpreterDetach
 * all stop watchers. The three maps are keyed by trigger name and guarded by the provider's lock,
 * while Watcher callbacks run on the FileObserver thread and never touch the maps.
 */
package com.evdazo.android.commonsplugin.service;

import android.os.FileObserver;
import android.util.Log;

import com.evdazo.IMclEventCallback;
import com.evdazo.IMclIoTriggerListener;
import com.evdazo.IMclIoTriggerProvider;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclReleasableVariant;
import com.evdazo.MclVariantVectorMutable;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * File-system IO triggers: a trigger "FS:&lt;path or alias&gt;" fires when a file of that folder (or
 * that file) is created, modified or deleted. Setup's params choose the events by letter: C created
 * (or moved in), M modified (written and closed), D deleted (or moved out); empty means all three.
 * The event data is the event letter and the full path of the file.
 */
public class MclIoTriggerFileSystemProvider implements IMclIoTriggerProvider {
    protected static String TAG = "MCLDJ-FsTrigger";
    /**
     * The engine routes triggers by this prefix; it is also put in front of the name when an event
     * is raised, giving "FS:name".
     */
    private static String prefix = "FS";

    /** trigger name to the events asked by Setup */
    private final Map<String, String> events = new HashMap<String, String>();
    /** trigger name to the interpreter that set it up */
    private final Map<String, Long> interpreters = new HashMap<String, Long>();
    /** trigger name to its running watcher */
    private final Map<String, Watcher> watchers = new HashMap<String, Watcher>();

    public MclIoTriggerFileSystemProvider() { }

    public String GetPrefix() {
        return prefix;
    }

    // must not fail
    public synchronized boolean Setup(long interpreterHandle, String name, String params) {
        // Upper-cased so "cm" works like "CM". Null is stored as empty, which mask treats as all
        // events. Unknown letters are ignored later rather than rejected here.
        events.put(name, params == null ? "" : params.toUpperCase());
        interpreters.put(name, interpreterHandle);
        return true;
    }

    /**
     * Starts watching the path the trigger names; a new listener for a trigger already watched
     * replaces the old one.
     */
    public synchronized boolean StartListener(String name, IMclIoTriggerListener listener) {
        // The trigger name is itself the path or alias. If it cannot be resolved, the call fails
        // before any existing watcher for that name is touched.
        String path = MclEngineProxyHelper.resolvePathOrAlias(name);
        if (path == null) {
            Log.e(TAG, "Unknown path or alias " + name);
            return false;
        }
        // The old watcher is stopped before the new one starts, so a name never has two watchers
        // at once.
        Watcher previous = watchers.remove(name);
        if (previous != null) {
            previous.stopWatching();
        }
        // events.get returns null when Setup never ran for this name, and mask then watches all
        // three kinds of event.
        Watcher watcher = new Watcher(name, path, mask(events.get(name)), listener);
        watchers.put(name, watcher);
        watcher.startWatching();
        Log.d(TAG, "Watching " + path + " for trigger " + name);
        return true;
    }

    public synchronized boolean StopListener(IMclIoTriggerListener listener) {
        for (Iterator<Watcher> it = watchers.values().iterator(); it.hasNext(); ) {
            Watcher watcher = it.next();
            // Only the first watcher using this listener is stopped. The trigger's events and
            // interpreter entries stay, so a later StartListener reuses them.
            if (watcher.listener.areSame(listener)) {
                watcher.stopWatching();
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Stops the triggers the interpreter set up. */
    public synchronized void OnInterpreterDetach(long interpreterHandle) {
        for (Iterator<Map.Entry<String, Long>> it = interpreters.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> interpreter = it.next();
            // The Long is unboxed and compared by value with the primitive handle, not by
            // reference.
            if (interpreter.getValue() == interpreterHandle) {
                Watcher watcher = watchers.remove(interpreter.getKey());
                if (watcher != null) {
                    watcher.stopWatching();
                }
                events.remove(interpreter.getKey());
                // Removal must go through the iterator; removing from the map directly during the
                // loop would throw ConcurrentModificationException.
                it.remove();
            }
        }
    }

    private static int mask(String events) {
        int mask = 0;
        if (events == null || events.length() == 0) {
            // Missing or empty params mean all three kinds, so "" builds the same mask as "CMD".
            events = "CMD";
        }
        if (events.indexOf('C') >= 0) {
            mask |= FileObserver.CREATE | FileObserver.MOVED_TO;
        }
        if (events.indexOf('M') >= 0) {
            // MODIFY fires on each write and CLOSE_WRITE fires once when the writer closes, so a
            // single save can raise several M events.
            mask |= FileObserver.MODIFY | FileObserver.CLOSE_WRITE;
        }
        if (events.indexOf('D') >= 0) {
            // DELETE_SELF reports deletion of the watched path itself, which is the only deletion
            // seen when the trigger names a single file.
            mask |= FileObserver.DELETE | FileObserver.MOVED_FROM | FileObserver.DELETE_SELF;
        }
        return mask;
    }

    /**
     * A FileObserver bound to one trigger. It keeps its listener so that StopListener can find the
     * watcher by listener.
     */
    private class Watcher extends FileObserver {
        final String name;
        final String path;
        final IMclIoTriggerListener listener;

        Watcher(String name, String path, int mask, IMclIoTriggerListener listener) {
            super(path, mask);
            this.name = name;
            this.path = path;
            this.listener = listener;
        }

        @Override
        public void onEvent(int event, String file) {
            String letter;
            // The kinds are tested in C, M, D order, so an event carrying bits of several kinds is
            // reported once, under the first letter that matches. Any other event bits return
            // without notifying.
            if ((event & (CREATE | MOVED_TO)) != 0) {
                letter = "C";
            } else if ((event & (MODIFY | CLOSE_WRITE)) != 0) {
                letter = "M";
            } else if ((event & (DELETE | MOVED_FROM | DELETE_SELF)) != 0) {
                letter = "D";
            } else {
                return;
            }
            // file is null for events on the watched path itself, and then the path is used as is.
            // Otherwise file is relative, so "a.txt" under "/data/in" gives "/data/in/a.txt".
            String filePath = file == null ? path : new File(path, file).getPath();
            Log.d(TAG, "Trigger " + name + ": " + letter + " " + filePath);

            MclVariantVectorMutable eventData = MclVariantVectorMutable.Create();
            addParam(eventData, letter);
            addParam(eventData, filePath);
            // the engine keeps the data of an event it takes; an event it refuses is dropped
            if (!listener.OnIoTrigger(prefix + ":" + name, eventData, CALLBACK)) {
                eventData.Release();
            }
        }
    }

    private static void addParam(MclVariantVectorMutable eventData, String value) {
        // Appends one string value. The letter is added first and the path second, and the
        // listener receives them in that order.
        MclReleasableVariant variant = MclReleasableVariant.Create();
        variant.Set(value);
        eventData.Append(variant);
        variant.Release();
    }

    /** File events are not kept for a later delivery, so the engine's answers need no action. */
    private static final IMclEventCallback CALLBACK = new IMclEventCallback() {
        // Accepts every delivery; OnCancel and OnDone only log.
        public boolean OnPrepare() {
            return true;
        }

        public void OnCancel() {
            Log.d(TAG, "OnCancel");
        }

        public void OnDone() {
            Log.d(TAG, "OnDone");
        }
    };
}
