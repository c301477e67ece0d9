/*
 * Builds a list of scanner parameter settings from a ScannerProfile, for engines driven through
 * SSI parameters. makeConfig creates an empty SSIParamValueList and passes it through two steps.
 * enableSymbologies writes an on/off flag for every symbology parameter it knows.
 * processAdvancedConfiguration then walks the profile's enabled symbologies and appends options
 * for each one, such as preambles, supplementals, conversions and check-digit handling. The UPC
 * and EAN cases share the helpers setPreamble and setSupplementals, and the only shared state is
 * the static table that maps UPC symbologies to their preamble parameter.
 */
package com.evdazo.scanner;

import android.util.Log;

import com.ellevio.lib.dev.barcode.motorola.param.SSIParamName;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamValueList;
import com.ellevio.lib.dev.barcode.motorola.type.DecodeUpcEanSupplementals;
import com.ellevio.lib.dev.barcode.motorola.type.I2of5CheckDigitVerification;
import com.ellevio.lib.dev.barcode.motorola.type.MsiCheckDigitAlgorithm;
import com.ellevio.lib.dev.barcode.motorola.type.MsiCheckDigits;
import com.ellevio.lib.dev.barcode.motorola.type.Preamble;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.android.common.util.scanner.ScannerSymbologyConfig;
import com.evdazo.android.common.util.scanner.config.CheckDigit;
import com.evdazo.android.common.util.scanner.config.UPCPreamble;
import com.evdazo.android.common.util.scanner.config.UpcEanSupplemental;

import java.util.HashMap;
import java.util.Map;

public class SsiConfigurer {

    /**
     * Maps each UPC symbology that takes a preamble to the parameter that carries it. UPC_A,
     * UPC_E0 and UPC_E1 are the only keys, matching the only cases in processAdvancedConfiguration
     * that call setPreamble. The static block fills it once, and it is only read after that.
     */
    private final static Map<ScannerSymbology, SSIParamName> symbologyToSSIPreamble = new HashMap<>();

    static {
        symbologyToSSIPreamble.put(ScannerSymbology.UPC_A, SSIParamName.UPC_A_Preamble);
        symbologyToSSIPreamble.put(ScannerSymbology.UPC_E0, SSIParamName.UPC_E_Preamble);
        // UPC_E0 uses the plain UPC_E preamble parameter, while UPC_E1 has a parameter of its own.
        symbologyToSSIPreamble.put(ScannerSymbology.UPC_E1, SSIParamName.UPC_E1_Preamble);
    }

    /**
     * Enable flags are appended before the advanced options. For a profile that enables only
     * Code39, the list holds every enable flag first, then the Code39 full-ASCII and check-digit
     * entries. An empty enabled set yields only the enable flags, all of them false.
     */
    public static SSIParamValueList makeConfig(ScannerProfile profile) {
        SSIParamValueList ssiParamValueList = new SSIParamValueList();
        enableSymbologies(profile, ssiParamValueList);
        processAdvancedConfiguration(profile, ssiParamValueList);
        return ssiParamValueList;
    }

