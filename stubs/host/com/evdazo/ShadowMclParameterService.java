/*
 * Stand-in for the native engine: runs in place of MclParameterService's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/** Parameters by key ("Section.name"); set with Set or read from a "key=value" file. */
@Implements(MclParameterService.class)
public class ShadowMclParameterService {

    private static boolean put(String key, Object value) {
        StandInEngine.setParameters.put(key, StandInEngine.asString(value));
        StandInEngine.parameters.put(key, StandInEngine.asString(value));
        return true;
    }

    /** Reads the loaded parameter files again, then the values set: the engine keeps its configuration. */
    @Implementation
    protected void Reset(long peer) {
        StandInEngine.parameters.clear();
        for (String file : StandInEngine.parameterFiles) {
            StandInEngine.loadParameters(file);
        }
        StandInEngine.parameters.putAll(StandInEngine.setParameters);
    }

    @Implementation
    protected boolean SetParameterFile(long peer, MclParameterService.Scope theScope, String theFilename) {
        StandInEngine.parameterFiles.add(theFilename);
        return StandInEngine.loadParameters(theFilename);
    }

    @Implementation
    protected boolean Set(long peer, String theKey, String theValue) {
        return put(theKey, theValue);
    }

    @Implementation
    protected boolean Set(long peer, String theKey, long theValue) {
        return put(theKey, theValue);
    }

    @Implementation
    protected boolean Set(long peer, String theKey, boolean theValue) {
        return put(theKey, theValue);
    }

    @Implementation
    protected boolean Set(long peer, String theKey, double theValue) {
        return put(theKey, theValue);
    }

    @Implementation
    protected String Get(long peer, String theKey) {
        return StandInEngine.parameters.get(theKey);
    }

    @Implementation
    protected String Get(long peer, String theKey, String theDefaultValue) {
        String value = StandInEngine.parameters.get(theKey);
        return value == null ? theDefaultValue : value;
    }

    @Implementation
    protected long GetAsLong(long peer, String theKey, long theDefaultValue) {
        String value = StandInEngine.parameters.get(theKey);
        return value == null ? theDefaultValue : StandInEngine.asLong(value);
    }

    @Implementation
    protected boolean GetAsBool(long peer, String theKey, boolean theDefaultValue) {
        String value = StandInEngine.parameters.get(theKey);
        return value == null ? theDefaultValue : StandInEngine.asBool(value);
    }

    @Implementation
    protected double GetAsDouble(long peer, String theKey, double theDefaultValue) {
        String value = StandInEngine.parameters.get(theKey);
        return value == null ? theDefaultValue : StandInEngine.asDouble(value);
    }

    @Implementation
    protected MclParameterMap GetSection(long peer, String theSection) {
        Map<String, String> section = new HashMap<>();
        for (Map.Entry<String, String> e : StandInEngine.parameters.entrySet()) {
            if (e.getKey().startsWith(theSection + ".")) {
                section.put(e.getKey().substring(theSection.length() + 1), e.getValue());
            }
        }
        return new MclParameterMap(StandInEngine.newPeer(section));
    }

    @Implementation
    protected boolean ApplyChange(long peer, String theKey) {
        return StandInEngine.parameters.containsKey(theKey);
    }
}
