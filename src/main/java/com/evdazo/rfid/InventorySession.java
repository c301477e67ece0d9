/*
 * Collects the distinct EPCs reported during one inventory run and reports each new one once to a
 * result receiver. The run stops when a read count is reached or a timeout fires. startInventory
 * posts the delayed timeout task and then the inventory start onto one static worker thread, which
 * the first session creates and later sessions reuse. onReaderReadTag runs on whatever thread the
 * reader calls back on and keeps the per-session map. stopInventory also posts to the worker
 * thread, so a stop queues behind a pending start; it resets the reader state, cancels this
 * session's timeout and sends a closing event carrying 0.
 */
package com.evdazo.rfid;

import android.util.Log;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.param.EpcMatchParam;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.evdazo.MclEventParameters;
import com.evdazo.android.common.util.AbstractRfidReader;
import com.evdazo.android.common.util.rfid.RfidResultReceiver;
import com.evdazo.android.common.util.rfid.config.RfidProfile;

import java.util.HashMap;
import java.util.Map;

public class InventorySession implements RfidReaderEventListener {
    private static final String RFID = "MclDroidJava-RFID";
    /**
     * Shared by every session, so starts, timeouts and stops run one at a time in the order they
     * were posted on its handler.
     */
    private static WorkerThread inventoryThread;
    /**
     * Number of distinct tags after which the session stops itself, or -1 when the stop control
     * does not involve a count. The check readCount > 0 in onReaderReadTag treats both -1 and a
     * profile count of 0 as unlimited.
     */
    private final int readCount;
    /**
     * Keyed by EPC, so a tag seen again maps to its existing entry; the map size is also the
     * running event number handed to fireEvent.
     */
    private Map<String, RfidTag> inventorySessionMap = new HashMap<>();
    private final RfidResultReceiver rfidResultReceiver;
    /**
     * Set once the read count is reached, so new EPCs that arrive before the reader actually stops
     * are dropped rather than reported past the limit.
     */
    private boolean ignoreFollowingRead = false;
    private BankType expectedBank;
    private int duplicates = 0;
    private EpcMatchParam epcMatchParam = null;
    private static int DUPLICATE_THRESHOLD = 10;
    private final String accessPassword;
    private final RfidProfile rfidProfile;
    /**
     * Volatile because it is written in startInventory and captured in stopInventory, which may be
     * called from another thread such as the reader's callback thread.
     */
    private volatile Runnable inventoryTimeout;

    public InventorySession(final RfidResultReceiver rfidResultReceiver, final String accessPassword, final RfidProfile rfidProfile) {
        this.rfidResultReceiver = rfidResultReceiver;
        this.accessPassword = accessPassword;
        this.rfidProfile = rfidProfile;

        // Lazily creates the shared worker; later sessions reuse it instead of starting another
        // thread.
        if (inventoryThread == null) {
            inventoryThread = new WorkerThread();
            inventoryThread.setName("RfidInventory");
            inventoryThread.start();
        }

        // Only READCOUNT and READCOUNT_OR_TIMEOUT limit by count. For example, a READCOUNT profile
        // with read count 5 stops after the fifth distinct EPC.
        if (rfidProfile.getStopControl() == RfidProfile.StopControl.READCOUNT ||
                rfidProfile.getStopControl() == RfidProfile.StopControl.READCOUNT_OR_TIMEOUT) {
            readCount = rfidProfile.getReadCount();
        } else {
            readCount = -1;
        }
    }

    /**
     * Posted delayed on the worker thread so that a TIMEOUT or READCOUNT_OR_TIMEOUT session is
     * stopped when the profile's timeout elapses; stopInventory removes it if the session ends
     * first.
     */
    private class InterruptInventoryOnTimeout implements Runnable {
        private final ATRfidReader reader;

        public InterruptInventoryOnTimeout(final ATRfidReader reader) {
            this.reader = reader;
        }

        @Override
        public void run() {
            stopInventory(reader);
        }
    }

    /**
     * A plain inventory only acts on tag reads; result, state and action callbacks are ignored.
     */
    @Override
    public void onReaderResult(ATRfidReader reader, ResultCode resultCode, ActionState actionState, String s, String s1, float v, float v1) {
    }

