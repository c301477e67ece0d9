/*
 * Holds what is known about one tag, keyed by the id it was reported under, and reports it to a
 * result receiver at most once. fireEvent builds an event from the event number, the id without
 * its first four characters, the signal strength and four bank fields, using "?" for any field not
 * yet set. It then posts the delivery and a short beep to the main thread. The fired flag is set
 * only after the post, so a failed attempt can be retried while a successful one is never
 * repeated.
 */
package com.evdazo.rfid;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEventParameters;
import com.evdazo.android.common.util.rfid.RfidResultReceiver;

public class RfidTag {
    private static final String RFID = "MclDroidJava-RFID";
    private final String tagId;
    private float rssi;
    private String rsv;
    private String epc;
    private String tid;
    private String usr;
    /**
     * Guards fireEvent; once true, further calls return false at once.
     */
    private boolean fired = false;
    private int metaEpcLength;
    private int metaTidLength;
    private int metaUserLength;

    public RfidTag(final String tagId) {
        this.tagId = tagId;
    }

    public float getRssi() {
        return rssi;
    }

    public void setRssi(final float rssi) {
        this.rssi = rssi;
    }

    public String getTagId() {
        return tagId;
    }

    public String getRsv() {
        return rsv;
    }

    public void setRsv(final String rsv) {
        this.rsv = rsv;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(final String epc) {
        this.epc = epc;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(final String tid) {
        this.tid = tid;
    }

    public String getUsr() {
        return usr;
    }

    public void setUsr(final String usr) {
        this.usr = usr;
    }

    /**
     * A signal strength of exactly 0.0 counts as missing, so a tag whose rssi was never set, or
     * was set to 0, is not complete even with every field read.
     */
    public boolean isComplete() {
        boolean result =
                rssi != 0.0f &&
                        rsv != null &&
                        epc != null &&
                        tid != null &&
                        usr != null
        ;
        return result;
    }

    public boolean fireEvent(final int eventNumber, final RfidResultReceiver rfidResultReceiver) {
        if (fired) {
            // don't fire this event twice
            return false;
        }
        // A NullPointerException while building the parameters, such as from a null tag id,
        // returns false and leaves fired unset so the event can be attempted again.
        try {
            MclEventParameters p = MclEventParameters.Create();
            p.Append(eventNumber);
            // Drops the first four characters of the id; for a 28-character id, only the last 24
            // are sent.
            p.Append(tagId.substring(4));
            p.Append(String.valueOf(rssi));
            // Missing fields are sent as "?" so that every event carries the same seven values.
            p.Append(getRsv() == null ? "?" : getRsv());
            p.Append(getEpc() == null ? "?" : getEpc());
            p.Append(getTid() == null ? "?" : getTid());
            p.Append(getUsr() == null ? "?" : getUsr());

            final MclEventParameters parameters = p;
            // Delivery runs on the main looper, so the receiver is called on the main thread after
            // fireEvent has already returned true.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(RFID, Thread.currentThread().getName() + " | " + "fireEvent fire event with epc : " + tagId);
                    rfidResultReceiver.onRfidRead(parameters);
                    // Volume is the engine variable AUDIO_BEEP_VOLUME parsed as an integer; a new
                    // tone generator is made per event and freed by the delayed task below.
                    final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC,
                            Integer.valueOf(MclEngineProxy.GetNamedVariable("AUDIO_BEEP_VOLUME")));
                    // Play beep sound for RFID tag read
                    toneGenerator.startTone(92, 100);
                    // Released 100 ms after the 100 ms tone ends, as BatteryWatcher does, so the
                    // output latency does not cut the beep short.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toneGenerator.release();
                        }
                    }, 200);
                }
            });
        } catch (NullPointerException e) {
            return false;
        }
        // Reached once the post is queued; an exception later inside the posted task happens on
        // the main thread and does not undo this.
        fired = true;
        return true;
    }

    /**
     * Lets callers check whether the event has already been sent.
     */
    public boolean fired() {
        return fired;
    }

    public int getMetaEpcLength() {
        return metaEpcLength;
    }

    public void setMetaEpcLength(final int metaEpcLength) {
        this.metaEpcLength = metaEpcLength;
    }

    public int getMetaTidLength() {
        return metaTidLength;
    }

    public void setMetaTidLength(final int metaTidLength) {
        this.metaTidLength = metaTidLength;
    }

    public int getMetaUserLength() {
        return metaUserLength;
    }

    public void setMetaUserLength(final int metaUserLength) {
        this.metaUserLength = metaUserLength;
    }
}
