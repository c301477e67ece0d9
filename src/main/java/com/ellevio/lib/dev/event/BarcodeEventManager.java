package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.barcode.type.BarcodeType;
import com.ellevio.lib.dev.barcode.type.EventType;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.event.EventListener;

/**
 * 바코드 이벤트 처리 매니저 클래스입니다.
 */
public class BarcodeEventManager extends EventListener<BarcodeEventListener> {

    /**
     * Only the most recently registered listener receives each event; earlier listeners stay
     * registered but are not called.
     */
    private static final String TAG = "BarcodeEventManager";

    /**
     * 바코드 리더 상태 변경 이벤트를 마지막으로 등록된 리스너에 호출합니다.
     * @param type 이벤트 타입
     */
    public synchronized void raiseOnStateChanged(EventType type) {
    	BarcodeEventListener listener = null;
        // An empty list gives i = -1, so the event is silently dropped.
        int i = listenerList.size() - 1;
        if (i >= 0) {
            listener = listenerList.get(i);
            if ( listener != null ) {
                try {
                    listener.onStateChanged(type);
                } catch (Exception ex) {
                    // A listener exception is logged and swallowed so the caller that raised the
                    // event keeps running.
                    ATLog.e(TAG, ex, "ERROR. Failed to raise state changed event");
                }
            }
        }
    }

    /**
     * 바코드 디코드 이벤트를 마지막으로 등록된 리스너에 호출합니다.
     * @param type 바코드 타입
     * @param data 바코드 데이터
     */
    public synchronized void raiseOnDecodeEvent(BarcodeType type, String data) {
    	BarcodeEventListener listener = null;
        int i = listenerList.size() - 1;
        if (i >= 0) {
            listener = listenerList.get(i);
            if ( listener != null ) {
                try {
                    listener.onDecodeEvent(type, data);
                } catch (Exception ex) {
                    ATLog.e(TAG, ex, "ERROR. Failed to raise decode event");
                }
            }
        }
    }
	
}