    /**
     * Writes one boolean per parameter, true when the profile's enabled set contains the matching
     * symbology. A disabled symbology therefore gets an explicit false entry rather than no entry
     * at all.
     */
    private static void enableSymbologies(ScannerProfile profile, SSIParamValueList ssiParamValueList) {
        ssiParamValueList.add(SSIParamName.Australia_Post, profile.getEnabledSymbologies().contains(ScannerSymbology.AustalianPostal));
        ssiParamValueList.add(SSIParamName.Aztec, profile.getEnabledSymbologies().contains(ScannerSymbology.Aztec));
        // Standard2Of5 drives two parameters, this Ch2of5 one and D2of5 below, so both switch on
        // or off together.
        ssiParamValueList.add(SSIParamName.Ch2of5, profile.getEnabledSymbologies().contains(ScannerSymbology.Standard2Of5));
        ssiParamValueList.add(SSIParamName.Codabar, profile.getEnabledSymbologies().contains(ScannerSymbology.Codabar));
        ssiParamValueList.add(SSIParamName.Code11, profile.getEnabledSymbologies().contains(ScannerSymbology.Code11));
        ssiParamValueList.add(SSIParamName.Code128, profile.getEnabledSymbologies().contains(ScannerSymbology.Code128));
        ssiParamValueList.add(SSIParamName.Code39, profile.getEnabledSymbologies().contains(ScannerSymbology.Code39));
        ssiParamValueList.add(SSIParamName.Code93, profile.getEnabledSymbologies().contains(ScannerSymbology.Code93));
        ssiParamValueList.add(SSIParamName.Composite_CC_AB, profile.getEnabledSymbologies().contains(ScannerSymbology.CompositeAB));
        ssiParamValueList.add(SSIParamName.Composite_CC_C, profile.getEnabledSymbologies().contains(ScannerSymbology.CompositeC));
        ssiParamValueList.add(SSIParamName.Composite_TLC_39, profile.getEnabledSymbologies().contains(ScannerSymbology.TCIFLinkedCode39));
        ssiParamValueList.add(SSIParamName.D2of5, profile.getEnabledSymbologies().contains(ScannerSymbology.Standard2Of5));
        ssiParamValueList.add(SSIParamName.Data_Matrix, profile.getEnabledSymbologies().contains(ScannerSymbology.Datamatrix));
        ssiParamValueList.add(SSIParamName.EAN_13, profile.getEnabledSymbologies().contains(ScannerSymbology.EAN_13));
        ssiParamValueList.add(SSIParamName.EAN_8, profile.getEnabledSymbologies().contains(ScannerSymbology.EAN_8));
        ssiParamValueList.add(SSIParamName.UCC_EAN_128, profile.getEnabledSymbologies().contains(ScannerSymbology.UCC_EAN128));
        // HanXin, Korea_3of5 and US_Planet are written as false whatever the profile holds.
        ssiParamValueList.add(SSIParamName.HanXin, false); //TODO: support HANXIN
        ssiParamValueList.add(SSIParamName.I2of5, profile.getEnabledSymbologies().contains(ScannerSymbology.Interleaved2Of5));
        ssiParamValueList.add(SSIParamName.Japan_Postal, profile.getEnabledSymbologies().contains(ScannerSymbology.JapanPostal));
        ssiParamValueList.add(SSIParamName.Korea_3of5, false); //TODO: support korea 3of5
        ssiParamValueList.add(SSIParamName.Matrix2of5, profile.getEnabledSymbologies().contains(ScannerSymbology.Matrix2Of5));
        ssiParamValueList.add(SSIParamName.Maxicode, profile.getEnabledSymbologies().contains(ScannerSymbology.Maxicode));
        ssiParamValueList.add(SSIParamName.MicroPDF417, profile.getEnabledSymbologies().contains(ScannerSymbology.Micro_PDF));
        ssiParamValueList.add(SSIParamName.MicroQR, profile.getEnabledSymbologies().contains(ScannerSymbology.MicroQRCode));
        ssiParamValueList.add(SSIParamName.MSI, profile.getEnabledSymbologies().contains(ScannerSymbology.MSI));
        ssiParamValueList.add(SSIParamName.Netherlands_KIX_Code, profile.getEnabledSymbologies().contains(ScannerSymbology.DutchPostal));
        ssiParamValueList.add(SSIParamName.PDF417, profile.getEnabledSymbologies().contains(ScannerSymbology.PDF417));
        ssiParamValueList.add(SSIParamName.QRCode, profile.getEnabledSymbologies().contains(ScannerSymbology.QRCode));
        ssiParamValueList.add(SSIParamName.RSS_14, profile.getEnabledSymbologies().contains(ScannerSymbology.RSS14));
        ssiParamValueList.add(SSIParamName.RSS_Expanded, profile.getEnabledSymbologies().contains(ScannerSymbology.RSSExpanded));
        ssiParamValueList.add(SSIParamName.RSS_Limited, profile.getEnabledSymbologies().contains(ScannerSymbology.RSSLimited));
        ssiParamValueList.add(SSIParamName.Trioptic_Code39, profile.getEnabledSymbologies().contains(ScannerSymbology.Trioptic39));
        ssiParamValueList.add(SSIParamName.UK_Postal, profile.getEnabledSymbologies().contains(ScannerSymbology.BritishPostal));
        ssiParamValueList.add(SSIParamName.UPC_A, profile.getEnabledSymbologies().contains(ScannerSymbology.UPC_A));
        // ScannerSymbology.UPC_E0 feeds the UPC_E parameter.
        ssiParamValueList.add(SSIParamName.UPC_E, profile.getEnabledSymbologies().contains(ScannerSymbology.UPC_E0));
        ssiParamValueList.add(SSIParamName.UPC_E1, profile.getEnabledSymbologies().contains(ScannerSymbology.UPC_E1));
        ssiParamValueList.add(SSIParamName.US_Postnet, profile.getEnabledSymbologies().contains(ScannerSymbology.Postnet));
        ssiParamValueList.add(SSIParamName.US_Planet, false); //TODO: support post planet ssi
    }

