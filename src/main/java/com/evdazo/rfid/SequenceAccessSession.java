/*
 * Runs an RFID inventory on a reader and then a chain of per-tag bank operations on the tags it
 * found. As the reader's event listener, it records each new EPC and queues one BankReaderAction
 * per READ operation in the profile. Repeated reads of known tags are counted, and past a
 * threshold the session switches to OPERATIONS and asks the reader to stop. Each later Stop event
 * starts the current action, and each result goes to that action's handler before the chain
 * advances and another stop is requested. Inventory start, timeout and stops are all posted to one
 * static worker thread shared by every session, with the session as token so stopInventory can
 * drop its own pending posts.
 */
package com.evdazo.rfid;

import android.os.SystemClock;
import android.util.Log;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.param.EpcMatchParam;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.dev.rfid.type.MaskMatchingType;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.evdazo.MclEventParameters;
import com.evdazo.android.common.util.rfid.RfidResultReceiver;
import com.evdazo.android.common.util.rfid.config.RfidProfile;
import com.evdazo.android.common.util.rfid.config.RfidProfileProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SequenceAccessSession implements RfidReaderEventListener {
    private static final String RFID = "MclDroidJava-RFID";

    private final String accessPassword;
    private final RfidProfile rfidProfile;
    private final int readCount;
    /**
     * Set to INVENTORY by the constructor and by the posted inventory start, and to OPERATIONS
     * once duplicates pass the threshold; tags are only collected while it is INVENTORY.
     */
    private volatile INVENTORY_STATE state;
    /**
     * Shared by all sessions: the first constructor creates and starts it, and later sessions
     * reuse it.
     */
    private static WorkerThread sequenceAccessThread;
    /**
     * Keyed by EPC string; nothing in this class removes entries, so a tag queues its operations
     * only the first time it is seen in a session.
     */
    private Map<String, RfidTag> inventorySessionMap = new HashMap<>();
    private final RfidResultReceiver rfidResultReceiver;
    /**
     * Head of the action chain still to run; it advances after each result or failed start, and
     * null means nothing is left to start on a Stop event.
     */
    private BankReaderAction currentBankReaderAction;

    /**
     * Crossing it starts the operations and doubles it, so the trigger is the 11th consecutive
     * repeat, then the 21st, then the 41st.
     */
    private int DUPLICATE_THRESHOLD = 10;
    private int fireCount = 0;
    private boolean ignoreFollowingRead=false;
    private int duplicates=0;
    private EpcMatchParam epcMatchParam = null;

    /**
     * Pre-increment, so the first call returns 1.
     */
    public int getAndIncrementCount()
    {
        return ++fireCount;
    }

    /**
     * WorkerThread.start blocks until the worker's handler exists, so getHandler is usable as soon
     * as this constructor returns.
     */
    public SequenceAccessSession(final RfidResultReceiver rfidResultReceiver, String accessPassword, RfidProfile rfidProfile) {
        this.rfidResultReceiver = rfidResultReceiver;
        this.accessPassword = accessPassword;
        this.rfidProfile = rfidProfile;
        this.state = INVENTORY_STATE.INVENTORY;
        if (sequenceAccessThread == null) {
            sequenceAccessThread = new WorkerThread();
            sequenceAccessThread.setName("RfidSequenceAccess");
            sequenceAccessThread.start();
        }

        // readCount takes the profile's read count only for READCOUNT or READCOUNT_OR_TIMEOUT and
        // is -1 for any other stop control; for example, TIMEOUT gives -1.
        if (rfidProfile.getStopControl() == RfidProfile.StopControl.READCOUNT || rfidProfile.getStopControl() == RfidProfile.StopControl.READCOUNT_OR_TIMEOUT)
            readCount = rfidProfile.getReadCount();
        else
            readCount = -1;
    }

    public int getReadCount() {
        return readCount;
    }

    public boolean isIgnoreFollowingRead() {
        return ignoreFollowingRead;
    }

    public void setIgnoreFollowingRead(boolean ignoreFollowingRead) {
        this.ignoreFollowingRead = ignoreFollowingRead;
    }

    /**
     * Read events are ignored outside INVENTORY state; a new EPC resets the duplicate counter and
     * queues its actions, while a known EPC only counts as a duplicate.
     */
    public void onReaderReadTag(ATRfidReader reader, String epc, float rssi, float phase) {
        RfidTag tag = inventorySessionMap.get(epc);
        if (state == INVENTORY_STATE.INVENTORY) {
            if (tag == null) {
                RfidTag rfidTag = new RfidTag(epc);
                inventorySessionMap.put(epc, rfidTag);
                Log.d(RFID, Thread.currentThread().getName() + " | :" + epc + " , " + rssi + " , " + phase);
                rfidTag.setRssi(rssi);
                duplicates = 0;

                // Drops the first four hex characters and masks the rest at 4 bits per character;
                // for example, a 28-character EPC gives a 24-character mask of 96 bits starting at
                // offset 0.
                String maskEpc = epc.substring(4);
                EpcMatchParam epcMatchParam = new EpcMatchParam(MaskMatchingType.Match, 0, maskEpc.length() * 4, maskEpc);

                for (RfidProfile.OperationDefinition opDef : rfidProfile.getSequenceOperations().get(RfidProfileProperty.READ)) {
                    BankReaderAction newBankReaderAction = new BankReaderAction(opDef, rfidTag, rfidResultReceiver, this, epcMatchParam);
                    // The new action is linked in front of the existing chain, and whatever
                    // moveToEnd returns from it becomes the new head.
                    newBankReaderAction.setNextAction(currentBankReaderAction);
                    currentBankReaderAction = newBankReaderAction.moveToEnd();
                }
            } else {
                // Counts repeated reads since the last new tag or the last started action.
                ++duplicates;
                if(duplicates >DUPLICATE_THRESHOLD)
                {
                    Log.d(RFID, Thread.currentThread().getName() + " | Start operations sequences");
                    DUPLICATE_THRESHOLD *= 2;
                    state = INVENTORY_STATE.OPERATIONS;
                    // A failure to set the dwell time is only logged, so the suspension below is
                    // still requested.
                    try
                    {reader.setDWellTime(2000);}
                    catch (ATRfidReaderException e)
                    {
                        Log.d(RFID, Thread.currentThread().getName() + " | Error while setting Dwell", e);
                    }
                    // The stop runs later on the worker thread; the Stop event it produces is what
                    // starts the queued actions in onReaderActionChanged.
                    requestSuspension(reader);

                }
            }
        }
    }

    @Override
    public void onReaderStateChanged(ATRfidReader reader, ConnectionState state) {
        Log.d(RFID, Thread.currentThread().getName() + " | onReaderStateChanged:" + state.name());
    }

    /**
     * Number of consecutive ReadMemory6c action events.
     */
    private int retryCount = 0;

    @Override
    public void onReaderActionChanged(ATRfidReader reader, ActionState state) {
        Log.d(RFID, Thread.currentThread().getName() + " | onReaderActionChanged:" + state.name());

        // Any other action state resets the count, so only an unbroken run of memory-read events
        // counts.
        if(state == ActionState.ReadMemory6c)  {
            retryCount++;
        } else {
            retryCount = 0;
        }

        // On the 16th consecutive ReadMemory6c event the head is replaced by what moveToEnd
        // returns, the count restarts and a stop is requested.
        if (retryCount > 15) {
            if (currentBankReaderAction != null) {
                currentBankReaderAction = currentBankReaderAction.moveToEnd();
            }
            retryCount = 0;
            requestSuspension(reader);
        }

        if (state == ActionState.Stop && currentBankReaderAction != null) {
            duplicates=0;
            ResultCode res = currentBankReaderAction.startRead(reader);

            // On a failed start the chain moves to the next action and this method recurses with
            // the same Stop state, trying actions one by one until one starts or the chain runs
            // out.
            if (res != ResultCode.NoError) {
                Log.e(RFID, Thread.currentThread().getName() + " | Fail to start action [" + res.name() + "] " + currentBankReaderAction);
                currentBankReaderAction = currentBankReaderAction.getNextAction();
                onReaderActionChanged(reader, state);
            } else {
                Log.i(RFID, Thread.currentThread().getName() + " | Started action " + currentBankReaderAction);
            }
        }
    }

    /**
     * The holder returned by the handler is not used here; the stop requested afterwards leads to
     * the Stop event that starts the next action, and a stop is requested even when no action is
     * pending.
     */
    @Override
    public void onReaderResult(final ATRfidReader reader, ResultCode resultCode, ActionState actionState, String epc, String data, float rssi, float phase) {
        Log.d(RFID, Thread.currentThread().getName() + " | onReaderResult Inventory: " + actionState.name() + " epc='" + epc + "' data='" + data + "' rssi='" + rssi + "' phase='" + phase + "'");

        if (currentBankReaderAction != null) {
            currentBankReaderAction.resultHandler.onReaderResult(reader, resultCode, actionState, epc, data, rssi, phase);
            currentBankReaderAction = currentBankReaderAction.getNextAction();

        }
        requestSuspension(reader);
    }

    public void startInventory(final ATRfidReader reader, final RfidProfile rfidProfile) {
        // The timeout is posted before the inventory itself. stopInventory later clears it along
        // with this session's other pending posts, all tagged with this session.
        if (rfidProfile.getStopControl() == RfidProfile.StopControl.TIMEOUT || rfidProfile.getStopControl() == RfidProfile.StopControl.READCOUNT_OR_TIMEOUT)
            sequenceAccessThread.getHandler().postAtTime(new InterruptInventoryOnTimeout(reader), this, SystemClock.uptimeMillis() + rfidProfile.getInventoryTimeout());

        // Posted at the current uptime with this session as token, so it runs after work already
        // due and stopInventory can remove it if it has not yet run.
        sequenceAccessThread.getHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                // Uses the profile passed in, not the one given to the constructor; if the mask
                // setup fails, only an OperationFailed result is logged and no inventory starts.
                if (AtidRfidReaderUtil.setupSelectionMask(reader, rfidProfile)) {
                    state = INVENTORY_STATE.INVENTORY;
                    ResultCode result = reader.inventory6cTag();
                    Log.d(RFID, Thread.currentThread().getName() + " | startInventory - inventory6cTag() result is " + result.toString() + "/" + result.getCode());
                } else {
                    ResultCode result = ResultCode.OperationFailed;
                    Log.e(RFID, Thread.currentThread().getName() + " | inventory6cTag() result is " + result.toString() + "/" + result.getCode());
                }
            }
        }, this, SystemClock.uptimeMillis());
    }

    public void stopInventory(final ATRfidReader reader) {
        // Posted without a token, so removing this session's posts never drops the stop itself.
        sequenceAccessThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ResultCode resultCode = reader.stop();
                // Only this session's posts are cleared, so a session started meanwhile keeps its own.
                ((WorkerThread) Thread.currentThread()).getHandler().removeCallbacksAndMessages(SequenceAccessSession.this);
                Log.d(RFID, Thread.currentThread().getName() + " | stopInventory result is " + resultCode.toString() + "/" + resultCode.getCode());
                try {
                    Log.d(RFID, Thread.currentThread().getName() + " | stopInventory fire event with epc 0");
                    // The receiver gets a single 0L parameter, which the log above reports as epc
                    // 0.
                    MclEventParameters parameters = MclEventParameters.Create();
                    parameters.Append(0L);
                    rfidResultReceiver.onRfidRead(parameters);
                } catch (NullPointerException ne) {
                    // ignored, the selection mask is still reset below
                } finally {
                    try {
                        reader.setUseSelectionMask(false);
                    } catch (ATRfidReaderException e) {
                        Log.e(RFID, Thread.currentThread().getName() + " | " + "fail to reset reader after inventory", e);
                    }
                }
            }
        });
    }

    /**
     * Posted with this session as token, so stopInventory drops a suspension that has not yet run.
     */
    private void requestSuspension(final ATRfidReader reader) {
        sequenceAccessThread.getHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                ResultCode result = reader.stop();
                if(result != ResultCode.NoError) {
                    Log.e(RFID, Thread.currentThread().getName() + " | Fail to stop : " + result);
                } else {
                    Log.i(RFID, Thread.currentThread().getName() + " | Stop OK ");
                }
            }
        }, this, SystemClock.uptimeMillis());
    }

    public String getAccessPassword() {
        return accessPassword;
    }

    enum INVENTORY_STATE {INVENTORY, OPERATIONS}

    public WorkerThread getSequenceAccessThread() {
        return sequenceAccessThread;
    }

    /**
     * Runs on the worker thread at the inventory deadline; stopInventory posts its own runnable,
     * so the reader stops after this message.
     */
    private class InterruptInventoryOnTimeout implements Runnable {
        private final ATRfidReader reader;

        public InterruptInventoryOnTimeout(ATRfidReader reader) {
            this.reader = reader;
        }

        @Override
        public void run() {
            stopInventory(reader);
        }
    }
}
