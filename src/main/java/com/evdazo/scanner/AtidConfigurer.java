/*
 * Turns a ScannerProfile into the parameter list that suits the decoder behind an ATScanner, and
 * sends that list to the device. applyConfig checks the runtime class of the scanner's parameter
 * object and routes it to one of five apply methods. Those methods share three builders, one for
 * each list type. Each builder makes its list once per profile, through HoneywellConfigurer,
 * SsiConfigurer or OpticonConfigurer, and keeps it in a static map for later calls. The result is
 * true for a null profile, false for a parameter class with no branch, and otherwise whatever
 * setParams returns.
 */
package com.evdazo.scanner;

import com.ellevio.lib.dev.ATScanParameter;
import com.ellevio.lib.dev.ATScanner;
import com.ellevio.lib.dev.barcode.honeywell.param.HoneywellParamValueList;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamValueList;
import com.ellevio.lib.dev.barcode.opticon.param.OpticonParamValueList;
import com.ellevio.lib.dev.barcode.params.ATScanIT5x80Parameter;
import com.ellevio.lib.dev.barcode.params.ATScanMDI3x00Parameter;
import com.ellevio.lib.dev.barcode.params.ATScanN3600Parameter;
import com.ellevio.lib.dev.barcode.params.ATScanSE4710Parameter;
import com.ellevio.lib.dev.barcode.params.ATScanSE955Parameter;
import com.evdazo.android.common.util.scanner.ScannerProfile;

import java.util.HashMap;

public class AtidConfigurer {
    /* Attributes */
    private static HashMap<ScannerProfile, HoneywellParamValueList> honeywellCache = new HashMap<>();
    /**
     * Static maps, one per list type, shared by every scanner and call. Lookups go through the
     * profile's equals and hashCode, so an equal profile object gets the list that was already
     * built.
     */
    private static HashMap<ScannerProfile, SSIParamValueList>       ssiCache       = new HashMap<>();
    private static HashMap<ScannerProfile, OpticonParamValueList>   opticonCache   = new HashMap<>();


    /* Methods (static) */
    /** Apply the current profile to the specified scanner
     *
     * @param profile The profile to utilize
     * @param scanner The scanner to configure
     * @return True if configuration succeeded, false if it otherwise
     */
    public static boolean applyConfig(ScannerProfile profile, ATScanner scanner) {
        /* Validate our arguments - no profile?  Who cares... */
        if (profile == null)
            return true;

        /* Grab the parameter set (we have to support different implementations based on the
         * scanner type used
         */
        ATScanParameter baseParameter = scanner.getParameter();
        // Each parameter class leads to exactly one list type. N3600 and IT5x80 both use the
        // Honeywell list, SE955 and SE4710 both use the SSI list, and MDI3x00 uses the Opticon
        // list.
        if (baseParameter instanceof ATScanN3600Parameter)
            return applyN3600Config(profile, (ATScanN3600Parameter) baseParameter);
        else if (baseParameter instanceof ATScanSE955Parameter)
            return applySE955Config(profile, (ATScanSE955Parameter) baseParameter);
        else if (baseParameter instanceof ATScanSE4710Parameter)
            return applySE4710Config(profile, (ATScanSE4710Parameter) baseParameter);
        else if (baseParameter instanceof ATScanIT5x80Parameter)
            return applyIT5x80Config(profile, (ATScanIT5x80Parameter) baseParameter);
        else if (baseParameter instanceof ATScanMDI3x00Parameter)
            return applyMDI3x00Config(profile, (ATScanMDI3x00Parameter) baseParameter);
        // A parameter class not handled above reports failure. AtidScanner then leaves its applied
        // profile unchanged, so the next scan tries again.
        return false;
    }

    /**************************************************************************************************
     * Private methods
     **************************************************************************************************/
    private static boolean applyMDI3x00Config(ScannerProfile profile, ATScanMDI3x00Parameter baseParameter) {
        // The list object comes from the cache, so the same instance is handed to setParams on
        // every call made with this profile.
        return baseParameter.setParams(buildOpticonParamValueList(profile));
    }

    private static boolean applySE955Config(ScannerProfile profile, ATScanSE955Parameter baseParameter) {
        return baseParameter.setParams(buildSSIParamValueList(profile));
    }

    private static boolean applyN3600Config(ScannerProfile profile, ATScanN3600Parameter baseParameter) {
        return baseParameter.setParams(buildHoneywellParamValueList(profile));
    }

    private static boolean applySE4710Config(ScannerProfile profile, ATScanSE4710Parameter baseParameter) {
        return baseParameter.setParams(buildSSIParamValueList(profile));
    }

    private static boolean applyIT5x80Config(ScannerProfile profile, ATScanIT5x80Parameter baseParameter) {
        return baseParameter.setParams(buildHoneywellParamValueList(profile));
    }

    /**
     * Builds the list lazily: the first request for a profile runs HoneywellConfigurer.makeConfig
     * and stores the result, and later requests return the stored instance without rebuilding it.
     */
    private static HoneywellParamValueList buildHoneywellParamValueList(ScannerProfile profile) {
        HoneywellParamValueList honeywellParams = honeywellCache.get(profile);
        if (honeywellParams == null) {
            honeywellParams = HoneywellConfigurer.makeConfig(profile);
            honeywellCache.put(profile, honeywellParams);
        }
        return honeywellParams;
    }

    /**
     * Works the same way as the Honeywell builder, but with SsiConfigurer and ssiCache. It serves
     * both the SE955 and the SE4710 path.
     */
    private static SSIParamValueList buildSSIParamValueList(ScannerProfile profile) {
        SSIParamValueList ssiParams = ssiCache.get(profile);
        if (ssiParams == null) {
            ssiParams = SsiConfigurer.makeConfig(profile);
            ssiCache.put(profile, ssiParams);
        }
        return ssiParams;
    }

    /**
     * Works the same way as the other builders, but with OpticonConfigurer and opticonCache. Only
     * the MDI3x00 path uses it.
     */
    private static OpticonParamValueList buildOpticonParamValueList(ScannerProfile profile) {
        OpticonParamValueList opticonParams = opticonCache.get(profile);
        if (opticonParams == null) {
            opticonParams = OpticonConfigurer.makeConfig(profile);
            opticonCache.put(profile, opticonParams);
        }

        return opticonParams;
    }
}
