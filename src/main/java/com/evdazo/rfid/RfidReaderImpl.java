/*
 * Drives an RFID reader through a shared state machine centred on READY. initialize connects and
 * powers the reader. Each of read, write, lock and kill rejects an empty tag id, then rejects the
 * call unless the state is READY, switches to its own state, sets the transmit power, runs the tag
 * operations synchronously and returns to READY. Inventory is asynchronous: startInventory leaves
 * the state at INVENTORY and hands reader events to a new session, and stopInventory asks the
 * sessions to stop and sets READY. Library error codes are mapped using the current state, so the
 * mapping must run before the state goes back to READY.
 */
package com.evdazo.rfid;

import android.util.Log;

import com.ellevio.lib.dev.ATRfidManager;
import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.evdazo.android.common.util.AbstractRfidReader;
import com.evdazo.android.common.util.RfidResults;
import com.evdazo.android.common.util.rfid.RfidResultReceiver;
import com.evdazo.android.common.util.rfid.RfidReturnValue;
import com.evdazo.android.common.util.rfid.config.DataField;
import com.evdazo.android.common.util.rfid.config.LockPrivilege;
import com.evdazo.android.common.util.rfid.config.MemoryBank;
import com.evdazo.android.common.util.rfid.config.RfidProfile;
import com.evdazo.android.common.util.rfid.config.RfidProfileProperty;

import java.util.concurrent.CountDownLatch;

public class RfidReaderImpl extends AbstractRfidReader {
    private static final String RFID = "MclDroidJava-RFID";

    /**
     * Set by initialize and cleared by release; the operation methods use it without a null check,
     * so initialize must run first.
     */
    private ATRfidReader reader;
    private String accessPassword;
    private String tagId;
    private MemoryBank[] memoryBanks;
    private int[] offsets;
    private int[] lengths;
    private String[] writeData;
    CountDownLatch readerCountDownLatch;
    /**
     * Each startInventory call replaces one of these two sessions, chosen by whether the profile
     * has sequence operations; stopInventory stops whichever is set.
     */
    private InventorySession inventorySession;
    private SequenceAccessSession sequenceAccessSession;
    private LockPrivilege[] lockPrivileges;
    private DataField[] lockDataFields;

    public RfidReaderImpl() {
        Log.d(RFID, Thread.currentThread().getName() + " | " + "Create instance of RFID manager for ATID device...");
    }

    @Override
    public void initialize() {
        Log.d(RFID, Thread.currentThread().getName() + " | Initialize RFID reader...");
        // Connects and powers the reader on, then drops transmit power to the lowest value in its
        // range; each later read, write, lock or kill sets its own power.
        reader = ATRfidManager.getInstance();
        reader.connect();

        try {
            // If power control or setting the power fails, the error is only logged and
            // initialization continues.
            reader.powerControl(true);
            int minPower = reader.getPowerRange().getMin();
            reader.setPower(minPower);
        } catch (ATRfidReaderException e) {
            Log.e(RFID, Thread.currentThread().getName() + " | Unable to set RFID reader settings", e);
        }
        reader.setLogLevel(Log.VERBOSE);
        Log.d(RFID, Thread.currentThread().getName() + " | RFID reader initialized");
    }

