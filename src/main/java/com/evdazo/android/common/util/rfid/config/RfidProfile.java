/*
 * Holds the RFID reader settings for one profile, filled one property at a time through
 * setProperty from an MCL document whose values start at field 5. Each recognized property code
 * overwrites its own fields. READ instead adds operation definitions to sequenceOperations, which
 * grows across calls. Fields keep their defaults until a property sets them, and the getters
 * expose the current values.
 */
package com.evdazo.android.common.util.rfid.config;

import android.util.Log;

import com.evdazo.android.common.util.SmartCollection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RfidProfile {
    private String accessPassword = "";
    private boolean feedback = false;
    private int readPowerTransmit = 100;
    private int writePowerTransmit = 100;
    private int receiveSensitivity = 100;
    /**
     * The RSSI bounds default to -40..-10 and change only when RSSI_RANGE supplies at least two
     * values.
     */
    private int rssi_min = -40;
    private int rssi_max = -10;
    private RfidFilter rfidFilter;
    private StopControl stopControl = StopControl.TRIGGER;
    private int readCount = 1;
    /**
     * setProperty treats a timeout of 0 as no timeout when it chooses the stop mode.
     */
    private long inventoryTimeout = 0;

    /**
     * Operation definitions keyed by property; the shown code fills only the READ entry. The
     * HashSet drops repeated bank/offset/count definitions.
     */
    private Map<RfidProfileProperty, Set<OperationDefinition>> sequenceOperations = new HashMap<>();

    /**
     * True only if at least one definition has been added for that property.
     */
    public boolean haveSequenceOperations(RfidProfileProperty operation) {
        Set<RfidProfile.OperationDefinition> operations = sequenceOperations.get(operation);
        return operations != null && operations.size() > 0;
    }

    /**
     * Codes that getForMclCode does not recognize are logged and ignored, leaving the profile
     * unchanged.
     */
    public void setProperty(String propertyCode, SmartCollection mclDocument) {
        RfidProfileProperty rfidProfileProperty = RfidProfileProperty.getForMclCode(propertyCode);

        if (rfidProfileProperty == null) {
            Log.e("MclDroidJava", "Rfid profile preoperty name not recognized: " + propertyCode);
            return;
        }

        switch (rfidProfileProperty) {
            case READ:
                addInventoryOperations(RfidProfileProperty.READ, mclDocument);
                break;

            case ACCESS_PWD:
                accessPassword = mclDocument.getString(5);
                break;

            case STOP_CONTROL:
                String[] stopControl = mclDocument.safeGetString(5, "").split(";");
                // An empty value or "Y" in the first field selects trigger control. Anything else
                // is parsed as "flag;timeout;count". For example, "N;5000;0" gives TIMEOUT,
                // "N;0;3" gives READCOUNT and "N;5000;3" gives READCOUNT_OR_TIMEOUT.
                if (stopControl.length == 0 || stopControl[0].isEmpty() || stopControl[0].equals("Y")) {
                    this.stopControl = StopControl.TRIGGER;
                } else {
                    if (stopControl.length > 1) {
                        try {
                            inventoryTimeout = Long.valueOf(stopControl[1]);
                        } catch (NumberFormatException nfe) {
                            inventoryTimeout = 0;
                        }
                        // A missing or unparsable timeout counts as 0, which selects READCOUNT.
                        if (inventoryTimeout == 0) {
                            this.stopControl = StopControl.READCOUNT;
                        }
                    }
                    if (stopControl.length > 2) {
                        try {
                            readCount = Integer.valueOf(stopControl[2]);
                        } catch (NumberFormatException nfe) {
                            readCount = 0;
                        }
                        // An unparsable count is likewise treated as 0.
                        if (readCount == 0) {
                            this.stopControl = StopControl.TIMEOUT;
                        }
                    }

                    // If neither number was zero the mode is still TRIGGER here, so both limits
                    // apply together.
                    if (this.stopControl == StopControl.TRIGGER) {
                        this.stopControl = StopControl.READCOUNT_OR_TIMEOUT;
                    }
                }
                break;

            case FEEDBACK:
                feedback = mclDocument.getBoolean(5);
                break;

            case READ_POWER_TRANSMIT:
                readPowerTransmit = mclDocument.getInt(5);
                break;

            case WRITE_POWER_TRANSMIT:
                writePowerTransmit = mclDocument.getInt(5);
                break;

            case RECEIVE_SENSITIVITY:
                receiveSensitivity = mclDocument.getInt(5);
                break;

            case RSSI_RANGE:
                String[] rssi = mclDocument.safeGetString(5, "").split(";");
                // Expects "min;max", such as "-60;-20". Fewer than two parts keeps the previous
                // range, and non-numeric parts throw NumberFormatException.
                if (rssi.length > 1) {
                    rssi_min = Integer.valueOf(rssi[0]);
                    rssi_max = Integer.valueOf(rssi[1]);
                }
                break;

            case FILTER:
                // An empty value yields a null filter, which clears any filter set earlier.
                rfidFilter = RfidFilter.create(mclDocument.safeGetString(5, ""));
                break;

            default:
                break;
        }
    }

    public StopControl getStopControl() {
        return stopControl;
    }

    public int getReadCount() {
        return readCount;
    }

    public long getInventoryTimeout() {
        return inventoryTimeout;
    }

    /**
     * Reads each field from index 5 onward until safeGetString returns null. Each field has the
     * form "bank;offset;count", so "bank;2;6" gives offset 2 and count 6. Fewer than three parts
     * throws ArrayIndexOutOfBoundsException.
     */
    private void addInventoryOperations(RfidProfileProperty operation, SmartCollection mclDocument) {
        switch (operation) {
            case READ: {
                String data;
                int index = 5;
                while ((data = mclDocument.safeGetString(index, null)) != null) {
                    String[] datapoint = data.split(";");
                    Set<OperationDefinition> operationDefinitions = sequenceOperations.get(RfidProfileProperty.READ);
                    if (operationDefinitions == null) {
                        operationDefinitions = new HashSet<>();
                        sequenceOperations.put(RfidProfileProperty.READ, operationDefinitions);
                    }
                    operationDefinitions.add(new OperationDefinition(RfidProfileProperty.READ, datapoint[0], Integer.valueOf(datapoint[1]), Integer.valueOf(datapoint[2])));
                    index++;
                }
                break;
            }

            case WRITE:
                break;

            default:
                Log.e("MclDroidJava", "Can't handle operation " + operation + " during inventory");
                break;
        }
    }

    public String getAccessPassword() {
        return accessPassword;
    }

    public boolean isFeedback() {
        return feedback;
    }

    public int getReadPowerTransmit() {
        return readPowerTransmit;
    }

    public int getWritePowerTransmit() {
        return writePowerTransmit;
    }

    public int getReceiveSensitivity() {
        return receiveSensitivity;
    }

    public int getRssi_min() {
        return rssi_min;
    }

    public int getRssi_max() {
        return rssi_max;
    }

    public RfidFilter getRfidFilter() {
        return rfidFilter;
    }

    public Map<RfidProfileProperty, Set<OperationDefinition>> getSequenceOperations() {
        return sequenceOperations;
    }

    public enum StopControl {
        TRIGGER, READCOUNT, TIMEOUT, READCOUNT_OR_TIMEOUT
    }

    /**
     * An inner, non-static class, so each instance belongs to an enclosing profile. equals and
     * hashCode use all four fields so the HashSet can drop duplicates, and bank must be non-null
     * for both. Changing a field through a setter while the object is in the set changes its hash
     * and breaks lookups.
     */
    public class OperationDefinition {
        RfidProfileProperty operation;
        String bank;
        int offset;
        int count;

        public OperationDefinition(RfidProfileProperty operation, String bank, int offset, int count) {
            this.operation = operation;
            this.bank = bank;
            this.offset = offset;
            this.count = count;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OperationDefinition that = (OperationDefinition) o;

            if (offset != that.offset) return false;
            if (count != that.count) return false;
            if (operation != that.operation) return false;
            return bank.equals(that.bank);

        }

        @Override
        public int hashCode() {
            int result = operation.hashCode();
            result = 31 * result + bank.hashCode();
            result = 31 * result + offset;
            result = 31 * result + count;
            return result;
        }

        public RfidProfileProperty getOperation() {
            return operation;
        }

        public void setOperation(RfidProfileProperty operation) {
            this.operation = operation;
        }

        public String getBank() {
            return bank;
        }

        public void setBank(String bank) {
            this.bank = bank;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
