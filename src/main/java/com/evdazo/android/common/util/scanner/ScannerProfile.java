/*
 * Holds one named barcode scanner configuration: the enabled symbologies, their per-symbology
 * settings, flash, pick-list, scanner source and a trigger mode. The setters take letter codes and
 * map them onto enums. The constructor resolves the source with "D", which reads the
 * "scanner.source" parameter from the MCL engine at that moment. compare looks only at the
 * symbologies and their configs.
 */
package com.evdazo.android.common.util.scanner;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;
import com.evdazo.android.common.util.NamedVariableProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ScannerProfile {
    public enum FlashMode { ALWAYS_OFF, ALWAYS_ON, AUTO }
    public enum ScannerSource { INTERNAL, CAMERA, AUTO }

    private FlashMode flashMode = ScannerProfile.FlashMode.ALWAYS_OFF;
    private ScannerSource scannerSource = ScannerSource.INTERNAL;
    private boolean pickListMode = false;
    private MotoBtScannerMode motoBtScannerMode = MotoBtScannerMode.DEFAULT;
    private String profileName;
    private Set<ScannerSymbology> enabledSymbologies = new HashSet<>();
    /**
     * Keyed by symbology, so registering a second config for the same symbology replaces the
     * first.
     */
    private Map<ScannerSymbology, ScannerSymbologyConfig> symbologyConfigs = new HashMap<>();

    public ScannerProfile(String name) {
        profileName = name;
        // Resolves the source once, at construction, so later changes to "scanner.source" are not
        // picked up unless setScannerSource is called again.
        setScannerSource("D");
    }

    /**
     * Returns true at the first enabled symbology flagged as 2D, and false when none is enabled.
     */
    public boolean contains2DSymbologies() {
        for (ScannerSymbology symbology : getEnabledSymbologies()) {
            if (symbology.is2D()) {
                return true;
            }
        }

        return false;
    }

    public void addEnabledSymbology(ScannerSymbology symbology) {
        enabledSymbologies.add(symbology);
    }

    public void removeEnabledSymbology(ScannerSymbology symbology) {
        enabledSymbologies.remove(symbology);
    }

    public void registerSymbologyConfig(ScannerSymbologyConfig symbologyConfig) {
        symbologyConfigs.put(symbologyConfig.getSymbology(), symbologyConfig);
    }

    public void resetSymbologyConfig(ScannerSymbology symbology) {
        symbologyConfigs.remove(symbology);
    }

    public void resetSymbologyConfigs() {
        symbologyConfigs.clear();
    }

    public boolean isPickListMode() {
        return pickListMode;
    }

    /**
     * "Y", "H" and "S" enable pick-list mode; "N" or any other value disables it. A null mode
     * throws NullPointerException.
     */
    public void setPickListMode(String mode) {
        switch (mode) {
            case "Y":
            case "H":
            case "S":
                pickListMode = true;
                break;

            case "N":
            default:
                pickListMode = false;
                break;
        }
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    /**
     * "Y" means always on and "A" means auto; "N" or anything else means off.
     */
    public void setFlashMode(String mode) {
        switch (mode) {
            case "Y": {
                flashMode = ScannerProfile.FlashMode.ALWAYS_ON;
                break;
            }

            case "A":
                flashMode = ScannerProfile.FlashMode.AUTO;
                break;

            case "N":
            default:
                flashMode = ScannerProfile.FlashMode.ALWAYS_OFF;
                break;
        }
    }

    /**
     * DEFAULT defers to the SCAN_TRIGGERMODE value of NamedVariableProvider, which is read on
     * every call.
     */
    public boolean isMotoBtScannerHardMode() {
        switch (motoBtScannerMode) {
            case SOFT:
                return false;
            case HARD:
                return true;
            case DEFAULT:
            default:
                return NamedVariableProvider.getInstance().isSCAN_TRIGGERMODE();
        }
    }

    /**
     * Only the first character counts. Letters other than H, S and D leave the mode unchanged, and
     * an empty string throws StringIndexOutOfBoundsException.
     */
    public void setMotoBtTriggerMode(String triggerMode) {
        switch (triggerMode.substring(0, 1)) {
            case "H":
                motoBtScannerMode = MotoBtScannerMode.HARD;
                break;
            case "S":
                motoBtScannerMode = MotoBtScannerMode.SOFT;
                break;
            case "D":
                motoBtScannerMode = MotoBtScannerMode.DEFAULT;
        }
    }

    /** Only the first letter is evaluated; "D" takes the source from the "scanner.source" parameter. */
    public void setScannerSource(String symbologySource) {
        MclParameterService service;

        // The first letter is upper-cased, so "camera" works like "C". An unmatched letter leaves
        // the source unchanged, and an empty string throws StringIndexOutOfBoundsException.
        switch (symbologySource.substring(0, 1).toUpperCase()) {
            case "I":
                scannerSource = ScannerSource.INTERNAL;
                break;

            case "C":
                scannerSource = ScannerSource.CAMERA;
                break;

            case "A":
                scannerSource = ScannerSource.AUTO;
                break;

            case "D":
                service = MclEngineProxy.GetParameterService();
                // With no parameter service, an empty value or an unmatched first letter, the
                // source falls back to INTERNAL.
                String mclSource = service == null ? null : service.Get("scanner.source", "Internal");

                if ((mclSource == null) || (mclSource.length() == 0)) {
                    scannerSource = ScannerSource.INTERNAL;
                } else {
                    switch (mclSource.substring(0, 1).toUpperCase()) {
                        case "I":
                            scannerSource = ScannerSource.INTERNAL;
                            break;
                        case "C":
                            scannerSource = ScannerSource.CAMERA;
                            break;
                        case "A":
                            scannerSource = ScannerSource.AUTO;
                            break;
                        default:
                            scannerSource = ScannerSource.INTERNAL;
                            break;
                    }
                }

                break;
        }
    }

    public ScannerSource getScannerSource() {
        return scannerSource;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public Set<ScannerSymbology> getEnabledSymbologies() {
        return enabledSymbologies;
    }

    public ScannerSymbologyConfig getSymbologyConfig(ScannerSymbology symbology) {
        return symbologyConfigs.get(symbology);
    }

    public Map<ScannerSymbology, ScannerSymbologyConfig> getSymbologyConfigs() {
        return symbologyConfigs;
    }

    /**
     * Flash mode, source, pick-list mode and name are not compared, so profiles that differ only
     * in those compare as equal.
     */
    public boolean compare(ScannerProfile profile) {
        return enabledSymbologies.equals(profile.getEnabledSymbologies()) && symbologyConfigs.equals(profile.getSymbologyConfigs());
    }

    private enum MotoBtScannerMode { SOFT, HARD, DEFAULT }
}