    @Override
    public RfidResults read(RfidProfile settings, String tagId, MemoryBank[] memoryBanks, int[] offsets, int[] lengths) {
        // An empty id returns RFID_NO_TAG_ID_SPECIFIED before the state is checked or changed.
        if (tagId.isEmpty()) {
            RfidResults rfidResults = new RfidResults();
            rfidResults.setRfidReturnValue(RfidReturnValue.RFID_NO_TAG_ID_SPECIFIED);
            return rfidResults;
        }

        // Any state other than READY, including a running inventory, gives
        // RFID_ACCESS_IN_PROGRESS, so a new operation does not start while another holds the
        // reader.
        if (getState() != State.READY) {
            Log.e(RFID, Thread.currentThread().getName() + " | " + "RFID reader is not ready, state is " + getState());
            return new RfidResults(RfidReturnValue.RFID_ACCESS_IN_PROGRESS);
        }

        setState(State.READ);

        accessPassword = settings.getAccessPassword();
        // One slot per requested bank; slots for a failed bank and every bank after it stay null.
        String[] readValues = new String[memoryBanks.length];
        this.tagId = tagId;
        this.memoryBanks = memoryBanks;
        this.offsets = offsets;
        this.lengths = lengths;

        AtidRfidReaderUtil.setPower(reader, settings.getReadPowerTransmit());

        RfidResults rfidResults = new RfidResults();
        // Assume success, since an empty block would not generate an error
        rfidResults.setRfidReturnValue(RfidReturnValue.RFID_API_SUCCESS);
        for (int i = 0; i < memoryBanks.length; ++i) {
            RfidResultHolder rfidResultHolder = AtidRfidReaderUtil.doSingleRead(reader, tagId, accessPassword, AtidRfidReaderUtil.memoryBank2BankType(memoryBanks[i]), offsets[i], lengths[i],
                    settings, 5000L, 5000L);
            ResultCode resultCode = rfidResultHolder.getResultCode();
            // Only NoError stores data. For example, lengths[i] = 4 keeps the first 8 hex
            // characters of the returned string and trims anything longer.
            if (resultCode == ResultCode.NoError) {
                // lengths[i] is in bytes, two hex chars each; a length of 0 (whole bank) keeps all.
                readValues[i] = lengths[i] == 0 ? rfidResultHolder.getDataString() : rfidResultHolder.getDataString().substring(0, lengths[i] * 2);
            } else if (resultCode == ResultCode.FailReceivePacket) {
                // A receive failure stops the reader here and, being a code other than NoError,
                // once more below.
                reader.stop();
            }
            // The mapping runs while the state is still READ, so a generic failure becomes
            // RFID_ACCESS_TAG_READ_FAILED; the result keeps only the last bank's code.
            rfidResults.setRfidReturnValue(resultCodeToRfidReturnValue(resultCode));
            if (resultCode != ResultCode.NoError) {
                // Stop reading on any error, return with result code
                reader.stop();
                // Later banks are not read. With three banks and a failure on the second, values 1
                // and 2 stay null.
                break;
            }
        }

        // READY is restored both after success and after a bank error.
        setState(State.READY);
        rfidResults.setValues(readValues);
        return rfidResults;
    }

    @Override
    public RfidResults write(RfidProfile settings, String tagId, MemoryBank[] memoryBanks, int[] offsets, String[] writeData) {
        if (tagId.isEmpty()) {
            RfidResults rfidResults = new RfidResults();
            rfidResults.setRfidReturnValue(RfidReturnValue.RFID_NO_TAG_ID_SPECIFIED);
            return rfidResults;
        }

        if (getState() != State.READY) {
            Log.e(RFID, Thread.currentThread().getName() + " | " + "RFID reader is not ready, state is " + getState());
            return new RfidResults(RfidReturnValue.RFID_ACCESS_IN_PROGRESS);
        }

        // While WRITE is set, generic failures map to RFID_ACCESS_TAG_WRITE_FAILED.
        setState(State.WRITE);

        accessPassword = settings.getAccessPassword();
        this.tagId = tagId;
        this.memoryBanks = memoryBanks;
        this.offsets = offsets;
        this.writeData = writeData;

        AtidRfidReaderUtil.setPower(reader, settings.getWritePowerTransmit());

        RfidResults rfidResults = new RfidResults();
        // Assume success for empty write
        rfidResults.setRfidReturnValue(RfidReturnValue.RFID_API_SUCCESS);
        // Writes bank i at offsets[i] with writeData[i]. The loop stops at the first code other
        // than NoError, so later banks are not written and the returned value reflects the failing
        // bank.
        for (int i = 0; i < memoryBanks.length; ++i) {
            ResultCode resultCode = AtidRfidReaderUtil.doSingleWrite(reader, tagId, accessPassword, AtidRfidReaderUtil.memoryBank2BankType(memoryBanks[i]), offsets[i], writeData[i]);
            rfidResults.setRfidReturnValue(resultCodeToRfidReturnValue(resultCode));
            if (resultCode == ResultCode.FailReceivePacket) {
                reader.stop();
            }
            if (resultCode != ResultCode.NoError) {
                reader.stop();
                break;
            }
        }
        setState(State.READY);
        return rfidResults;
    }

