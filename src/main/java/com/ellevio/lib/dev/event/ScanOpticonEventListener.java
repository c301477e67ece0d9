package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.barcode.opticon.type.OpticonBarcodeType;
import com.ellevio.lib.dev.barcode.opticon.type.OpticonEventType;

/**
 * Listener for Opticon scanner events and decodes with a one-character prefix.
 */
public interface ScanOpticonEventListener {
	/**
	 * 스캐너 이벤트 발생 시 호출됩니다.
	 * @param type
	 */
	void onScannerEvent(OpticonEventType type);
	
	/**
	 * 바코드 디코딩 이벤트 수신 시 호출됩니다.
	 * @param type
	 * @param prefix
	 * @param data
	 */
	void onDecodeEvent(OpticonBarcodeType type, char prefix, String data);
}