    @Override
    public void onReaderReadTag(ATRfidReader reader, String epc, float rssi, float freq) {
        // A known EPC only increments the duplicate counter and is never reported twice.
        RfidTag tag = inventorySessionMap.get(epc);
        if (tag == null) {
            if (ignoreFollowingRead) {
                return;
            }
            tag = new RfidTag(epc);
            inventorySessionMap.put(epc, tag);
            Log.d(RFID, Thread.currentThread().getName() + " | :" + epc + " , " + rssi + " , " + freq);
            tag.setRssi(rssi);
            // Passes the map size as the event number, so the first distinct tag is event 1, the
            // second event 2, and so on.
            tag.fireEvent(inventorySessionMap.size(), rfidResultReceiver);
            // duplicates counts repeats since the last new tag, so it restarts at zero here.
            duplicates = 0;
            // With readCount 3, the third new EPC makes the size 3 and triggers the stop. The flag
            // is set before the stop is posted, so further new EPCs are ignored.
            if (readCount > 0 && inventorySessionMap.size() >= readCount) {
                ignoreFollowingRead = true;
                stopInventory(reader);
            }
        } else {
            ++duplicates;
        }
    }

    @Override
    public void onReaderStateChanged(ATRfidReader reader, ConnectionState connectionState) {
    }

    @Override
    public void onReaderActionChanged(ATRfidReader reader, ActionState actionState) {
    }

    /**
     * Uses the profile passed here, not the constructor's, both for the timeout decision and for
     * the selection mask.
     */
    public void startInventory(final ATRfidReader reader, final RfidProfile rfidProfile) {

        if (rfidProfile.getStopControl() == RfidProfile.StopControl.TIMEOUT ||
                rfidProfile.getStopControl() == RfidProfile.StopControl.READCOUNT_OR_TIMEOUT) {
            // The delay is measured from this call, not from the moment the queued start task
            // actually begins the inventory.
            inventoryTimeout = new InterruptInventoryOnTimeout(reader);
            inventoryThread.getHandler().postDelayed(inventoryTimeout, rfidProfile.getInventoryTimeout());
        }

        inventoryThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // If the selection mask cannot be set up, the inventory is not started and only an
                // OperationFailed code is logged; nothing reaches the receiver from here.
                if (AtidRfidReaderUtil.setupSelectionMask(reader, rfidProfile)) {
                    ResultCode resultCode = reader.inventory6cTag();
                    Log.d(RFID, Thread.currentThread().getName() + " | inventory6cTag() result is " + resultCode.toString() + "/" + resultCode.getCode());
                } else {
                    ResultCode resultCode = ResultCode.OperationFailed;
                    Log.e(RFID, Thread.currentThread().getName() + " | inventory6cTag() result is " + resultCode.toString() + "/" + resultCode.getCode());
                }
            }
        });

    }

    public void stopInventory(final ATRfidReader reader) {
        // Post this to the inventory thread, so it queues until the inventory task has completed
        final Runnable timeout = inventoryTimeout;
        inventoryThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Stops the reader first, then marks the reader obtained from AbstractRfidReader
                // as READY so that new operations are accepted again.
                reader.stop();
                try {
                    AbstractRfidReader.getRfidReader().setState(AbstractRfidReader.State.READY);
                } catch (AbstractRfidReader.NoActivatedRfidLicenseException e) {
                    // no licensed reader, nothing to reset
                }
                // The cast holds because this task only runs on the shared WorkerThread.
                WorkerThread thread = (WorkerThread) Thread.currentThread();
                // This removes this inventory's timeout if it has not fired yet, so a later
                // timeout cannot stop a following session.
                thread.getHandler().removeCallbacks(timeout);
                Log.d(RFID, Thread.currentThread().getName() + " | stopInventory");
                try {
                    // A single long value of 0 marks the end of the inventory for the receiver,
                    // unlike tag events, which start at 1 and carry tag fields.
                    MclEventParameters p = MclEventParameters.Create();
                    p.Append(0L);
                    rfidResultReceiver.onRfidRead(p);
                } catch (NullPointerException ex) {
                    // just ignore, rfidResultReceiver is no longer available
                } finally {
                    try {
                        // In finally so the selection mask is cleared even when notifying the
                        // receiver failed, and the next operation does not inherit this
                        // inventory's filter.
                        reader.setUseSelectionMask(false);
                    } catch (ATRfidReaderException e) {
                        Log.e(RFID, Thread.currentThread().getName() + " | " + "fail to reset reader after inventory", e);
                    }
                }
            }
        });

    }
}
