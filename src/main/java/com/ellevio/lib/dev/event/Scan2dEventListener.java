package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.barcode.honeywell.type.Barcode2dType;

/**
 * Listener for 2D decode results typed by Barcode2dType.
 */
public interface Scan2dEventListener {

	/**
	 * 바코드 디코딩 이벤트 수신 시 호출됩니다.
	 * @param type
	 * @param data
	 */
	void onDecodeEvent(Barcode2dType type, String data);
}
