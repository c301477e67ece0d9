/*
 * Keeps scanner profiles in a map keyed by name, starting with one profile named DEFAULT_PROFILE.
 */
package com.evdazo.android.common.util.scanner;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ScannerProfileRepository {
    public static final String DEFAULT_PROFILE = "DEFAULT_PROFILE";

    private Map<String, ScannerProfile> scannerProfiles = new HashMap<>();

    public ScannerProfileRepository() {
        scannerProfiles.put(DEFAULT_PROFILE, new ScannerProfile(DEFAULT_PROFILE));
    }
    
    /**
     * The key is the name at the time of adding, so a profile with an existing name replaces the
     * old one. Renaming a profile later does not change its key.
     */
    public void addProfile(ScannerProfile profile) {
        scannerProfiles.put(profile.getProfileName(), profile);
    }

    /**
     * Returns the map's values view, so later adds and removals show through it.
     */
    public Collection<ScannerProfile> getAllProfiles() {
        return scannerProfiles.values();
    }

    public ScannerProfile getProfile(String profile) {
        return scannerProfiles.get(profile);
    }

    public void clearProfile(String profile) {
        scannerProfiles.remove(profile);
    }

    /**
     * Also removes the default profile; nothing in this class adds it back.
     */
    public void clearAllProfiles() {
        scannerProfiles.clear();
    }

}
