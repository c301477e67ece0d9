/*
 * Declares one callback that receives the outcome of a reader operation along with the tag id, the
 * data, the signal strength and the channel frequency.
 */
package com.evdazo.rfid;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;

public interface ReaderResultHandler {
    void onReaderResult(ATRfidReader reader, ResultCode resultCode, ActionState option, String tagId,
                        String data, float rssi, float channelFrequency);
}
