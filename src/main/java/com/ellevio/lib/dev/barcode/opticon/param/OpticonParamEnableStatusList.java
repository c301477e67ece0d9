/*
 * Keeps an ordered list of per-symbology enable flags, each pairing an OpticonBarcodeType with a
 * boolean, and converts it into the scanner parameter values that apply those flags. Callers fill
 * the list through the constructors or the add overloads, read or change single flags by type with
 * linear searches, then call getOpticonParamValueList to build the values in list order. The one
 * piece of state is the internal ArrayList, which every method shares. Lookups stop at the first
 * entry whose type matches, so a later entry with the same type is never read or updated.
 * Conversion works on an empty list too and still returns one item.
 */
package com.ellevio.lib.dev.barcode.opticon.param;

import com.ellevio.lib.dev.barcode.opticon.type.OpticonBarcodeType;
import com.ellevio.lib.diagnostics.ATLog;

import java.util.ArrayList;

public class OpticonParamEnableStatusList {
    /**
     * Log tag used by the per-entry debug line in getOpticonParamValueList.
     */
    private static final String TAG = "OpticonParamCurrentValueList";

    /**
     * Insertion order is kept and later drives the order of the generated parameter values;
     * duplicate types are allowed here.
     */
    private ArrayList<OpticonParamEnableStatus> list;

    /**
     * Starts empty; the other constructors chain here first so the list exists before anything is
     * added.
     */
    public OpticonParamEnableStatusList() {
        list = new ArrayList<OpticonParamEnableStatus>();
    }

    /**
     * Convenience form for a list that starts with exactly one entry.
     */
    public OpticonParamEnableStatusList(OpticonParamEnableStatus paramEnableStatus) {
        this();
        add(paramEnableStatus);
    }

    /**
     * Copies the array's elements into the list in array order; a null array makes the for-each in
     * add throw a NullPointerException.
     */
    public OpticonParamEnableStatusList(OpticonParamEnableStatus[] source) {
        this();
        add(source);
    }

    public void add(OpticonParamEnableStatus data) {
        list.add(data);
    }

    /**
     * Appends each element in order. Elements are not checked, and any entry later reached by a
     * lookup must be non-null because getName is called on it.
     */
    public void add(OpticonParamEnableStatus[] source) {
        for (OpticonParamEnableStatus data : source) {
            list.add(data);
        }
    }

    /**
     * Wraps the pair in a new OpticonParamEnableStatus, so the caller does not need to build one.
     */
    public void add(OpticonBarcodeType type, boolean enable) {
        list.add(new OpticonParamEnableStatus(type, enable));
    }

    public int getCount() {
        return list.size();
    }

    /**
     * Returns the flag of the first entry with this type. Returns false both when that entry is
     * disabled and when no entry has the type, so the result cannot tell those two cases apart.
     */
    public boolean getEnableStatus(OpticonBarcodeType type) {
        boolean result = false;
        for (OpticonParamEnableStatus data : list) {
            // Reference comparison is enough because OpticonBarcodeType is an enum, as the switch
            // in getOpticonParamValueList shows.
            if (data.getName() == type) {
                result = data.getValue();
                break;
            }
        }
        return result;
    }

    /**
     * Valid indexes run from 0 to getCount() - 1; ArrayList.get throws IndexOutOfBoundsException
     * for any other value.
     */
    public OpticonBarcodeType getOpticonBarcodeType(int index) {
        return list.get(index).getName();
    }

    /**
     * Updates the first entry with this type in place and reports whether one was found. No entry
     * is added when the type is missing, so the call returns false and the list is unchanged.
     */
    public boolean setEnableStatus(OpticonBarcodeType type, boolean enable) {
        boolean result = false;

        // Used only as a found marker: it stays -1 when nothing matches and becomes 0 on a match,
        // whatever the entry's real position.
        int index = -1;

        for (OpticonParamEnableStatus data : list) {
            if (data.getName() == type) {
                data.setValue(enable);
                index = 0;
                break;
            }
        }
        result = index >= 0 ? true : false;

        return result;
    }

