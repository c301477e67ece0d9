/*
 * Holds the single RFID reader used by the app and defines the operations a device-specific reader
 * must provide. getRfidReader creates the instance lazily by reflection, but only when the RFID
 * add-on is licensed; setRfidReader installs one under the same license check. Core tag operations
 * are abstract. Optional ones such as locate, block erase, block permalock, access and region
 * settings return RFID_CAP_NOT_SUPPORTED unless overridden. Each instance also carries an
 * acquisition flag and a State that callers set and read; nothing in this class changes them on
 * its own.
 */
package com.evdazo.android.common.util;

import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.rfid.RfidResultReceiver;
import com.evdazo.android.common.util.rfid.RfidReturnValue;
import com.evdazo.android.common.util.rfid.config.DataField;
import com.evdazo.android.common.util.rfid.config.LockPrivilege;
import com.evdazo.android.common.util.rfid.config.MemoryBank;
import com.evdazo.android.common.util.rfid.config.RfidProfile;

@SuppressWarnings("unused")
public abstract class AbstractRfidReader {

    @SuppressWarnings("WeakerAccess")
    static protected AbstractRfidReader INSTANCE;
    private static final String TAG = "AbstractRfidReader";
    private boolean isAcquisitionEnable = false;
    /**
     * Starts at READY; only setState changes it.
     */
    private AbstractRfidReader.State state = AbstractRfidReader.State.READY;

    /**
     * The license is checked only while no instance exists, so a reader created earlier is
     * returned even if the license is later off. Reflection failures are logged and leave INSTANCE
     * null, so the method returns null and each later call tries again. A missing class is logged
     * at info level as the device lacking RFID support.
     */
    public static AbstractRfidReader getRfidReader() throws NoActivatedRfidLicenseException {
        if (INSTANCE == null) {
            if (!isActivatedRfidLicense()) {
                throw new NoActivatedRfidLicenseException();
            }
            try {
                INSTANCE = (AbstractRfidReader) Class.forName("com.evdazo.rfid.RfidReaderImpl").newInstance();
            } catch (InstantiationException e) {
                //Instantiation exception
                Log.e(TAG, "Cannot instantiate RFID reader implementation : instantiation exception", e);
            } catch (IllegalAccessException e) {
                //Illegal access exception
                Log.e(TAG, "Cannot instantiate RFID reader implementation : illegal access exception", e);
            } catch (ClassNotFoundException e) {
                //Class not found exception
                Log.i(TAG, "RFID support not available on this device");
            }
        }
        return INSTANCE;
    }

    public static boolean isActivatedRfidLicense() {
        // Reads the boolean "RFID" entry of the "ADDONS" license section, treating a missing entry
        // as false.
        return MclEngineProxy.GetLicenseService().GetBoolValue("ADDONS", "RFID", false);
    }

    public enum State {
        READY, READ, WRITE, LOCK, KILL, INVENTORY, LOCATE, BLOCK_ERASE, NOT_CONNECTED, NOT_CONFIGURED
    }

    /**
     * getMessage always returns the fixed MSG text, whatever the exception was built with.
     */
    public static class NoActivatedRfidLicenseException extends Exception {
        public final static String MSG = "No valid license for RFID";

        @Override
        public String getMessage() {
            return MSG;
        }
    }

    /**
     * Once licensed, any reader is accepted, including null; a null clears the instance so the
     * next getRfidReader builds one by reflection again.
     */
    public static void setRfidReader(AbstractRfidReader rfidReader) throws NoActivatedRfidLicenseException {
        if (!isActivatedRfidLicense()) {
            throw new NoActivatedRfidLicenseException();
        }
        INSTANCE = rfidReader;
    }

    public abstract RfidResults startInventory(RfidResultReceiver resultReceiver, RfidProfile lastProfile);

    public abstract RfidResults stopInventory();

    public abstract RfidResults read(RfidProfile lastProfile, String uid, MemoryBank[] memoryBankIds, int[] offsets, int[] sizes);

    public abstract RfidResults write(RfidProfile lastProfile, String uid, MemoryBank[] memoryBankIds, int[] offsets, String[] data);

    public abstract RfidResults lock(RfidProfile lastProfile, String password, DataField[] dataFields, LockPrivilege[] lockPrivileges);

    public abstract RfidResults kill(RfidProfile lastProfile, String password);

    /**
     * Default for readers without this capability; the other non-abstract operations that return
     * RfidResults answer the same way until a subclass overrides them.
     */
    public RfidResults access(RfidProfile lastProfile, String password) {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    /**
     * Set Gen2 blocks as read only permanently
     *
     * @param lastProfile   -current profile
     * @param uid           -unique identifier
     * @param memoryBanks   -memory banks ids
     * @param clearOrSet    flags to determine if should be locked/unlocked
     * @param blockPointers -starting offsets (block is 2 bytes)
     * @param numberOfBlock -number of blocks per operations
     * @param lockMasks     -bit masks to lock (16 bits hex value)
     * @return RfidResults obj
     */
    public RfidResults blockPermaLock(RfidProfile lastProfile, String uid, MemoryBank[] memoryBanks, boolean[] clearOrSet, int[] blockPointers, int[] numberOfBlock, String[] lockMasks) {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    /**
     * Starts a locate procedure
     *
     * @return RfidResults obj
     */
    public RfidResults startLocate(String tagID, RfidProfile lastProfile, boolean withTone) {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    /**
     * Stops a locate procedure
     *
     * @return RfidResults obj
     */
    public RfidResults stopLocate() {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    /**
     * The flag is only stored here; enableAcquisition, disableAcquisition and isAcquisitionEnabled
     * are its only readers and writers in this class.
     */
    public void enableAcquisition() {
        isAcquisitionEnable = true;
    }

    public void disableAcquisition() {
        isAcquisitionEnable = false;
    }

    public boolean isAcquisitionEnabled() {
        return isAcquisitionEnable;
    }

    public AbstractRfidReader.State getState() {
        return state;
    }

    public void setState(AbstractRfidReader.State state) {
        this.state = state;
    }

    /**
     * initialize and release are empty hooks here; subclasses override them when they need setup
     * or teardown.
     */
    public void initialize() {

    }

    public void release() {

    }

    public RfidResults setRegulatoryRegionAndChannels(String region, String[] allowedRegulatoryChannels) {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    public RfidResults blockErase(RfidProfile lastProfile, String oldUid, MemoryBank[] memoryBanks, int[] blockPtr, int[] blockCounts) {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    public boolean isAtid() {
        return false;
    }

}
