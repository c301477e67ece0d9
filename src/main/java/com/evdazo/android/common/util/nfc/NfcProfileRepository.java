package com.evdazo.android.common.util.nfc;

import android.os.Build;
import android.util.Log;

import com.evdazo.MclEngineProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class responsible for storing and providing Nfc Profiles.
 */
public class NfcProfileRepository {
    /**
     * Log tag for profile loading errors.
     */
    private static final String TAG = "NfcProfileRepository";

    /**
     * Cache keyed by exact profile name; the built-in profiles below are seeded here, so a .mnfc
     * file with one of those names is never read.
     */
    private Map<String, NfcProfile> nfcProfiles = new HashMap<>();
    private String sourcePath;

    /**
     * Set the path to repository source. The path should be the parent folder containing all .mnfc files.
     *
     * @param sourcePath Path to the NFC profile repository
     */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * Seeds four built-in profiles that need no file on disk.
     */
    public NfcProfileRepository() {

        NfcProfile profile = createProfile("ANY_TAGS");
        // Techs are added to ANY_TAGS only on API levels above JELLY_BEAN_MR1; on older devices it
        // stays empty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            profile.addAllTechs();
        }
        // Two separate tech lists, so a tag matches when it is either Ndef or NdefFormatable.
        profile = createProfile("NDEF_COMPATIBLE");
        profile.addTechList(new String[]{"Ndef"});
        profile.addTechList(new String[]{"NdefFormatable"});

        profile = createProfile("ANY_MIME");
        profile.addMimeTypeFilter("*/*");

        profile = createProfile("ANY_EXTERNAL");
        profile.addExternalFilter("*", "*");
    }

    /**
     * Replaces any profile already stored under the name and returns the new, empty one.
     */
    private NfcProfile createProfile(String profileName) {
        nfcProfiles.put(profileName, new NfcProfile());
        return nfcProfiles.get(profileName);
    }

    /**
     * Retrieve an Nfc Profile by name.
     * The given Nfc profile name should match the file name of the profile. If the profile doesn't exist, an
     * empty profile will be created.
     *
     * @param profileName The Nfc profile name
     * @return The matching Nfc profile
     */
    public NfcProfile getProfile(String profileName) {
        // Only names not yet cached are looked up on disk, so a file is parsed at most once per
        // successful load.
        if (!nfcProfiles.containsKey(profileName)) {
            loadNfcProfileFromIni(profileName);
        }
        NfcProfile profile = nfcProfiles.get(profileName);
        // No file was found or it failed to load; an empty profile is cached so later calls skip
        // the disk lookup.
        if (profile == null) {
            return createProfile(profileName);
        } else {
            return profile;
        }
    }

    /**
     * Looks in sourcePath first, then in the engine's <RES>/profile folder; the file name is the
     * lower-cased profile name plus ".mnfc".
     */
    private void loadNfcProfileFromIni(String profileName) {
        // Plain concatenation, so sourcePath must end with a separator, e.g. "/data/" + "foo"
        // gives "/data/foo.mnfc".
        String iniFileName = String.format("%s%s.mnfc", sourcePath, profileName.toLowerCase());
        if (sourcePath == null || !new File(iniFileName).exists()) {
            iniFileName = MclEngineProxy.GetFileLocation(String.format("<RES>/profile/%s.mnfc", profileName.toLowerCase()));

            if (!new File(iniFileName).exists()) {
                iniFileName = null;
            }
        }

        if (iniFileName == null) {
            return;
        }
        File inputFile = new File(iniFileName);

        NfcProfile profile = new NfcProfile();
        try {
            // A read error leaves the profile out of the cache, and the reader is not closed on
            // that path.
            BufferedReader br   = new BufferedReader(new FileReader(inputFile));
            String         line = null;

            boolean filterSectionReached = false;

            while ((line = br.readLine()) != null) {
                if (line.startsWith("***")) {//Skip comments
                    continue;
                }

                // Lines before the first "[FILTER]" line are ignored; later "[FILTER]" lines fall
                // through and are dropped by the "=" check.
                if (!filterSectionReached && line.startsWith("[FILTER]")) {
                    filterSectionReached = true;
                    continue;
                }

                if (!filterSectionReached || line.trim().isEmpty()) {//Skip until we reach "[FILTER]" section and skip blank lines
                    continue;
                }

                //Process filter line
                String[] parts = line.split("=");
                // Lines with no "=" or more than one "=" are dropped, so values cannot contain
                // "=".
                if (parts.length != 2) {
                    continue;
                }
                String value = parts[1];
                // Keys are case-sensitive; unknown keys are ignored.
                switch (parts[0]) {
                    case "Uri":
                        profile.addUriFilter(value);
                        break;
                    case "Mime":
                        profile.addMimeTypeFilter(value);
                        break;
                    case "Text":
                        profile.addTextFilter();
                        break;
                    case "External":
                        // "type" alone means type with any subtype; extra colons make singleParts
                        // longer than 2 and also fall back to "*".
                        String[] singleParts = value.split(":");
                        profile.addExternalFilter(singleParts[0], singleParts.length == 2 ? singleParts[1] : "*");
                        break;
                    case "Tech":
                        profile.addTechList(value.split(","));
                        break;

                    default:
                        break;
                }
            }

            br.close();
        } catch (IOException e) {
            Log.e(TAG, "Problem loading ini file.", e);
            return;
        }

        // Cached only after the whole file parsed without an IOException.
        nfcProfiles.put(profileName, profile);
    }
}
