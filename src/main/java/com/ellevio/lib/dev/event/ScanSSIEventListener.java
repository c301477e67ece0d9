package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.barcode.motorola.type.SSIBarcodeType;
import com.ellevio.lib.dev.barcode.motorola.type.SSIEventType;

/**
 * Listener for SSI scanner events and decodes with a one-character prefix.
 */
public interface ScanSSIEventListener {
	
	/**
	 * 스캐너 이벤트 발생 시 호출됩니다.
	 * @param type
	 */
	void onScannerEvent(SSIEventType type);
	
	/**
	 * 바코드 디코딩 이벤트 수신 시 호출됩니다.
	 * @param type
	 * @param prefix
	 * @param data
	 */
	void onDecodeEvent(SSIBarcodeType type, char prefix, String data);

}
