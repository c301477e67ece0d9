package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.barcode.type.BarcodeType;
import com.ellevio.lib.dev.barcode.type.EventType;

/**
 * 바코드 리더 이벤트 리스너를 정의하는 인터페이스입니다.
 */
public interface BarcodeEventListener {

	/**
	 * 이벤트 타입에 따라 호출됩니다.
	 * @param type
	 */
	void onStateChanged(EventType type);
	
	/**
	 * 바코드 디코딩 이벤트 수신 시 호출됩니다.
	 * @param type 바코드 타입
	 * @param data 바코드 데이터
	 */
	void onDecodeEvent(BarcodeType type, String data);

}
