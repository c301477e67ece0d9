/*
 * Stand-in for the native engine: runs in place of MclEMPOutboundMessagingClient's natives under
 * Robolectric: the time stamp (UTC, yyyyMMddHHmmss) and a fresh id of each message sent.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

@Implements(MclEMPOutboundMessagingClient.class)
public class ShadowMclEMPOutboundMessagingClient extends ShadowMclEMPMessagingClient {

    @Implementation
    protected String MsgDtm(long peer) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    @Implementation
    protected String MsgId(long peer) {
        return UUID.randomUUID().toString();
    }
}
