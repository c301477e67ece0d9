package com.evdazo.scanner;

import com.ellevio.lib.dev.barcode.opticon.param.OpticonParamEnableStatusList;
import com.ellevio.lib.dev.barcode.opticon.param.OpticonParamValueList;
import com.ellevio.lib.dev.barcode.opticon.type.OpticonBarcodeType;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerSymbology;

/**
 * Converts a profile into an Opticon parameter list for the MDI3x00 engine. Only the symbologies
 * listed are written, and any others keep whatever the engine already has.
 */
public class OpticonConfigurer
{
    /** Produces an OpticonParamValueList that includes the specified symbologies from the provided profile
     * 
     * @param profile the scanner profile to utilize when building the list
     * @return a suitably configured OpticonParamValueList
     */
    public static OpticonParamValueList makeConfig(ScannerProfile profile) {
        /* Start with an empty parameter list */
        OpticonParamEnableStatusList config = new OpticonParamEnableStatusList();
        
        /* Process each symbology */
        enableSymbologies(profile, config);
        
        /* Add in any advanced settings */
        processAdvancedConfiguration(profile, config);
        
        /* And return the resulting list */
        return config.getOpticonParamValueList();
    }

    /** Assemble the symbologies enabled set per the provided profile for the Opticon MDI3x00 scanner
     * 
     * @param profile the profile to utilize
     * @param config  the list to modify
     */
    private static void enableSymbologies(ScannerProfile profile, OpticonParamEnableStatusList config) {
        /* Fill out known symbologies */
        config.add(OpticonBarcodeType.AustralianPost, profile.getEnabledSymbologies().contains(ScannerSymbology.AustalianPostal));
        // Each entry is a membership test on the enabled set. A null set would throw.
        config.add(OpticonBarcodeType.Aztec,          profile.getEnabledSymbologies().contains(ScannerSymbology.Aztec));
        config.add(OpticonBarcodeType.Codabar,        profile.getEnabledSymbologies().contains(ScannerSymbology.Codabar));
        config.add(OpticonBarcodeType.Code11,         profile.getEnabledSymbologies().contains(ScannerSymbology.Code11));
        config.add(OpticonBarcodeType.Code128,        profile.getEnabledSymbologies().contains(ScannerSymbology.Code128));
        config.add(OpticonBarcodeType.Code39,         profile.getEnabledSymbologies().contains(ScannerSymbology.Code39));
        config.add(OpticonBarcodeType.Code93,         profile.getEnabledSymbologies().contains(ScannerSymbology.Code93));
        // Matrix 2 of 5 is enabled here, unlike on the SSI path.
        config.add(OpticonBarcodeType.Matrix2of5,     profile.getEnabledSymbologies().contains(ScannerSymbology.Matrix2Of5));
        config.add(OpticonBarcodeType.MaxiCode,       profile.getEnabledSymbologies().contains(ScannerSymbology.Maxicode));
        config.add(OpticonBarcodeType.MicroPDF417,    profile.getEnabledSymbologies().contains(ScannerSymbology.Micro_PDF));
        // The MSI profile flag drives the combined MSI/Plessey setting.
        config.add(OpticonBarcodeType.MSI_Plessey,    profile.getEnabledSymbologies().contains(ScannerSymbology.MSI));
        config.add(OpticonBarcodeType.PDF417,         profile.getEnabledSymbologies().contains(ScannerSymbology.PDF417));
        config.add(OpticonBarcodeType.QRCode,         profile.getEnabledSymbologies().contains(ScannerSymbology.QRCode));
        // Only RSS14 controls the single GS1 DataBar switch. The Expanded and Limited flags are
        // ignored on this engine.
        config.add(OpticonBarcodeType.GS1_Databar,    profile.getEnabledSymbologies().contains(ScannerSymbology.RSS14));
        config.add(OpticonBarcodeType.UPCA,           profile.getEnabledSymbologies().contains(ScannerSymbology.UPC_A));
        // Only UPC_E0 controls UPC-E. The UPC_E1 flag has no effect here.
        config.add(OpticonBarcodeType.UPCE,           profile.getEnabledSymbologies().contains(ScannerSymbology.UPC_E0));
    }

    /** Process per symbology, advanced configuration elements within the configuration - a no-op for the mdi3x00
     * 
     * @param profile the profile to utilize
     * @param config  the configuration to update
     */
    private static void processAdvancedConfiguration(ScannerProfile profile, OpticonParamEnableStatusList config) {
        // The loop is empty because the switch has no cases, so the result is the same as
        // enableSymbologies alone.
        for (ScannerSymbology symbology : profile.getEnabledSymbologies()) {
            switch (symbology) {
            }
        }
    }
}
