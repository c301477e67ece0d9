/*
 * Static helpers that run single EPC Gen2 (6C) tag operations on an ATRfidReader as blocking
 * calls. Each read, write, kill or lock builds a SyncRfidAction around a matching result handler,
 * sends the command to the reader, then waits on the action with a timeout. Failures are logged
 * and mapped to null, false or an error code. The doSingle* entry points build an optional EPC
 * match from a hex string, and for reads with a zero count they first work out how much to read.
 * The selection-mask helpers turn an RfidProfile filter into reader masking settings, and the
 * static lastLength is shared by every readAllTid call.
 */
package com.evdazo.rfid;

import android.util.Log;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.param.EpcMatchParam;
import com.ellevio.lib.dev.rfid.param.LockParam;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.param.SelectionMask6cItem;
import com.ellevio.lib.dev.rfid.param.SelectionMask6cList;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.dev.rfid.type.InventorySession;
import com.ellevio.lib.dev.rfid.type.InventoryTarget;
import com.ellevio.lib.dev.rfid.type.LockType;
import com.ellevio.lib.dev.rfid.type.MaskActionType;
import com.ellevio.lib.dev.rfid.type.MaskMatchingType;
import com.ellevio.lib.dev.rfid.type.MaskTargetType;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.dev.rfid.type.SelectFlagType;
import com.evdazo.android.common.util.rfid.config.DataField;
import com.evdazo.android.common.util.rfid.config.LockPrivilege;
import com.evdazo.android.common.util.rfid.config.MemoryBank;
import com.evdazo.android.common.util.rfid.config.RfidFilter;
import com.evdazo.android.common.util.rfid.config.RfidProfile;
import com.evdazo.rfid.handler.BankReadResultHandler;
import com.evdazo.rfid.handler.BankWriteResultHandler;
import com.evdazo.rfid.handler.EpcLengthResultHandler;
import com.evdazo.rfid.handler.KillResultHandler;
import com.evdazo.rfid.handler.LockResultHandler;
import com.evdazo.rfid.handler.SyncRfidAction;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AtidRfidReaderUtil {
    /**
     * Default waits in milliseconds, used by the overloads that take no timeout.
     */
    private static final long READ_EPC_LENGTH_TIMEOUT_MS = 3000;
    private static final long KILL_TIMEOUT_MS = 5000;
    private static final long WRITE_TIMEOUT_MS = 5000;
    private static final long LOCK_TIMEOUT_MS = 5000;
    private static final String RFID = "MclDroidJava-RFID";
    /**
     * TID length in words at which readAllTid starts probing; each call may update it, and the
     * value carries over to later calls for every reader.
     */
    private static int lastLength = 2;

    /**
     * Returns NotConnected without sending anything when the reader is null or not connected;
     * otherwise writes outData at the given offset through writeBank with the default 5-second
     * timeout.
     */
    public static ResultCode doSingleWrite(ATRfidReader atRfidReader, String inEpcToMatch, String outData, BankType bankType, int offset, String pwd) {
        if (atRfidReader == null || atRfidReader.getState() != ConnectionState.Connected ) {
            Log.e(RFID, Thread.currentThread().getName() + " | Cannot connect to the RFID reader");
            return ResultCode.NotConnected;
        } else {
            EpcMatchParam epcMatchParam = null;
            // A null or empty EPC leaves the match null; otherwise the match covers the EPC from
            // bit 0 at four bits per hex character, e.g. a 24-character EPC gives a 96-bit match.
            if (inEpcToMatch != null && inEpcToMatch.length() != 0) {
                epcMatchParam = new EpcMatchParam(MaskMatchingType.Match, 0, inEpcToMatch.length() * 4, inEpcToMatch);
            }
            return writeBank(atRfidReader, bankType, offset, pwd, outData, epcMatchParam, null);
        }
    }

    /**
     * Unlike the other entry points, this does not check the connection state first; it returns
     * true only when the kill succeeds.
     */
    public static boolean doSingleKill(ATRfidReader atRfidReader, String inEpcToMatch, String pwd) {
        EpcMatchParam epcMatchParam = null;
        // Same match rule as in doSingleWrite.
        if (inEpcToMatch != null && inEpcToMatch.length() != 0) {
            epcMatchParam = new EpcMatchParam(MaskMatchingType.Match, 0, inEpcToMatch.length() * 4, inEpcToMatch);
        }
        return killTag(atRfidReader, pwd, epcMatchParam);
    }

    /**
     * Returns false when the reader is null or not connected; the lock parameter pairs each field
     * with the privilege at the same index.
     */
    public static boolean doSingleLock(ATRfidReader atRfidReader, String inEpcToMatch, String pwd, DataField[] inMemoryField, LockPrivilege[] inLockPrivs) {
        if (atRfidReader == null || atRfidReader.getState() != ConnectionState.Connected ) {
            Log.e(RFID, Thread.currentThread().getName() + " | Cannot connect to the RFID reader");
            return false;
        } else {
            LockParam lockParam = makeLockParam(inMemoryField, inLockPrivs);
            EpcMatchParam epcMatchParam = null;
            if (inEpcToMatch != null && inEpcToMatch.length() != 0) {
                epcMatchParam = new EpcMatchParam(MaskMatchingType.Match, 0, inEpcToMatch.length() * 4, inEpcToMatch);
            }
            return lockTag(atRfidReader, lockParam, pwd, epcMatchParam, null);
        }
    }

    /**
     * Reads one bank of the matched tag and returns the holder from readBank, or null when the
     * reader is not connected or the read fails or times out; a zero inCount makes this method
     * choose the size.
     */
    public static RfidResultHolder doSingleRead(ATRfidReader atRfidReader, String inEpcToMatch, String inPassword, BankType inBankType, int inOffset, int inCount, RfidProfile rfidProfile, long readTimeout, long epcLengthTimeout) {
        if (atRfidReader == null || atRfidReader.getState() != ConnectionState.Connected ) {
            Log.e(RFID, Thread.currentThread().getName() + " | Cannot connect to the RFID reader");
            return null;
        }

        {
            RfidResultHolder result;
            EpcMatchParam epcMatchParam = null;
            if (inEpcToMatch != null && inEpcToMatch.length() != 0) {
                epcMatchParam = new EpcMatchParam(MaskMatchingType.Match, 0, inEpcToMatch.length() * 4, inEpcToMatch);
            }
            // The match data, or null, also seeds the RfidTag that collects metadata such as the
            // EPC length.
            String epcData = epcMatchParam != null ? epcMatchParam.getData() : null;
            RfidTag tag = new RfidTag(epcData);
            int readCount = inCount;
            // With a zero count the size comes from the bank: EPC uses the length just read from
            // the tag, TID is probed in readAllTid, User takes 64 and Reserved 8, and any other
            // bank stays at 0.
            if (inCount == 0) {
                if (inBankType == BankType.EPC) {
                    readEPCLength(atRfidReader, inPassword, epcMatchParam, tag, epcLengthTimeout);
                    readCount = tag.getMetaEpcLength();

                } else if (inBankType == BankType.TID) {
                    return readAllTid(atRfidReader, inPassword, epcMatchParam, tag, readTimeout);
                } else if (inBankType == BankType.User) {
                    readCount = 64;
                } else if (inBankType == BankType.Reserved) {
                    readCount = 8;
                }
                // A failed EPC length read leaves -2 and an unlisted bank leaves 0, so both end
                // here with null data and FailReceivePacket.
                if (readCount <= 0) {
                    return new RfidResultHolder((String) null, -2, ResultCode.FailReceivePacket);
                }
                // The default size counts from the start of the bank, so the offset is taken off;
                // e.g. Reserved with offset 4 reads 8 - 4 = 4, which readBank sends as 2 words at
                // word 2.
                readCount -= inOffset;
            }


            // The logs show offset and count halved as sent to the reader, and they mask the
            // password.
            Log.d(RFID, Thread.currentThread().getName() + " | readBankSync start readMemory6c(" + inBankType + ", " + (inOffset / 2) + ", " + (readCount / 2) + ", ****, " + epcData + ")");
            result = readBank(atRfidReader, inBankType, inOffset, readCount, inPassword, epcMatchParam, tag, readTimeout);
            Log.d(RFID, Thread.currentThread().getName() + " | Data from RFID API for readMemory6c(" + inBankType + ", " + (inOffset / 2) + ", " + (readCount / 2) + ", ****, " + epcData + ") : " + (result != null ? result.getDataString() : null));
            return result;
        }
    }

    /**
     * Finds how many TID words the tag holds by trial reads, starting from lastLength. A null from
     * readBank (failure, interruption or timeout) ends the search with an empty Undefined holder.
     */
    public static RfidResultHolder readAllTid(ATRfidReader reader, String inPassword, EpcMatchParam epcMatchParam, RfidTag tag, long readTimeout) {
        int readCount;
        RfidResultHolder result = null;
        // Steps down from the last known length to 2 words until a read succeeds, then sets
        // lastLength one word past it. Counts are words and are doubled because readBank halves
        // them. If no read succeeds, lastLength and result stay unchanged.
        for (readCount = lastLength; readCount >= 2; --readCount) {
            RfidResultHolder attempt = readBank(reader, BankType.TID, 0, readCount * 2, inPassword, epcMatchParam, tag, readTimeout);
            if (attempt == null) {
                return new RfidResultHolder("", 0, ResultCode.Undefined);
            }
            if (attempt.getResultCode() == ResultCode.NoError) {
                result = attempt;
                lastLength = readCount + 1;
                break;
            }
        }
        readCount = lastLength;

        // Grows the read a word at a time, below 32 words, until MemoryOverrun; that size becomes
        // lastLength and the last good read is kept, while any other error returns at once. E.g.
        // from 2: 2 words succeed (lastLength 3), 3 to 6 succeed, 7 overruns, so the 6-word read
        // is returned and lastLength is 7; the next call then reads 7, 6 and 7 again.
        while (readCount < 32) {
            RfidResultHolder newResult = readBank(reader, BankType.TID, 0, readCount * 2, inPassword, epcMatchParam, tag, readTimeout);
            if (newResult == null) {
                return new RfidResultHolder("", 0, ResultCode.Undefined);
            }
            if (newResult.getResultCode() == ResultCode.MemoryOverrun) {
                lastLength = readCount;
                break;
            }
            if (newResult.getResultCode() != ResultCode.NoError) {
                return newResult;
            }

            readCount = readCount + 1;
            result = newResult;
        }
        // Null when no read succeeded, e.g. every downward probe failed and the first upward read
        // overran.
        return result;
    }

    /**
     * Uses the default 3-second timeout.
     */
    public static void readEPCLength(ATRfidReader atRfidReader, String password, EpcMatchParam epcMatchParam, RfidTag tag) {
        readEPCLength(atRfidReader, password, epcMatchParam, tag, READ_EPC_LENGTH_TIMEOUT_MS);
    }

    /**
     * Reads one word at word offset 1 of the EPC bank, the PC word that carries the EPC length in
     * the Gen2 layout; unlike readBank, offset and count go out as words without halving. The
     * holder's integer is stored on the tag, or -2 on interruption, failure or timeout.
     */
    public static void readEPCLength(ATRfidReader atRfidReader, String password, EpcMatchParam epcMatchParam, RfidTag tag, long timeout) {
        int epcLength = -2;
        SyncRfidAction action = new SyncRfidAction(new EpcLengthResultHandler(), atRfidReader);

        atRfidReader.readMemory6c(BankType.EPC, 1, 1, password, epcMatchParam);
        try {
            RfidResultHolder epcLengthHolder = action.get(timeout, TimeUnit.MILLISECONDS);
            epcLength = epcLengthHolder.getDataInt();
        } catch (InterruptedException ie) {
            Log.e(RFID, Thread.currentThread().getName() + " | Fail to read epc length ", ie);
        } catch (ExecutionException ee) {
            Log.e(RFID, Thread.currentThread().getName() + " | Fail to read epc length ", ee);
        } catch (TimeoutException te) {
            Log.e(RFID, Thread.currentThread().getName() + " | Fail to read epc length ", te);
        }
        tag.setMetaEpcLength(epcLength);

    }

    /**
     * Sends the read with offset and count halved, e.g. 4 and 12 become word 2 and 6 words, then
     * blocks for the handler's result; returns null on interruption, failure or timeout.
     */
    public static RfidResultHolder readBank(ATRfidReader atRfidReader, BankType bankType, int inOffset, int readCount, String password, EpcMatchParam epcMatchParam, RfidTag tag, long timeout) {
        RfidResultHolder result = null;
        SyncRfidAction action = new SyncRfidAction(new BankReadResultHandler(), atRfidReader);
        atRfidReader.readMemory6c(bankType, inOffset / 2, readCount / 2, password, epcMatchParam);
        try {
            result = action.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ie) {
            Log.e(RFID, Thread.currentThread().getName() + " | Fail to read epc length ", ie);
        } catch (ExecutionException ee) {
            Log.e(RFID, Thread.currentThread().getName() + " | Fail to read epc length ", ee);
        } catch (TimeoutException te) {
            Log.e(RFID, Thread.currentThread().getName() + " | Fail to read epc length ", te);
        }
        return result;
    }

    /**
     * Uses the default 5-second timeout.
     */
    public static ResultCode writeBank(ATRfidReader atRfidReader, BankType bankType, int offset, String password, String outData, EpcMatchParam epcMatchParam, RfidTag tag) {
        return writeBank(atRfidReader, bankType, offset, password, outData, epcMatchParam, tag, WRITE_TIMEOUT_MS);
    }

    /**
     * Waits only when the reader accepts the write: a refusal code is returned as is, and a
     * failed, interrupted or timed-out wait gives OtherError. The offset is halved as in readBank,
     * while outData goes to the reader unchanged.
     */
    public static ResultCode writeBank(ATRfidReader atRfidReader, BankType bankType, int offset, String password, String outData, EpcMatchParam epcMatchParam, RfidTag tag, long timeout) {
        RfidResultHolder result;
        SyncRfidAction action = new SyncRfidAction(new BankWriteResultHandler(), atRfidReader);
        ResultCode rc = atRfidReader.writeMemory6c(bankType, offset / 2, password, outData, epcMatchParam);
        if (rc == ResultCode.NoError) {
            try {
                result = action.get(timeout, TimeUnit.MILLISECONDS);
                return result.getResultCode();
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Log.e(RFID, Thread.currentThread().getName() + " | Fail to write data ", e);
                return ResultCode.OtherError;
            }
        } else {
            return rc;
        }
    }

    /**
     * Uses the default 5-second timeout.
     */
    public static boolean killTag(ATRfidReader atRfidReader, String password, EpcMatchParam epcMatchParam) {
        return killTag(atRfidReader, password, epcMatchParam, KILL_TIMEOUT_MS);
    }

    /**
     * True only when the reader accepts the command and the handler then reports NoError; a
     * refusal, an error result, interruption or timeout gives false.
     */
    public static boolean killTag(ATRfidReader atRfidReader, String password, EpcMatchParam epcMatchParam, long timeout) {
        RfidResultHolder result;
        SyncRfidAction action = new SyncRfidAction(new KillResultHandler(), atRfidReader);
        ResultCode rc = atRfidReader.kill6c(password, epcMatchParam);
        if (rc == ResultCode.NoError) {
            try {
                result = action.get(timeout, TimeUnit.MILLISECONDS);
                return result.getResultCode() == ResultCode.NoError;
            } catch (InterruptedException ie) {
                Log.e(RFID, Thread.currentThread().getName() + " | Fail to kill ", ie);
            } catch (ExecutionException ee) {
                Log.e(RFID, Thread.currentThread().getName() + " | Fail to kill ", ee);
            } catch (TimeoutException te) {
                Log.e(RFID, Thread.currentThread().getName() + " | Fail to kill ", te);
            }
        }

        return false;
    }

    /**
     * Uses the default 5-second timeout.
     */
    public static boolean lockTag(ATRfidReader atRfidReader, LockParam lockParam, String password, EpcMatchParam epcMatchParam, RfidTag tag) {
        return lockTag(atRfidReader, lockParam, password, epcMatchParam, tag, LOCK_TIMEOUT_MS);
    }

    /**
     * Follows the same accept-then-wait pattern as killTag, with LockResultHandler.
     */
    public static boolean lockTag(ATRfidReader atRfidReader, LockParam lockParam, String password, EpcMatchParam epcMatchParam, RfidTag tag, long timeout) {
        RfidResultHolder result;
        SyncRfidAction action = new SyncRfidAction(new LockResultHandler(), atRfidReader);
        ResultCode rc = atRfidReader.lock6c(lockParam, password, epcMatchParam);
        if (rc == ResultCode.NoError) {
            try {
                result = action.get(timeout, TimeUnit.MILLISECONDS);
                return result.getResultCode() == ResultCode.NoError;
            } catch (InterruptedException ie) {
                Log.e(RFID, Thread.currentThread().getName() + " | Fail to lock ", ie);
            } catch (ExecutionException ee) {
                Log.e(RFID, Thread.currentThread().getName() + " | Fail to lock ", ee);
            } catch (TimeoutException te) {
                Log.e(RFID, Thread.currentThread().getName() + " | Fail to lock ", te);
            }
        }

        return false;
    }

    /**
     * Returns true once the reader is configured and false if a reader call throws; settings made
     * before the throw stay in place. Without a profile or filter, all tags are selected and
     * masking is off; a filter without pattern B gets the single-criteria list, otherwise the
     * two-mask list.
     */
    public static boolean setupSelectionMask(ATRfidReader atRfidReader, RfidProfile inRfidProfile) {
        try {
            if (inRfidProfile == null || inRfidProfile.getRfidFilter() == null) {
                atRfidReader.setSelectFlag(SelectFlagType.All);
                atRfidReader.setUseSelectionMask(false);
            } else {
                SelectionMask6cList maskList;
                if (inRfidProfile.getRfidFilter().getPatternB() == null) {
                    maskList = makeSingleCriteriaSelectionMaskList(inRfidProfile);
                } else {
                    maskList = makeSelectionMaskList(inRfidProfile);
                }
                // A filter without patterns selects nothing, so masking is switched off as for no filter.
                if (maskList == null) {
                    atRfidReader.setSelectFlag(SelectFlagType.All);
                    atRfidReader.setUseSelectionMask(false);
                    return true;
                }
                // With masks set, the reader gets session S0, select flag Assert and target A, and
                // masking is switched on last.
                atRfidReader.setSelectionMask6cList(maskList);
                atRfidReader.setInventorySession(InventorySession.S0);
                atRfidReader.setSelectFlag(SelectFlagType.Assert);
                atRfidReader.setInventoryTarget(InventoryTarget.A);
                atRfidReader.setUseSelectionMask(true);
            }
            return true;
        } catch (ATRfidReaderException rfe) {
            // The exception is reported under the OperationFailed code.
            ResultCode rc = ResultCode.OperationFailed;
            Log.e(RFID, Thread.currentThread().getName() + " | inventory6cTag() result is " + rc.toString() + "/" + rc.getCode(), rfe);
            return false;
        }
    }

    /**
     * Maps a percentage onto the reader's power range with integer arithmetic: with min 5 and max
     * 30, 50% gives 5 + 25*50/100 = 17. The percent is not clamped, so values outside 0 to 100
     * give powers outside the range. Reader errors are only logged.
     */
    public static void setPower(ATRfidReader atRfidReader, int inPercent) {
        try {
            RangeValue range = atRfidReader.getPowerRange();
            int min = range.getMin();
            int max = range.getMax();
            int power = min + ((max - min) * inPercent) / 100;
            atRfidReader.setPower(power);
        } catch (ATRfidReaderException e) {
            Log.e(RFID, Thread.currentThread().getName() + " | Unable to set reader power level", e);
        }
    }

    /**
     * Any other value gives null, and a null bank throws NullPointerException from the switch.
     */
    public static BankType memoryBank2BankType(MemoryBank inBank) {
        BankType bankType;
        switch (inBank) {
            case RSV:
                bankType = BankType.Reserved;
                break;
            case EPC:
                bankType = BankType.EPC;
                break;
            case TID:
                bankType = BankType.TID;
                break;
            case USR:
                bankType = BankType.User;
                break;
            default:
                bankType = null;
                break;
        }

        return bankType;
    }

    /**
     * Each area stays NoChange unless listed. Fields and privileges pair by index over
     * inMemoryFields, so inLockPrivs must be at least as long; an unlisted privilege gives
     * NoChange and a field listed twice keeps its last privilege. E.g. {EPC, USR} with {LOCK,
     * PERMA_LOCK} locks EPC, perma-locks User and leaves the passwords and TID unchanged.
     */
    public static LockParam makeLockParam(DataField[] inMemoryFields, LockPrivilege[] inLockPrivs) {
        LockType killPwd = LockType.NoChange;
        LockType accessPwd = LockType.NoChange;
        LockType epc = LockType.NoChange;
        LockType tid = LockType.NoChange;
        LockType user = LockType.NoChange;

        for (int index = 0; index < inMemoryFields.length; index = index + 1) {
            LockPrivilege priv = inLockPrivs[index];
            LockType lock = LockType.NoChange;

            switch (priv) {
                case UNLOCK:
                    lock = LockType.Unlock;
                    break;
                case LOCK:
                    lock = LockType.Lock;
                    break;
                case PERMA_LOCK:
                    lock = LockType.PermaLock;
                    break;
                default:
                    break;
            }

            switch (inMemoryFields[index]) {
                case KILL_PWD:
                    killPwd = lock;
                    break;

                case ACCESS_PWD:
                    accessPwd = lock;
                    break;
                case EPC:
                    epc = lock;
                    break;
                case TID:
                    tid = lock;
                    break;
                case USR:
                    user = lock;
                default:
                    break;
            }
        }

        return new LockParam(killPwd, accessPwd, epc, tid, user);
    }

    /**
     * Builds a one-item list for pattern A on the SL target, or null when pattern A is missing,
     * which setupSelectionMask treats as no filter. The mask length is the number of pattern bits
     * and its data the hex from toHexString, e.g. "1011" gives length 4 and "b0".
     */
    public static SelectionMask6cList makeSingleCriteriaSelectionMaskList(RfidProfile inRfidProfile) {
        SelectionMask6cList maskList = new SelectionMask6cList();
        RfidFilter filter = inRfidProfile.getRfidFilter();
        RfidFilter.RfidPattern pattern = filter.getPatternA();

        // If there is not pattern, we dont do anything
        if (filter.getPatternA() == null) {
            return null;
        }

        // Look to the Operator to decide if Assert should be true
        boolean isAssertEnabled = (filter.getPatternOperator() == RfidFilter.RfidPatternOperator.A_AND_NOT_B || filter.getPatternOperator() == RfidFilter.RfidPatternOperator.A_AND_B);
        // Any other operator, including null, takes Deassert_Assert.
        SelectionMask6cItem maskA = new SelectionMask6cItem(MaskTargetType.SL,
                isAssertEnabled ? MaskActionType.Assert_Deassert : MaskActionType.Deassert_Assert,
                memoryBank2BankType(pattern.getMemoryBank()),
                pattern.getBitOffset(),
                pattern.getBinaryPattern().length(), toHexString(pattern.getBinaryPattern()), false);
        maskList.add(maskA);

        return maskList;
    }

    /**
     * A targets SL and is asserted for A_AND_NOT_B or A_AND_B; B targets S0 and is asserted for
     * NOT_A_AND_B or A_AND_B; any other operator gives Deassert_Assert to both. A missing pattern
     * is left out, so the list may hold one item but is never null.
     */
    public static SelectionMask6cList makeSelectionMaskList(RfidProfile inRfidProfile) {
        SelectionMask6cList maskList = new SelectionMask6cList();
        RfidFilter filter = inRfidProfile.getRfidFilter();

        SelectionMask6cItem maskA = makeSelectionMask(MaskTargetType.SL, filter.getPatternA(),
                filter.getPatternOperator() == RfidFilter.RfidPatternOperator.A_AND_NOT_B || filter.getPatternOperator() == RfidFilter.RfidPatternOperator.A_AND_B);
        SelectionMask6cItem maskB = makeSelectionMask(MaskTargetType.S0, filter.getPatternB(),
                filter.getPatternOperator() == RfidFilter.RfidPatternOperator.NOT_A_AND_B || filter.getPatternOperator() == RfidFilter.RfidPatternOperator.A_AND_B);

        if (maskA != null) {
            maskList.add(maskA);
        }
        if (maskB != null) {
            maskList.add(maskB);
        }

        return maskList;
    }


    /**
     * Shared builder for one mask item: a null pattern gives null, and length and hex data follow
     * the same rules as the single-criteria list.
     */
    private static SelectionMask6cItem makeSelectionMask(MaskTargetType target, RfidFilter.RfidPattern pattern, boolean selectedAction) {
        SelectionMask6cItem mask;

        if (pattern == null) {
            return null;
        }
        mask = new SelectionMask6cItem(target,
                selectedAction ? MaskActionType.Assert_Deassert : MaskActionType.Deassert_Assert,
                memoryBank2BankType(pattern.getMemoryBank()),
                pattern.getBitOffset(),
                pattern.getBinaryPattern().length(), toHexString(pattern.getBinaryPattern()), false);

        return mask;
    }

    /**
     * Converts a binary string to hex nibble by nibble; a last partial nibble is padded with zero
     * bits on the right, and an odd number of digits with a zero digit, so the module gets whole
     * bytes (the mask's bit length tells it how many bits to compare). Other characters throw.
     */
    private static String toHexString(String data) {
        StringBuilder hex = new StringBuilder();
        // E.g. "11011": "1101" gives d, and the last "1" is padded to "1000" and gives 8, so the
        // result is "d8".
        for (int i = 0; i < data.length(); i += 4) {
            hex.append(Integer.toHexString(Integer.parseInt((data.substring(i, Math.min(i + 4, data.length())) + "000").substring(0, 4), 2)));
        }
        if (hex.length() % 2 == 1) hex.append('0');
        return hex.toString();
    }
}
