/*
 * Collects the filters that Android NFC foreground dispatch receives. Each add method appends
 * something to one of two lists. The NDEF methods append an ACTION_NDEF_DISCOVERED filter that
 * matches a MIME type, an external type or a URI. addTechList appends one list of fully qualified
 * technology class names. The two getters are read together when dispatch is enabled:
 * getIntentFiltersArray adds a single ACTION_TECH_DISCOVERED filter only when a technology list
 * exists, and getTechListsArray returns those lists or null. Nothing is ever removed, so a profile
 * only grows.
 */
package com.evdazo.android.common.util.nfc;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.PatternMatcher;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Which NFC tags a screen reads: the intent filters and tag technology lists handed to the
 * NFC foreground dispatch.
 */
public class NfcProfile {

    /**
     * Short technology names that addTechList prefixes with the android.nfc.tech package.
     */
    private static final String[] ALL_TECHS = {"NfcA", "NfcB", "NfcF", "NfcV", "IsoDep", "MifareClassic",
            "MifareUltralight", "Ndef", "NdefFormatable", "NfcBarcode"};

    private final List<IntentFilter> filters = new ArrayList<IntentFilter>();
    private final List<String[]> techLists = new ArrayList<String[]>();

    public NfcProfile() {
    }

    /** Reads tags of any technology. */
    public void addAllTechs() {
        // Each technology gets a list of its own, so a tag that has any one of them is read. A
        // single list holding all ten would instead require one tag to have every technology.
        for (String tech : ALL_TECHS) {
            addTechList(new String[]{tech});
        }
    }

    /**
     * Reads tags having all of these technologies (short names such as "Ndef", or class names).
     */
    public void addTechList(String[] techs) {
        String[] classNames = new String[techs.length];
        for (int i = 0; i < techs.length; i++) {
            String tech = techs[i].trim();
            // A name containing a dot is kept as a full class name. For example, " Ndef " is
            // trimmed and becomes "android.nfc.tech.Ndef", while "android.nfc.tech.IsoDep" passes
            // through unchanged.
            classNames[i] = tech.contains(".") ? tech : "android.nfc.tech." + tech;
        }
        techLists.add(classNames);
    }

    /** Reads NDEF tags whose first record has this MIME type ("*&#47;*" for any). */
    public void addMimeTypeFilter(String mimeType) {
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            filter.addDataType(mimeType);
            // The filter is stored only after addDataType accepts the type. A malformed type is
            // logged below, no filter is kept, and the profile simply never matches it.
            filters.add(filter);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Log.e("MCLDJ-NFC", "Invalid NFC MIME type filter " + mimeType, e);
        }
    }

    /** Reads NDEF tags holding an external type "domain:type" ('*' matches anything). */
    public void addExternalFilter(String domain, String type) {
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filter.addDataScheme("vnd.android.nfc");
        filter.addDataAuthority("ext", null);
        // Each '*' becomes '.*' in the glob. For example, domain "shop" and type "*" give the path
        // "/shop:.*".
        filter.addDataPath("/" + domain.replace("*", ".*") + ":" + type.replace("*", ".*"), PatternMatcher.PATTERN_SIMPLE_GLOB);
        filters.add(filter);
    }

    /** Reads NDEF tags holding this URI ('*' matches anything). */
    public void addUriFilter(String uri) {
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        android.net.Uri parsed = android.net.Uri.parse(uri);
        // Each URI part is set only when Uri.parse finds it, so a part the string lacks adds no
        // constraint to the filter.
        if (parsed.getScheme() != null) {
            filter.addDataScheme(parsed.getScheme());
        }
        if (parsed.getHost() != null) {
            filter.addDataAuthority(parsed.getHost(), null);
        }
        if (parsed.getPath() != null) {
            filter.addDataPath(parsed.getPath().replace("*", ".*"), PatternMatcher.PATTERN_SIMPLE_GLOB);
        }
        filters.add(filter);
    }

    /** Reads NDEF tags holding text. */
    public void addTextFilter() {
        addMimeTypeFilter("text/plain");
    }

    /**
     * @return the NDEF filters, plus a technology filter when technology lists were given
     */
    public IntentFilter[] getIntentFiltersArray() {
        // Works on a copy, so adding the technology filter leaves the stored NDEF filters
        // unchanged and repeated calls give the same result.
        List<IntentFilter> all = new ArrayList<IntentFilter>(filters);
        if (!techLists.isEmpty()) {
            all.add(new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED));
        }
        return all.toArray(new IntentFilter[0]);
    }

    /**
     * @return the technology lists, or null when there are none
     */
    public String[][] getTechListsArray() {
        // Returns null rather than an empty array when no lists were added, which matches the
        // technology filter being left out above.
        return techLists.isEmpty() ? null : techLists.toArray(new String[0][]);
    }
}