    /**
     * Reduces the profile's supplemental choice to two settings: NOT_USED gives Ignore, and every
     * other UpcEanSupplemental value gives Decode. It runs once per enabled UPC or EAN symbology,
     * each time with that symbology's own config. A profile enabling both UPC_A and EAN_13
     * therefore appends this parameter twice, possibly with different values.
     */
    private static void setSupplementals(ScannerSymbologyConfig config, SSIParamValueList ssiParamValueList) {
        if (config.getUpcEan_supplemental() == UpcEanSupplemental.NOT_USED) {
            Log.d("SSI_UPC_EAN", "disable supplementals");
            ssiParamValueList.add(SSIParamName.Decode_UPC_EAN_Supplementals, DecodeUpcEanSupplementals.Ignore);
        } else {
            Log.d("SSI_UPC_EAN", "enable supplementals");
            ssiParamValueList.add(SSIParamName.Decode_UPC_EAN_Supplementals, DecodeUpcEanSupplementals.Decode);
        }
    }

    /**
     * Looks up the target parameter in symbologyToSSIPreamble, so the symbology must be UPC_A,
     * UPC_E0 or UPC_E1. The value comes from the config's UPCPreamble. A UPCPreamble value not
     * listed in the switch adds nothing, because there is no default case.
     */
    private static void setPreamble(ScannerSymbology symbology, ScannerSymbologyConfig config, SSIParamValueList ssiParamValueList) {
        Log.d("SSI_UPC", "set upc preamble decoding");
        UPCPreamble longUpcPreamble = config.getUpc_Preamble();
        SSIParamName paramName = symbologyToSSIPreamble.get(symbology);

        switch (longUpcPreamble) {
            case NO_PREAMBLE:
                ssiParamValueList.add(paramName, Preamble.NoPreamble);
                break;
            // This combined option maps to the preamble made of system character plus country
            // code.
            case ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR:
                ssiParamValueList.add(paramName, Preamble.SystemCharacterCountryCode);
                break;
            case ADD_SYSTEM_CHAR:
                ssiParamValueList.add(paramName, Preamble.SystemCharacter);
                break;
        }
    }