    /**
     * Builds one parameter value per entry, in list order, then adds a final save command. For
     * example, [EAN13 enabled, Code39 disabled] gives EAN13_Multiple, Code39_Disable,
     * SaveSettingsInStartUpSettingArea. An empty list gives only the save command.
     */
    public OpticonParamValueList getOpticonParamValueList() {
        OpticonParamValueList result = new OpticonParamValueList();

        OpticonBarcodeType prevType = OpticonBarcodeType.Unknown;

        for (OpticonParamEnableStatus item : list) {
            OpticonBarcodeType type = item.getName();
            boolean value = item.getValue();

            // Logs every entry, including types the switch below ignores, so the log can show
            // entries that produced no value.
            ATLog.d(TAG, "Type: %s, Enabled: %s", type, value);

            // Each handled type maps to a pair of names: the _Multiple name when the flag is true
            // and the _Disable name when it is false.
            switch (type) {
                case SCode: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.SCode_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.SCode_Disable));
                    }
                    break;
                }
                case MSI_Plessey: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.MSI_Plessey_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.MSI_Plessey_Disable));
                    }
                    break;
                }
                case EAN8: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.EAN8_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.EAN8_Disable));
                    }
                    break;
                }
                case EAN13: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.EAN13_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.EAN13_Disable));
                    }
                    break;
                }
                // Here and in several cases below, the parameter name is not built from the type
                // name. UPCA maps to UPC_*, DataMatrix to DataMatrix_ECC200_*, MicroQRCode to
                // MicroQR_*, and ChinesePost to ChinesePostMatrix2of5_*.
                case UPCA: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.UPC_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.UPC_Disable));
                    }
                    break;
                }
                case Code11: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.Code11_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.Code11_Disable));
                    }
                    break;
                }
                case Codabar: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.Codabar_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.Codabar_Disable));
                    }
                    break;
                }
                case Code39: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.Code39_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.Code39_Disable));
                    }
                    break;
                }
                case Code93: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.Code93_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.Code93_Disable));
                    }
                    break;
                }
                case Code128: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.Code128_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.Code128_Disable));
                    }
                    break;
                }
                case Interleaved2of5: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.Interleaved2of5_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.Interleaved2of5_Disable));
                    }
                    break;
                }
                case Industrial2of5: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.Industrial2of5_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.Industrial2of5_Disable));
                    }
                    break;
                }
                case Matrix2of5: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.Matrix2of5_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.Matrix2of5_Disable));
                    }
                    break;
                }
                case UK_Plessey: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.UK_Plessey_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.UK_Plessey_Disable));
                    }
                    break;
                }
                case Telepen: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.Telepen_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.Telepen_Disable));
                    }
                    break;
                }
                case IATA: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.IATA_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.IATA_Disable));
                    }
                    break;
                }
                case KoreanPostalAuthority: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.KoreanPostalAuthority_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.KoreanPostalAuthority_Disable));
                    }
                    break;
                }
                case QRCode: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.QRCode_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.QRCode_Disable));
                    }
                    break;
                }
                case DataMatrix: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.DataMatrix_ECC200_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.DataMatrix_ECC200_Disable));
                    }
                    break;
                }
                case Aztec: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.AztecCode_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.AztecCode_Disable));
                    }
                    break;
                }
                case AztecRunes: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.AztecRunes_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.AztecRunes_Disable));
                    }
                    break;
                }
                case MaxiCode: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.MaxiCode_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.MaxiCode_Disable));
                    }
                    break;
                }
                case PDF417: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.PDF417_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.PDF417_Disable));
                    }
                    break;
                }
                case MicroPDF417: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.MicroPDF417_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.MicroPDF417_Disable));
                    }
                    break;
                }
                case ChineseSensibleCode: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.ChineseSensibleCode_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.ChineseSensibleCode_Disable));
                    }
                    break;
                }
                case MicroQRCode: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.MicroQR_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.MicroQR_Disable));
                    }
                    break;
                }
                case ChinesePost: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.ChinesePostMatrix2of5_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.ChinesePostMatrix2of5_Disable));
                    }
                    break;
                }
                case CodablockF: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.CodablockF_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.CodablockF_Disable));
                    }
                    break;
                }
                case IntelligentMailBarCode: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.IntelligentMailBarcode_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.IntelligentMailBarcode_Disable));
                    }
                    break;
                }
                case POSTNET: {
                    if (value) {
                        result.add(new OpticonParamValue(OpticonParamName.POSTNET_Multiple));
                    } else {
                        result.add(new OpticonParamValue(OpticonParamName.POSTNET_Disable));
                    }
                    break;
                }
                // Any type without a case, such as Unknown, adds nothing, so the result can hold
                // fewer values than the list has entries.
                default: {
                    break;
                }
            }
        }

        // Added after the loop on every call, so the result always ends with this one value, even
        // when the loop adds nothing.
        result.add(new OpticonParamValue(OpticonParamName.SaveSettingsInStartUpSettingArea));

        return result;
    }
}
