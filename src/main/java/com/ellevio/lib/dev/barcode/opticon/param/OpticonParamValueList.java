/*
 * Collects parameter name and value pairs in insertion order and turns them into one byte stream.
 * For each entry, toBytes writes a prefix byte when the command is three or four bytes long, then
 * the command bytes, then the value bytes if any.
 */
package com.ellevio.lib.dev.barcode.opticon.param;

import com.ellevio.lib.diagnostics.ATLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class OpticonParamValueList {
    private static final String TAG = "OpticonParamValueList";
    private ArrayList<OpticonParamValue> list = new ArrayList<OpticonParamValue>();

    /**
     * Prefix bytes written before three-byte and four-byte commands; other lengths get none.
     */
    private byte CommandIDfor3DigitsCommand = (byte) 0x5B;
    private byte CommandIDfor4DigitsCommand = (byte) 0x5D;

    public OpticonParamValueList() {
    }

    public OpticonParamValueList(OpticonParamValue sv) {
        add(sv);
    }

    public OpticonParamValueList(OpticonParamValue[] sv) {
        add(sv);
    }

    public void add(OpticonParamValue sv) {
        list.add(sv);
    }

    public void add(OpticonParamValue sv[]) {
        for (OpticonParamValue v : sv) {
            list.add(v);
        }
    }

    public void add(OpticonParamName sp, Object value) {
        list.add(new OpticonParamValue(sp, value));
    }

    public OpticonParamValue getAt(OpticonParamName sp) {
        for (OpticonParamValue v : list) {
            // Returns the first entry with this name in insertion order; later duplicates are
            // never found here.
            if (v.getName().equals(sp)) {
                return v;
            }
        }

        return null;
    }

    public int getCount() {
        return list.size();
    }

    public OpticonParamValue get(int index) {
        return list.get(index);
    }

    /**
     * Throws NullPointerException when no entry has that name, because getAt returns null.
     */
    public Object getValueAt(OpticonParamName sp) {
        return getAt(sp).getValue();
    }

    public Object getValue(int index) {
        return list.get(index).getValue();
    }

    public byte[] toBytes() {
        ByteArrayOutputStream working = new ByteArrayOutputStream();

        for (OpticonParamValue v : list) {
            OpticonParamName sp = v.getName();

            byte[] commandBytes = sp.toBytes();
            // Values must be byte arrays or null; any other object added through add(name, value)
            // makes this cast throw ClassCastException, which ends the whole call.
            byte[] bytes = (byte[]) v.getValue();

            try {
                // Example: UPC_Disable (X4B) with a null value yields 0x5B then its three bytes,
                // while UPC_Single (J1) gets no prefix because its length matches no case.
                switch (commandBytes.length) {
                    // Command ID for 3 digits command
                    case 3:
                        working.write(CommandIDfor3DigitsCommand);
                        break;
                    // Command ID for 4 digits command
                    case 4:
                        working.write(CommandIDfor4DigitsCommand);
                        break;
                }
                working.write(commandBytes);

                if (bytes != null) {
                    working.write(bytes);
                }
            } catch (IOException e) {
                // A failed entry is logged and skipped; later entries are still written.
                ATLog.e(TAG, e, "ERROR. Failed to write %s parameter name", sp.toString());
            }
        }

        try {
            working.flush();
        } catch (IOException e) {
            ATLog.e(TAG, e, "ERROR. Failed to flush parameter values");
            return null;
        }

        return working.toByteArray();
    }

}
