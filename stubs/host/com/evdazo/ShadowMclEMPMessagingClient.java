/*
 * Stand-in for the native engine: runs in place of MclEMPMessagingClient's natives under
 * Robolectric. The engine gives its messaging clients the server URL (named variable ADM_URL_EMP,
 * ending with "/") and the request headers from its named variables.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MclEMPMessagingClient.class)
public class ShadowMclEMPMessagingClient {

    private static String named(String name) {
        String value = StandInEngine.asString(StandInEngine.readVariable(name));
        return value == null ? "" : value;
    }

    @Implementation
    protected String Url(long peer) {
        String url = named("ADM_URL_EMP");
        return url.endsWith("/") ? url : url + "/";
    }

    /** The application and the user, then the lines of ADM_API_HEADER. */
    @Implementation
    protected String DefaultHeaders(long peer) {
        return "MCL-AppId:" + named("APP_INFO_CODE") + "\rMCL-UsrId:" + named("USR_ID") + "\r" + named("ADM_API_HEADER") + "\r";
    }

    @Implementation
    protected String DynamicHeaders(long peer) {
        return "MCL-Dtmu:" + named("DATETIME_TIMESTAMP_UTC") + "\r";
    }
}
