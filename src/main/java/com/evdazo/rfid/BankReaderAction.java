/*
 * One queued bank read for a tag within a sequence-access session, linked to the next read through
 * nextAction. startRead works out the bank and size, hands the reader call to the session's thread
 * and blocks until the command has been issued. The tag data arrives later through resultHandler,
 * which stores it by bank. After the last action for the same EPC match, it fires the tag's event
 * and stops inventory once the session's read limit is reached.
 */
package com.evdazo.rfid;

import android.os.SystemClock;
import android.util.Log;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.param.EpcMatchParam;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.evdazo.android.common.util.rfid.RfidResultReceiver;
import com.evdazo.android.common.util.rfid.config.RfidProfile;

public class BankReaderAction {

    private static final String RFID = "MclDroidJava-RFID";
    private final RfidProfile.OperationDefinition op;
    private final RfidTag rfidTag;
    private final RfidResultReceiver rfidResultReceiver;
    /**
     * The only link that is not final; moveToEnd and setNextAction rewrite it.
     */
    private BankReaderAction nextAction;
    private final EpcMatchParam epcMatchParam;
    private final SequenceAccessSession sequenceAccessSession;

    public BankReaderAction(RfidProfile.OperationDefinition op, RfidTag tag, RfidResultReceiver rfidResultReceiver, SequenceAccessSession sequenceAccessSession, EpcMatchParam epcMatchParam) {
        this.op = op;
        this.rfidTag = tag;
        this.rfidResultReceiver = rfidResultReceiver;
        this.epcMatchParam = epcMatchParam;
        this.sequenceAccessSession = sequenceAccessSession;
    }

    /**
     * Returns the code from issuing the read, not the tag data. Any bank name other than RSV, EPC
     * or USR, null included, reads TID.
     */
    public ResultCode startRead(final ATRfidReader reader) {
        BankType bankType;
        if ("RSV".equalsIgnoreCase(op.getBank())) {
            bankType = BankType.Reserved;
        } else if ("EPC".equalsIgnoreCase(op.getBank())) {
            bankType = BankType.EPC;
        } else if ("USR".equalsIgnoreCase(op.getBank())) {
            bankType = BankType.User;
        } else {
            bankType = BankType.TID;
        }

        int count = op.getCount();
        int offset = op.getOffset();
        // A count of 0 means reading the bank from the offset to a default size: 8 for Reserved
        // and 64 otherwise (bytes, as in AtidRfidReaderUtil.doSingleRead).
        if (count == 0) {
            int maxSize = 64;
            switch (bankType) {
                case Reserved:
                    maxSize = 8;
                    break;
                case EPC:
                case TID:
                case User:
                    break;
                default:
                    maxSize = count;
            }
            count = maxSize - offset;
        }


        // epcMatchParam is dereferenced here, in toString and in resultHandler, so an action needs
        // a non-null match.
        Log.d(RFID, "BankReaderAction : readMemory6c:" + bankType + "  param:" + epcMatchParam.getData() + "(" + epcMatchParam.getOffset() + "-" + epcMatchParam.getLength() + ")");
        final BankType finalBankType = bankType;
        final int finalCount = count;
        final int finalOffset = offset;
        final ResultCodeHolder resultCodeHolder = new ResultCodeHolder();

        Runnable rn = new Runnable() {

            @Override
            public void run() {
                // Offset and count are in bytes and halved to words, as in AtidRfidReaderUtil. A null
                // access password is sent as an empty string.
                resultCodeHolder.setRc(reader.readMemory6c(finalBankType, finalOffset / 2, finalCount / 2, sequenceAccessSession.getAccessPassword() == null ? "" : sequenceAccessSession.getAccessPassword(), epcMatchParam));
                synchronized (resultCodeHolder) {
                    resultCodeHolder.notify();
                }
            }
        };

        // The lock is held from posting until wait releases it, so the runnable's notify, 250 ms
        // later on the session thread, cannot come before the wait. The session is the post's
        // token. If interrupted, the method returns the code held so far, which is null if the
        // read was not yet issued.
        synchronized (resultCodeHolder) {
            sequenceAccessSession.getSequenceAccessThread().getHandler().postAtTime(rn, sequenceAccessSession, SystemClock.uptimeMillis() + 250L);
            try {
                resultCodeHolder.wait();
            } catch (InterruptedException ie) {
                Log.e(RFID, "Interupted", ie);
            }
        }
        return resultCodeHolder.getRc();
    }

    /**
     * Rotates the chain so this action follows the current last one and returns the former next
     * action as the new head; e.g. A to B to C becomes B to C to A and B is returned. A lone
     * action returns itself.
     */
    public BankReaderAction moveToEnd() {
        if (this.nextAction == null) {
            return this;
        } else {
            BankReaderAction newReader = this.nextAction;
            BankReaderAction lastReader = this.nextAction;
            while (lastReader.nextAction != null) {
                lastReader = lastReader.nextAction;
            }

            lastReader.nextAction = this;
            this.nextAction = null;
            return newReader;
        }
    }

    public BankReaderAction getNextAction() {
        return nextAction;
    }

    public void setNextAction(BankReaderAction nextAction) {
        this.nextAction = nextAction;
    }

    @Override
    public String toString() {
        return this.op.getOperation().name() + " with matchParam " + this.epcMatchParam.getData() + " (has next ?" + (this.nextAction != null) + ")";
    }

    /**
     * This is used to simulate a synchronous access to the RFID reader
     */
    private class ResultCodeHolder {
        private ResultCode rc;

        public ResultCode getRc() {
            return rc;
        }

        public void setRc(ResultCode rc) {
            this.rc = rc;
        }
    }

    public ReaderResultHandler resultHandler = new ReaderResultHandler() {
        @Override
        public void onReaderResult(ATRfidReader reader, ResultCode resultCode, ActionState actionState, String epcUM, String data, float v, float v1) {
            Log.d(RFID, "BankReaderAction : onReaderResult:" + op.getBank());

            if (op.getBank().equalsIgnoreCase("RSV")) {
                rfidTag.setRsv(data);
            }
            if (op.getBank().equalsIgnoreCase("USR")) {
                rfidTag.setUsr(data);
            }
            if (op.getBank().equalsIgnoreCase("TID")) {
                rfidTag.setTid(data);
            }
            if (op.getBank().equalsIgnoreCase("EPC")) {
                rfidTag.setEpc(data);
            }

            // If we have another action, after this one, which applies to the same tag, it means we are not complete yet
            if (nextAction == null || !nextAction.epcMatchParam.getData().equals(epcMatchParam.getData())) {
                // Once ignoreFollowingRead is set, later completions still store data but fire no
                // event.
                if (sequenceAccessSession.isIgnoreFollowingRead()) {
                    return;
                }

                // The loop number comes from the session counter; with a positive read count,
                // reaching it sets the ignore flag and stops inventory, while zero or less means
                // no limit.
                int currentLoop = sequenceAccessSession.getAndIncrementCount();
                rfidTag.fireEvent(currentLoop, rfidResultReceiver);

                if (sequenceAccessSession.getReadCount() > 0 && currentLoop >= sequenceAccessSession.getReadCount()) {
                    sequenceAccessSession.setIgnoreFollowingRead(true);
                    sequenceAccessSession.stopInventory(reader);
                }
            }
        }
    };
}
