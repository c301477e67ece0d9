/*
 * Holds the native peer of the engine's date and time service and forwards formatting and the
 * hour-format query to native methods, passing the peer first. The Calendar is handed to native
 * code as given.
 */
package com.evdazo;

import java.util.Calendar;

/**
 * Java handle over the engine's date and time service (MclEngineProxy.GetDateTimeService).
 */
public class MclDateTimeService {

    private long m_Peer;

    MclDateTimeService(long peer) {
        m_Peer = peer;
    }

    /**
     * Formats a date with a script date pattern (for example "%D %b %Y").
     */
    public String FormatDate(Calendar date, String pattern) {
        return FormatDate(m_Peer, date, pattern);
    }

    /**
     * @return 2 for the 12-hour clock, another value for the 24-hour clock
     */
    public long GetSystemHourFormat() {
        return GetSystemHourFormat(m_Peer);
    }

    private native String FormatDate(long peer, Calendar date, String pattern);

    private native long GetSystemHourFormat(long peer);
}