    @Override
    public RfidResults lock(RfidProfile settings, String tagId, DataField[] dataFields, LockPrivilege[] privileges) {
        if (tagId.isEmpty()) {
            RfidResults rfidResults = new RfidResults();
            rfidResults.setRfidReturnValue(RfidReturnValue.RFID_NO_TAG_ID_SPECIFIED);
            return rfidResults;
        }

        if (getState() != State.READY) {
            Log.e(RFID, Thread.currentThread().getName() + " | " + "RFID reader is not ready, state is " + getState());
            return new RfidResults(RfidReturnValue.RFID_ACCESS_IN_PROGRESS);
        }
        setState(State.LOCK);
        this.tagId = tagId;
        this.lockDataFields = dataFields;
        this.lockPrivileges = privileges;
        accessPassword = settings.getAccessPassword();

        // Lock, like kill, uses the profile's write transmit power rather than the read power.
        AtidRfidReaderUtil.setPower(reader, settings.getWritePowerTransmit());

        RfidResults rfidResults = new RfidResults();
        // On success no return value is set, so the result carries the RfidResults default.
        if (!AtidRfidReaderUtil.doSingleLock(reader, tagId, accessPassword, lockDataFields, lockPrivileges)) {
            // Really only one return value for lock except success....
            rfidResults.setRfidReturnValue(RfidReturnValue.RFID_ACCESS_TAG_LOCK_FAILED);
            reader.stop();
        }
        setState(State.READY);

        return rfidResults;
    }

    @Override
    public RfidResults kill(RfidProfile settings, String tagId) {
        if (tagId.isEmpty()) {
            RfidResults rfidResults = new RfidResults();
            rfidResults.setRfidReturnValue(RfidReturnValue.RFID_NO_TAG_ID_SPECIFIED);
            return rfidResults;
        }

        if (getState() != State.READY) {
            Log.e(RFID, Thread.currentThread().getName() + " | " + "RFID reader is not ready, state is " + getState());
            return new RfidResults(RfidReturnValue.RFID_ACCESS_IN_PROGRESS);
        }
        setState(State.KILL);
        this.tagId = tagId;
        accessPassword = settings.getAccessPassword();

        AtidRfidReaderUtil.setPower(reader, settings.getWritePowerTransmit());

        RfidResults rfidResults = new RfidResults();
        // Same pattern as lock: a failure becomes RFID_ACCESS_TAG_KILL_FAILED and stops the
        // reader, while success leaves the default return value.
        if (!AtidRfidReaderUtil.doSingleKill(reader, tagId, accessPassword)) {
            rfidResults.setRfidReturnValue(RfidReturnValue.RFID_ACCESS_TAG_KILL_FAILED);
            reader.stop();
        }
        setState(State.READY);
        return rfidResults;
    }

