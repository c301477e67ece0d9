/*
 * Holds INI-style sections of key/value strings in nested maps, with section names and keys stored
 * lower-case. The stream constructor feeds each line of a BOM-stripping UTF-8 reader to a line
 * executor. A bracket line opens a new section, and each key=value line is stored in the latest
 * one. get first asks the engine's parameter service for the settings and remote-screen sections,
 * and uses the parsed maps only when that gives null. copy and mergeWith build new sets by
 * serializing to text and parsing it again.
 */
package com.evdazo.android.common.util;

import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.input.BOMInputStream;

/**
 * Simple class to read in properties formatted as:
 * <pre>
 * [SECTION]
 * PROPERTY=VALUE
 * </pre>
 * The property should not contain a value, simple leave the VALUE part empty:
 * <pre>
 * [SECTION]
 * PROPERTY=
 * </pre>
 */
public class MclProperties {

    public static final String SECTION_SETTINGS = "settings";
    public static final String SECTION_REMOTE_SCREEN = "remotescreen";
    /**
     * Outer keys are lower-case section names and inner keys lower-case property names; values
     * keep their case and are trimmed when parsed.
     */
    private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();
    private LineReaderTemplate.LineExecutor executor = new LineReaderTemplate.LineExecutor() {

        // Lives in the executor, so it carries over across the lines of one read; lines before the
        // first header have no section to go into.
        private Map<String, String> currentSection;

        public boolean execute(String line) {
            if (line.startsWith("[")) {
                currentSection = new HashMap<String, String>();
                // Drops the first and last character, so "[Settings]" becomes "settings"; a
                // repeated header replaces the earlier section's map instead of adding to it.
                sections.put(line.substring(1, line.length() - 1).toLowerCase(Locale.ENGLISH), currentSection);
            } else {
                if (currentSection == null) {
                    Log.w("MclProperties", "Ignoring line :'" + line + "' it doesn't belong to any section !");
                    return false;
                }
                // Example: "Host = a=b " gives key "host" and value "a=b", because only the first
                // '=' splits the line.
                String key = line.substring(0, line.indexOf("=")).trim();
                String value = line.substring(line.indexOf("=") + 1).trim();

                currentSection.put(key.toLowerCase(Locale.ENGLISH), value);
            }
            return true;
        }
    };

    public MclProperties(){}

    public MclProperties(InputStream is) {
        new LineReaderTemplate(executor).doRead(new BOMInputStream(is), "UTF-8");
    }

    public String get(String section, String key) {
        // A null section returns null without asking the parameter service.
        if (section == null) return null;

        String sectionLowercase = section.toLowerCase(Locale.ENGLISH);
        MclParameterService parameterService = MclEngineProxy.GetParameterService();

        String result = null;
        if (parameterService != null) {
            // Only these two sections map to parameter names, using the key as passed, not
            // lower-cased: get("Settings", "Host") asks for "Desktop.Host". Other sections go
            // straight to the maps.
            switch (sectionLowercase) {
                case SECTION_SETTINGS:
                    result = parameterService.Get("Desktop." + key);
                    break;
                case SECTION_REMOTE_SCREEN:
                    result = parameterService.Get("RemoteScreen." + key);
                    break;
            }
        }
        if (result == null) {
            // fall back to the values read from the stream
            if (sections.get(sectionLowercase) == null) {
                return null;
            }
            // The map fallback lower-cases the key, so lookup there ignores case.
            String keyLowercase = key.toLowerCase(Locale.ENGLISH);
            result = sections.get(sectionLowercase).get(keyLowercase);
        }
        return result;
    }

    public Set<String> getSectionKeys(String section) {
        String sectionLowercase = section.toLowerCase(Locale.ENGLISH);
        Map<String, String> sectionProperties = sections.get(sectionLowercase);
        if (sectionProperties == null) {
            return new HashSet<String>();
        } else {
            // Returns the map's live key set, so removing from it removes entries from this
            // object.
            return sectionProperties.keySet();
        }
    }

    public String serialize() {

        StringBuilder sb = new StringBuilder();
        for (String section : this.sections.keySet()) {
            // Headers are written upper-case but lower-cased again when read back, so a round trip
            // keeps the same section keys.
            sb.append("[").append(section.toUpperCase(Locale.US)).append("]\n");
            Set<String> sectionKeys = this.getSectionKeys(section);
            for (String sectionKey : sectionKeys) {
                // Values go through get, so for the settings and remote-screen sections a
                // parameter-service value, when present, is written in place of the stored one.
                sb.append(sectionKey).append("=").append(this.get(section, sectionKey)).append("\n");

            }
        }
        return sb.toString();

    }

    public void put(String section, String key, String value) {
        String sectionLowercase = section.toLowerCase(Locale.ENGLISH);
        Map<String, String> map = sections.get(sectionLowercase);
        if (map == null) {
            map = new HashMap<String, String>();
            sections.put(sectionLowercase, map);
        }

        // An existing key is overwritten; a missing section is created first.
        map.put(key.toLowerCase(Locale.US), value);
    }

    public boolean remove(String section, String key) {
        String sectionLowercase = section.toLowerCase(Locale.ENGLISH);
        Map<String, String> map = sections.get(sectionLowercase);
        // A missing section returns true, while a missing key in an existing section returns
        // false.
        if (map == null) return true;

        return map.remove(key.toLowerCase(Locale.US)) != null;
    }

    public Set<String> getSections() {
        return this.sections.keySet();
    }

    private MclProperties copy() {
        // Copies by serializing and re-parsing, so values seen through the parameter service
        // become stored values in the copy.
        String ser = this.serialize();
        InputStream is = null;
        try {
            try {
                is = new ByteArrayInputStream(ser.getBytes("UTF-8"));
                MclProperties newProperties = new MclProperties(is);
                return newProperties;
            } catch (UnsupportedEncodingException e) {
                // empty
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                //Empty
            }
        }
        return null;
    }

    public MclProperties mergeWith(MclProperties toMerge) {
        // Works on a copy, so this object is unchanged; keys from toMerge overwrite same-named
        // keys in the copy.
        MclProperties response = copy();
        for (String s : toMerge.getSections()) {
            for (String key : toMerge.getSectionKeys(s)) {
                String value = toMerge.get(s, key);
                response.put(s, key, value);
            }
        }
        return response;
    }

    public void clear() {
        this.sections.clear();
    }
}