    /**
     * Loops over the same enabled set that enableSymbologies checked and fetches each symbology's
     * config, so disabled symbologies get no advanced entries. A ScannerSymbology value with no
     * case label adds nothing.
     */
    private static void processAdvancedConfiguration(ScannerProfile profile, SSIParamValueList ssiParamValueList) {
        for (final ScannerSymbology symbology : profile.getEnabledSymbologies()) {
            final ScannerSymbologyConfig config = profile.getSymbologyConfig(symbology);

            switch (symbology) {
                //no advanced configuration
                case AustalianPostal:
                case Aztec:
                case Standard2Of5:
                case Codabar:
                case Code11:
                case Code128:
                case Code93:
                case CompositeAB:
                case CompositeC:
                case TCIFLinkedCode39:
                case Datamatrix:
                case UCC_EAN128:
                case JapanPostal:
                case Matrix2Of5:
                case Maxicode:
                case Micro_PDF:
                case MicroQRCode:
                case DutchPostal:
                case PDF417:
                case QRCode:
                case RSS14:
                case RSSExpanded:
                case RSSLimited:
                case Trioptic39:
                case BritishPostal:
                case Postnet:
                    //nothing to do...
                    break;

                //several advanced config
                case UPC_A:
                    // UPC_A gets only a preamble and the supplemental setting. The two UPC-E cases
                    // below also add a conversion flag.
                    setPreamble(symbology, config, ssiParamValueList);
                    setSupplementals(config, ssiParamValueList);
                    break;
                case UPC_E0:
                    setPreamble(symbology, config, ssiParamValueList);
                    setSupplementals(config, ssiParamValueList);
                    //set convert to upc-a
                    ssiParamValueList.add(SSIParamName.Convert_UPC_E_To_A, config.getConvertToUpcA());
                    break;
                case UPC_E1:
                    setPreamble(symbology, config, ssiParamValueList);
                    setSupplementals(config, ssiParamValueList);
                    // UPC_E1 has its own conversion parameter, fed from the same getConvertToUpcA
                    // value that UPC_E0 uses.
                    ssiParamValueList.add(SSIParamName.Convert_UPC_E1_To_A, config.getConvertToUpcA());
                    break;
                case EAN_8:
                    setSupplementals(config, ssiParamValueList);
                    // EAN_8 takes both the supplemental setting and the flag for conversion to
                    // EAN-13 from its config.
                    ssiParamValueList.add(SSIParamName.Convert_EAN_8_To_EAN_13_Type, config.getConvertToEAN13());
                    break;
                //supplementals
                case EAN_13:
                    setSupplementals(config, ssiParamValueList);
                    break;

                case Interleaved2Of5:
                    // Check-digit verification for Interleaved 2 of 5 is always set to Disable
                    // here, and this symbology's config is not read.
                    ssiParamValueList.add(SSIParamName.I2of5_CheckDigitVerification, I2of5CheckDigitVerification.Disable);
                    break;
                case Code39:
                    //set code 39 full ascii
                    ssiParamValueList.add(SSIParamName.Code39_Full_ASCII_Conversion, config.getCode39_fullAsciiConversion());

                    //set code 39 check digit verification
                    CheckDigit checkDigit = config.getCheckDigit();
                    // One CheckDigit value becomes two flags: whether the Code 39 check digit is
                    // verified, and whether it is transmitted. CheckDigit.isEnabled and
                    // CheckDigit.isTransmitted supply them.
                    ssiParamValueList.add(SSIParamName.Code39_CheckDigitVerification, CheckDigit.isEnabled(checkDigit));
                    ssiParamValueList.add(SSIParamName.Transmit_Code39_CheckDigit, CheckDigit.isTransmitted(checkDigit));
                    break;
                case MSI:
                    // Each scheme sets both a digit count and an algorithm: MOD_10 gives one digit
                    // with Mod10Mod10, DOUBLE_MOD10 gives two digits with Mod10Mod10, and
                    // MOD11_THEN_MOD10 gives two digits with Mod10Mod11. Any other value adds
                    // neither entry, though the transmit flag below is still added.
                    switch (config.getMsi_checkDigitNumber()) {
                        case MOD_10:
                            ssiParamValueList.add(SSIParamName.MSI_CheckDigit, MsiCheckDigits.OneCheckDigit);
                            ssiParamValueList.add(SSIParamName.MSI_CheckDigitAlgorithm, MsiCheckDigitAlgorithm.Mod10Mod10);
                            break;
                        case DOUBLE_MOD10:
                            ssiParamValueList.add(SSIParamName.MSI_CheckDigit, MsiCheckDigits.TwoCheckDigit);
                            ssiParamValueList.add(SSIParamName.MSI_CheckDigitAlgorithm, MsiCheckDigitAlgorithm.Mod10Mod10);
                            break;
                        case MOD11_THEN_MOD10:
                            ssiParamValueList.add(SSIParamName.MSI_CheckDigit, MsiCheckDigits.TwoCheckDigit);
                            ssiParamValueList.add(SSIParamName.MSI_CheckDigitAlgorithm, MsiCheckDigitAlgorithm.Mod10Mod11);
                            break;
                    }
                    // Added for every enabled MSI symbology whichever branch ran above, taken from
                    // the config's check-digit report flag.
                    ssiParamValueList.add(SSIParamName.Transmit_MSI_CheckDigit, config.getCheckDigitReport());
                    break;
            }
        }
    }
}