    @Override
    public RfidResults startInventory(RfidResultReceiver rfidResultReceiver, final RfidProfile rfidProfile) {
        // A repeated start during INVENTORY returns a default RfidResults without creating a
        // second session; any other busy state is an error.
        if (getState() != State.READY) {
            if (getState() == State.INVENTORY) {
                // Inventory already running, ignore the repeated start
                return new RfidResults();
            }
            Log.e(RFID, Thread.currentThread().getName() + " | " + "RFID reader is not ready, state is " + getState());
            return new RfidResults(RfidReturnValue.RFID_ACCESS_IN_PROGRESS);
        }
        RfidResults rfidResults = new RfidResults();

        // Set before the session starts, so reads, writes, locks and kills are refused until READY
        // is set again by stopInventory or by the session's stop task.
        setState(State.INVENTORY);

        if (rfidProfile.haveSequenceOperations(RfidProfileProperty.READ) || rfidProfile.haveSequenceOperations(RfidProfileProperty.WRITE)) {
            // If there are operations in the sequence, perform them as the tags are detected.
            sequenceAccessSession = new SequenceAccessSession(rfidResultReceiver, accessPassword, rfidProfile);
            // The new session becomes the event listener before its start is requested, so tag
            // events from this run reach it.
            reader.setEventListener(sequenceAccessSession);
            sequenceAccessSession.startInventory(reader, rfidProfile);
        } else {
            inventorySession = new InventorySession(rfidResultReceiver, accessPassword, rfidProfile);
            reader.setEventListener(inventorySession);
            inventorySession.startInventory(reader, rfidProfile);

        }
        return rfidResults;
    }

    @Override
    public RfidResults stopInventory() {
        // Only valid during INVENTORY; otherwise it returns RFID_ACCESS_IN_PROGRESS, the same code
        // a busy reader gives.
        if (getState() != State.INVENTORY) {
            Log.e(RFID, Thread.currentThread().getName() + " | " + "RFID reader is not ready, state is " + getState());
            return new RfidResults(RfidReturnValue.RFID_ACCESS_IN_PROGRESS);
        }
        RfidResults rfidResults = new RfidResults();

        reader.removeEventListener(sequenceAccessSession);
        // InventorySession posts its stop to its worker thread, so the reader may still be
        // stopping when this method sets READY and returns.
        if (sequenceAccessSession != null) {
            sequenceAccessSession.stopInventory(reader);
        }
        if (inventorySession != null) {
            inventorySession.stopInventory(reader);
        }
        setState(State.READY);
        return rfidResults;
    }

    @Override
    public void release() {
        Log.d(RFID, Thread.currentThread().getName() + " | releasing RFID reader...");
        // Guarded so that a second release, or one before initialize, only logs.
        if (reader != null) {
            reader.removeEventListener();
            ATRfidManager.onDestroy();
            reader = null;
        }
    }

    /**
     * Maps in two steps: NoError, MemoryOverrun and OutOfRange map directly, and every other code
     * is resolved by the current state. For example, OperationFailed during WRITE gives
     * RFID_ACCESS_TAG_WRITE_FAILED, and in any state other than READ, WRITE, LOCK or KILL it gives
     * RFID_API_UNKNOWN_ERROR.
     */
    private RfidReturnValue resultCodeToRfidReturnValue(ResultCode resultCode) {
        switch (resultCode) {
            case NoError:
                return RfidReturnValue.RFID_API_SUCCESS;
            case MemoryOverrun:
                return RfidReturnValue.RFID_MEMORY_OVERRUN;
            case OutOfRange:
                return RfidReturnValue.RFID_ACCESS_TAG_NOT_FOUND;
            case OperationFailed:
            default:
                // Fall through to state dependent error
                break;
        }

         switch (getState()) {
            case READ:
                return RfidReturnValue.RFID_ACCESS_TAG_READ_FAILED;
            case WRITE:
                return RfidReturnValue.RFID_ACCESS_TAG_WRITE_FAILED;
            case LOCK:
                return RfidReturnValue.RFID_ACCESS_TAG_LOCK_FAILED;
            case KILL:
                return RfidReturnValue.RFID_ACCESS_TAG_KILL_FAILED;
            default:
                return RfidReturnValue.RFID_API_UNKNOWN_ERROR;
        }
    }

    @Override
    public boolean isAtid() {
        return true;
    }
}
