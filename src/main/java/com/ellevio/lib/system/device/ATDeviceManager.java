/*
 * Identifies the handheld model the code runs on by matching Build.MODEL against fixed strings,
 * then derives which RFID and barcode modules that model carries. getDeviceType does the matching
 * and stores its result in the static smDevType. getRfidType and getBarcodeType both call
 * getDeviceType, so they share that cached detection. getVersion returns a fixed library string.
 */
package com.ellevio.lib.system.device;

import android.os.Build;

import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.type.ATDeviceType;
import com.ellevio.lib.system.device.type.BarcodeModuleType;
import com.ellevio.lib.system.device.type.RfidModuleType;

public class ATDeviceManager {

	//////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Static Variable
	//
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	private static final String TAG = ATDeviceManager.class.getSimpleName();

	//////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Constant
	//
	//////////////////////////////////////////////////////////////////////////////////////////////

	private static final String MODEL_AT311		        = "AT311";
	private static final String MODEL_AT312		        = "AT312";
	
	private static final String MODEL_AT511		        = "AT511";
	
	private static final String MODEL_AT911             = "AT911";
	private static final String MODEL_AT911N            = "AT911N";
	private static final String MODEL_AT911_SPACE       = "AT 911";
	
	private static final String MODEL_AT911_HILTI_US	= "2085958.01";
	private static final String MODEL_AT911_HILTI_EU	= "2088529.01";

	private static final String MODEL_AT911N_HILTI_US	= "2085958.02";
	private static final String MODEL_AT911N_HILTI_EU	= "2088529.02";

	private static final String MODEL_XCRF1003          = "XCRF1003";
	private static final String MODEL_XC1003            = "XC1003";
    private static final String VERSION                 = "1.12.2016041800";
	
	private static final String MODEL_AT870A            = "AT870A";
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Member Variable
	//
	//////////////////////////////////////////////////////////////////////////////////////////////

	private static ATDeviceType smDevType;
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Static Initializer
	//
	//////////////////////////////////////////////////////////////////////////////////////////////

	static {
		
		smDevType = ATDeviceType.Unknown;
		
	}
		
	//////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Public Method
	//
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Detects the device type from Build.MODEL; a known result is cached in smDevType.
	 * @return the detected device type, or Unknown
	 */
	public static ATDeviceType getDeviceType() {
		
		if( smDevType != ATDeviceType.Unknown ) return smDevType;
		
		String strModel = Build.MODEL;
		String strDisplay = Build.DISPLAY;
		
		ATLog.i(TAG, "INFO. Model [%s] , Dispaly [%s]", strModel, strDisplay);
		
		// Plain names are compared exactly, so case and spacing matter: "AT 911" is accepted as a
		// second spelling of AT911, but "at911" ends as Unknown.
		if( strModel.equals(MODEL_AT911) || strModel.equals(MODEL_AT911_SPACE) ) {
			smDevType = ATDeviceType.AT911;
		}else if( strModel.equals(MODEL_AT911N) ) {
			smDevType = ATDeviceType.AT911N;
		}else if( strModel.equals(MODEL_AT511) ) {
			smDevType = ATDeviceType.AT511;
		} else if( strModel.equals( MODEL_XCRF1003) || strModel.equals( MODEL_XC1003) ) {
			smDevType = ATDeviceType.XCRF1003;
		} else if( strModel.equals( MODEL_AT311) ){
			smDevType = ATDeviceType.AT311;
		} else if( strModel.equals( MODEL_AT312) ){
			smDevType = ATDeviceType.AT312;
		}
		else if( strModel.startsWith( MODEL_AT911_HILTI_US ) ){
			smDevType = ATDeviceType.AT911_HILTI_US;
		}
		else if( strModel.startsWith( MODEL_AT911_HILTI_EU ) ){
			smDevType = ATDeviceType.AT911_HILTI_EU;
		}
		else if( strModel.startsWith( MODEL_AT911N_HILTI_US ) ){
			smDevType = ATDeviceType.AT911N_HILTI_US;
		}
		else if( strModel.startsWith( MODEL_AT911N_HILTI_EU ) ){
			smDevType = ATDeviceType.AT911N_HILTI_EU;
		}
		else if( strModel.equals( MODEL_AT870A) ){
			smDevType = ATDeviceType.AT870A;
		} else {
			smDevType = ATDeviceType.Unknown;
		}	
		
		ATLog.i(TAG, "INFO. Device Type is [%s]", smDevType.toString());
		
		return smDevType;
		
	}
	
	/**
	 * Only AT311, AT312 and XCRF1003 (which also covers XC1003) report an RFID module. Every other
	 * type, including the AT911 family and Unknown, yields None.
	 */
	public static RfidModuleType getRfidType() {
		
		ATDeviceType devType = getDeviceType();
		
		switch( devType ) {
		case AT311:
		case AT312:
		case XCRF1003:
			return RfidModuleType.ATX00S_1;
		default:
			return RfidModuleType.None;
    	}
		
	}

	/**
	 * Selects the same three types as getRfidType, so a type has an RFID module exactly when it
	 * has a barcode module. Adding a model to only one switch breaks that pairing.
	 */
	public static BarcodeModuleType getBarcodeType() {

		ATDeviceType devType = getDeviceType();

		switch( devType ) {
			case AT311:
			case AT312:
			case XCRF1003:
				return BarcodeModuleType.AT2D4710M_1;
			default:
				return BarcodeModuleType.None;
		}

	}

    /**
     * Returns the fixed VERSION constant, whatever device is detected.
     */
    public static String getVersion() {
        return VERSION;
    }
	
}
