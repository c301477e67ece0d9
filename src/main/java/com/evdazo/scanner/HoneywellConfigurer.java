/*
 * Builds a HoneywellParamValueList from a ScannerProfile. makeConfig starts from an empty list,
 * then enableSymbologies adds one boolean entry per parameter name, set to true when the profile's
 * enabled set contains the matching ScannerSymbology. processAdvancedConfiguration then visits
 * each enabled symbology. Every listed parameter is written on each build, so a symbology missing
 * from the profile is written as false rather than left out. HanXinCode, KoreaPost and Planet are
 * written as false whatever the profile holds, and a profile symbology with no line here, such as
 * Telepen, has no effect on the list.
 */
package com.evdazo.scanner;

import com.ellevio.lib.dev.barcode.honeywell.param.HoneywellParamName;
import com.ellevio.lib.dev.barcode.honeywell.param.HoneywellParamValueList;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerSymbology;

/**
 * AtidConfigurer calls makeConfig only once per equal profile and caches the result, so changes
 * here reach a device only through profiles that haven't been built yet.
 */
public class HoneywellConfigurer
{
    /** Constructs a HoneywellParamValueList with enabled settings as per the provided profile
     * 
     * @param profile the scanner profile to utilize when building the list
     * @return a HoneywellParamValueList configuration
     */
    public static HoneywellParamValueList makeConfig(ScannerProfile profile) {
        /* Start with an empty parameter list */
        HoneywellParamValueList config = new HoneywellParamValueList();
        
        /* Process each symbology */
        enableSymbologies(profile, config);
        
        /* Add in any advanced settings */
        processAdvancedConfiguration(profile, config);
        
        /* And return the resulting list */
        return config;
    }

    /** Enable the various symbologies within the list
     * 
     * @param profile the profile to utilize
     * @param config  the list to modify
     */
    private static void enableSymbologies(ScannerProfile profile, HoneywellParamValueList config) {
        /* Fill out known symbologies */
        config.add(HoneywellParamName.AustralianPost, profile.getEnabledSymbologies().contains(ScannerSymbology.AustalianPostal));
        // Each entry asks the profile's enabled set again. The result depends only on whether the
        // set contains the symbology, not on its order or on duplicates.
        config.add(HoneywellParamName.AztecCode,      profile.getEnabledSymbologies().contains(ScannerSymbology.Aztec));
        config.add(HoneywellParamName.Codabar,        profile.getEnabledSymbologies().contains(ScannerSymbology.Codabar));
        config.add(HoneywellParamName.Code11,         profile.getEnabledSymbologies().contains(ScannerSymbology.Code11));
        config.add(HoneywellParamName.Code128,        profile.getEnabledSymbologies().contains(ScannerSymbology.Code128));
        config.add(HoneywellParamName.Code39,         profile.getEnabledSymbologies().contains(ScannerSymbology.Code39));
        config.add(HoneywellParamName.Code93,         profile.getEnabledSymbologies().contains(ScannerSymbology.Code93));
        // Only EAN13 is set from EAN_13. Bookland and coupon reads still come back as EAN_13
        // through AtidScanner's mapping.
        config.add(HoneywellParamName.EAN13,          profile.getEnabledSymbologies().contains(ScannerSymbology.EAN_13));
        config.add(HoneywellParamName.EAN8,           profile.getEnabledSymbologies().contains(ScannerSymbology.EAN_8));
        // Fixed to false because ScannerSymbology is not consulted for HanXin. AtidScanner also
        // reports such reads as NONE.
        config.add(HoneywellParamName.HanXinCode,     false);
        config.add(HoneywellParamName.I2of5,          profile.getEnabledSymbologies().contains(ScannerSymbology.Interleaved2Of5));
        config.add(HoneywellParamName.JapanesePost,   profile.getEnabledSymbologies().contains(ScannerSymbology.JapanPostal));
        config.add(HoneywellParamName.KoreaPost,      false);
        // The Matrix parameter follows the profile's Matrix2Of5 symbology.
        config.add(HoneywellParamName.Matrix,         profile.getEnabledSymbologies().contains(ScannerSymbology.Matrix2Of5));
        config.add(HoneywellParamName.MaxiCode,       profile.getEnabledSymbologies().contains(ScannerSymbology.Maxicode));
        config.add(HoneywellParamName.MicroPDF,       profile.getEnabledSymbologies().contains(ScannerSymbology.Micro_PDF));
        config.add(HoneywellParamName.MSI,            profile.getEnabledSymbologies().contains(ScannerSymbology.MSI));
        config.add(HoneywellParamName.PDF417,         profile.getEnabledSymbologies().contains(ScannerSymbology.PDF417));
        config.add(HoneywellParamName.QRCode,         profile.getEnabledSymbologies().contains(ScannerSymbology.QRCode));
        // The three RSS parameters follow three separate profile symbologies. For example, a
        // profile with only RSSExpanded gives RSS14 false, RSSExp true and RSSLimit false, yet an
        // expanded read is reported back as RSS.
        config.add(HoneywellParamName.RSS14,          profile.getEnabledSymbologies().contains(ScannerSymbology.RSS14));
        config.add(HoneywellParamName.RSSExp,         profile.getEnabledSymbologies().contains(ScannerSymbology.RSSExpanded));
        config.add(HoneywellParamName.RSSLimit,       profile.getEnabledSymbologies().contains(ScannerSymbology.RSSLimited));
        config.add(HoneywellParamName.TriopticCode,   profile.getEnabledSymbologies().contains(ScannerSymbology.Trioptic39));
        config.add(HoneywellParamName.BritishPost,    profile.getEnabledSymbologies().contains(ScannerSymbology.BritishPostal));
        config.add(HoneywellParamName.UPCA,           profile.getEnabledSymbologies().contains(ScannerSymbology.UPC_A));
        // UPCE0 and UPCE1 are set independently from UPC_E0 and UPC_E1. A profile with only UPC_E1
        // enables UPCE1 alone.
        config.add(HoneywellParamName.UPCE0,          profile.getEnabledSymbologies().contains(ScannerSymbology.UPC_E0));
        config.add(HoneywellParamName.UPCE1,          profile.getEnabledSymbologies().contains(ScannerSymbology.UPC_E1));
        config.add(HoneywellParamName.Postnet,        profile.getEnabledSymbologies().contains(ScannerSymbology.Postnet));
        // Planet is fixed to false, while Postnet above follows the profile.
        config.add(HoneywellParamName.Planet,         false);
    }

    /** Process per symbology, advanced configuration elements within the configuration
     * 
     * @param profile the profile to utilize
     * @param config  the configuration to update
     */
    private static void processAdvancedConfiguration(ScannerProfile profile, HoneywellParamValueList config) {
        for (ScannerSymbology symbology : profile.getEnabledSymbologies()) {
            switch (symbology) {
            	//TODO: Fill out Honeywell Advanced Config
            }
        }
    }
}
