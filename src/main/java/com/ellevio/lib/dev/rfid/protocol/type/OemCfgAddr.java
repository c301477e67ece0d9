/*
 * Declares int constants that name addresses in an OEM configuration area; the class has no
 * methods or instance state. Literals mix hex and decimal and are not declared in address order,
 * so finding a free address means checking the whole list. A few entries add to another constant,
 * while their neighbours are plain literals that don't follow a changed base. As static final ints
 * set by constant expressions, they are inlined where used, so changing a value needs that code
 * recompiled.
 */
package com.ellevio.lib.dev.rfid.protocol.type;

public class OemCfgAddr {
	/**
	 * The only negative value here, so it can't equal any address below; no two constants in this
	 * class share a value.
	 */
	public static final int OEMCFGADDR_UNKNOWN = -1;

	public static final int OEMCFGADDR_WW_YEAR = 0x00 ;
	public static final int OEMCFGADDR_MON_DAY_MIN_SEC = 0x01 ;
	public static final int OEMCFGADDR_VEND_SITE_CODE1 = 0x02 ;
	public static final int OEMCFGADDR_VEND_SITE_CODE2 = 0x03 ;
	public static final int OEMCFGADDR_PBA_NUM = 0x04 ;
	public static final int OEMCFGADDR_SKU_CAP_CODE = 0x09 ;

	public static final int OEMCFGADDR_OEM_CODE = 0x0A ;
	public static final int OEMCFGADDR_OEM_VERSION = 0x0B ;
	public static final int OEMCFGADDR_OEM_CONTENT_ID = 0x0C ;

	public static final int OEMCFGADDR_USB_VID = 0x0D ;        //         USB VID
	public static final int OEMCFGADDR_USB_PID = 0x0E ;        //         USB PID

	/**
	 * Each name is a header with its string at header+1: 0x0F/0x10, 0x37/0x38 and 0x5F/0x60; the
	 * next header, 0x37, lies 39 addresses after 0x10.
	 */
	public static final int OEMCFGADDR_MFG_NAME_HEADER = 0x0F ;
	public static final int OEMCFGADDR_MFG_NAME_STRING = 0x10 ;

	public static final int OEMCFGADDR_PROD_NAME_HEADER = 0x37 ;
	public static final int OEMCFGADDR_PROD_NAME_STRING = 0x38 ;

	public static final int OEMCFGADDR_SERIAL_NUM_HEADER = 0x5F ;
	public static final int OEMCFGADDR_SERIAL_NUM_STRING = 0x60 ;

	/**
	 * Declared late although 0x08 sits among the low addresses, between PBA_NUM (0x04) and
	 * SKU_CAP_CODE (0x09).
	 */
	public static final int OEMCFGADDR_CHECKSUM = 0x08 ;       // Checksum

	/**
	 * Decimal 140 is 0x8C, directly below the reserved words 0x8D to 0x90 (141 to 144).
	 */
	public static final int OEMCFGADDR_DEFAULT_LINK_PROFILE = 140;

	public static final int OEMCFGADDR_RESERVED_08D = 0x8D;
	public static final int OEMCFGADDR_RESERVED_08E = 0x8E;
	public static final int OEMCFGADDR_RESERVED_08F = 0x8F;
	public static final int OEMCFGADDR_RESERVED_090 = 0x90;
	
	public static final int OEMCFGADDR_FREQCFG_CHAN_INFO = 188;
	public static final int OEMCFGADDR_FREQCFG_PLLDIVMULT = 189;
	public static final int OEMCFGADDR_FREQCFG_PLLDACCTL = 190;

	/**
	 * Sixteen option words run 159 to 174, so suffix digit n sits at 159+n, e.g. HW_OPTIONSA
	 * (n=10) at 169; HW_OPTIONS_FORMAT takes 158, just ahead of them.
	 */
	public static final int OEMCFGADDR_HW_OPTIONS0 = 159;
	public static final int OEMCFGADDR_HW_OPTIONS1 = 160;
	public static final int OEMCFGADDR_HW_OPTIONS2 = 161;
	public static final int OEMCFGADDR_HW_OPTIONS3 = 162;
	public static final int OEMCFGADDR_HW_OPTIONS4 = 163;
	public static final int OEMCFGADDR_HW_OPTIONS5 = 164;
	public static final int OEMCFGADDR_HW_OPTIONS6 = 165;
	public static final int OEMCFGADDR_HW_OPTIONS7 = 166;
	public static final int OEMCFGADDR_HW_OPTIONS8 = 167;

	public static final int OEMCFGADDR_HW_OPTIONS9 = 168;
	public static final int OEMCFGADDR_HW_OPTIONSA = 169;
	public static final int OEMCFGADDR_HW_OPTIONSB = 170;
	public static final int OEMCFGADDR_HW_OPTIONSC = 171;
	public static final int OEMCFGADDR_HW_OPTIONSD = 172;
	public static final int OEMCFGADDR_HW_OPTIONSE = 173;
	public static final int OEMCFGADDR_HW_OPTIONSF = 174;
	
	public static final int OEMCFGADDR_HW_OPTIONS_FORMAT = 158;
	
	public static final int OEMCFGADDR_PROTSCH_TXTIME = 181 ;	  // Protsch_TxTime
	public static final int OEMCFGADDR_PROTSCH_FTIME = 182;

	/**
	 * 0xB7 to 0xBB are 183 to 187, filling the gap between PROTSCH_FTIME (182) and
	 * FREQCFG_CHAN_INFO (188).
	 */
	public static final int OEMCFGADDR_RESERVED_0B7 = 0xB7;
	public static final int OEMCFGADDR_RESERVED_0B8 = 0xB8;
	public static final int OEMCFGADDR_RESERVED_0B9 = 0xB9;
	public static final int OEMCFGADDR_RESERVED_0BA = 0xBA;
	public static final int OEMCFGADDR_RESERVED_0BB = 0xBB;

	public static final int OEMCFGADDR_REGULATORY_REGION = 157;
	public static final int OEMCFGADDR_RSSI_THRESHOLD = 156;

	/**
	 * With the entries around them, addresses 135 through 190 are all taken with no gaps, so a new
	 * entry in that range would overlap one.
	 */
	public static final int OEMCFGADDR_DC_OFFSET_COEFF = 138;   // DC offset compensation
	public static final int OEMCFGADDR_PROTSCH_TXTIME_OVHD = 139 ;// Protsch_TxTime overhead
	public static final int OEMCFGADDR_ANT_AVAIL = 135;         // Antenna/Port availability
	public static final int OEMCFGADDR_GPIO_AVAIL = 136;        // GPIO availability
	public static final int OEMCFGADDR_LED_AVAIL = 137;         // LED availability

	/**
	 * Highest order first: A2 at the lowest address, A0 at the highest; the REVPWR and CAL_*
	 * triples below follow the same pattern.
	 */
	public static final int OEMCFGADDR_RFCAL_FWDPWR_A2 = 145;    // 2nd order term
	public static final int OEMCFGADDR_RFCAL_FWDPWR_A1 = 146;    // 1st order term
	public static final int OEMCFGADDR_RFCAL_FWDPWR_A0 = 147;    // 0 order term

	/**
	 * Listed from NEG1 down, but addresses rise with the signed index: NEG7 at 148 through PLUS7
	 * at 155, eight consecutive words.
	 */
	public static final int OEMCFGADDR_GGAIN_NEG1_X = 151;
	public static final int OEMCFGADDR_GGAIN_NEG3_X = 150;
	public static final int OEMCFGADDR_GGAIN_NEG5_X = 149;
	public static final int OEMCFGADDR_GGAIN_NEG7_X = 148;
	public static final int OEMCFGADDR_GGAIN_PLUS1_X = 152;
	public static final int OEMCFGADDR_GGAIN_PLUS3_X = 153;
	public static final int OEMCFGADDR_GGAIN_PLUS5_X = 154;
	public static final int OEMCFGADDR_GGAIN_PLUS7_X = 155;

	public static final int OEMCFGADDR_RFCAL_FWDPWRTEMPCOMP_C0 = 175;
	public static final int OEMCFGADDR_RFCAL_FWDPWRTEMPCOMP_C1 = 176;
	public static final int OEMCFGADDR_RFCAL_FWDPWRTEMPCOMP_RFU = 177;
	public static final int OEMCFGADDR_RFCAL_FWDPWRFREQCOMP_C0 = 178;
	public static final int OEMCFGADDR_RFCAL_FWDPWRFREQCOMP_C1 = 179;
	public static final int OEMCFGADDR_RFCAL_FWDPWRFREQCOMP_RFU = 180;

	public static final int OEMCFGADDR_CAL_EPC_RSSI = 990;
	
	public static final int OEMCFGADDR_REG_INIT_CTRL = 3168;
	public static final int OEMCFGADDR_REG_INIT_DATA = 3169;

	// Custom link profile 0 words
	public static final int OEMCFGADDR_CUSTOM_LPROF0_HEADER_1 = 1536;
	/**
	 * Derived from HEADER_1, giving 1537 and 1538; INDY is a literal 1584 (HEADER_1+48), so moving
	 * HEADER_1 would not move it.
	 */
	public static final int OEMCFGADDR_CUSTOM_LPROF0_HEADER_2 = OEMCFGADDR_CUSTOM_LPROF0_HEADER_1+1;
	public static final int OEMCFGADDR_CUSTOM_LPROF0_MAC = OEMCFGADDR_CUSTOM_LPROF0_HEADER_1+2;
	public static final int OEMCFGADDR_CUSTOM_LPROF0_INDY = 1584;

	// Custom link profile 1 words
	public static final int OEMCFGADDR_CUSTOM_LPROF1_HEADER_1 = 2352;
	/**
	 * Same layout as profile 0 shifted by 816: 2353 and 2354 here, and INDY at 2400 is again
	 * HEADER_1+48 written as a literal.
	 */
	public static final int OEMCFGADDR_CUSTOM_LPROF1_HEADER_2 = OEMCFGADDR_CUSTOM_LPROF1_HEADER_1+1;
	public static final int OEMCFGADDR_CUSTOM_LPROF1_MAC = OEMCFGADDR_CUSTOM_LPROF1_HEADER_1+2;
	public static final int OEMCFGADDR_CUSTOM_LPROF1_INDY = 2400;

	// LBT values

	// LBT general
	public static final int OEMCFGADDR_LBT_RFU1 = 343 ;		//  WORD 0x157 reserved
	/**
	 * 963 opens a run that continues without gaps through EXPANSION_0 (991), including
	 * CAL_EPC_RSSI (990); the other LBT entries sit far lower at 338 to 348 and 728.
	 */
	public static final int OEMCFGADDR_LBT_CFGOPTS1 = 963 ;

	public static final int OEMCFGADDR_LBT_CORDIC = 338 ;

	public static final int OEMCFGADDR_LBT_REGCFG = 348; //WORD 0x15C
	public static final int OEMCFGADDR_LBT_RFU2 = 728; //WORD 0x2D8 reserved

	// boot options
	public static final int OEMCFGADDR_BOOTOPTS = 964;

	public static final int OEMCFGADDR_SJC_CFG = 965;

	// RFCAL_REVPWR addresses
	public static final int OEMCFGADDR_RFCAL_REVPWR_A2 = 966;
	public static final int OEMCFGADDR_RFCAL_REVPWR_A1 = 967;
	public static final int OEMCFGADDR_RFCAL_REVPWR_A0 = 968;

	// CAL_AMBIENT_TEMP constants
	public static final int OEMCFGADDR_CAL_AMBIENT_TEMP_A2 = 969;
	public static final int OEMCFGADDR_CAL_AMBIENT_TEMP_A1 = 970;
	public static final int OEMCFGADDR_CAL_AMBIENT_TEMP_A0 = 971;

	// CAL_XCVR_TEMP constants
	public static final int OEMCFGADDR_CAL_XCVR_TEMP_A2 = 972;
	public static final int OEMCFGADDR_CAL_XCVR_TEMP_A1 = 973;
	public static final int OEMCFGADDR_CAL_XCVR_TEMP_A0 = 974;

	// CAL_ANT_SENSE constants
	public static final int OEMCFGADDR_CAL_ANT_SENSE_A2 = 975;
	public static final int OEMCFGADDR_CAL_ANT_SENSE_A1 = 976;
	public static final int OEMCFGADDR_CAL_ANT_SENSE_A0 = 977;

	// Xcvr Temp Health Check Cfg address
	public static final int OEMCFGADDR_XCVR_HEALTH_CHECK_CFG = 978;

	// CAL_PA_TEMP constants
	public static final int OEMCFGADDR_CAL_PA_TEMP_A2 = 979;
	public static final int OEMCFGADDR_CAL_PA_TEMP_A1 = 980;
	public static final int OEMCFGADDR_CAL_PA_TEMP_A0 = 981;

	// CAL_PA_CURRENT constants
	public static final int OEMCFGADDR_CAL_PA_CURRENT_A2 = 982;
	public static final int OEMCFGADDR_CAL_PA_CURRENT_A1 = 983;
	public static final int OEMCFGADDR_CAL_PA_CURRENT_A0 = 984;

	// CAL_PA_BIAS constants
	public static final int OEMCFGADDR_CAL_PA_BIAS_DAC = 985;

	// Auto Low Power Cfg Constants
	public static final int OEMCFGADDR_AUTO_LOW_POWER_CONFIG = 986;
	public static final int OEMCFGADDR_AUTO_LOW_POWER_CMD_0 = 987;
	public static final int OEMCFGADDR_AUTO_LOW_POWER_CMD_1 = 988;
	public static final int OEMCFGADDR_AUTO_LOW_POWER_CMD_2 = 989;

	// More boot options
	public static final int OEMCFGADDR_BL_SERIAL_NUMBER_OPTIONS = 1022;
	
	// Gross gain
	public static final int OEMCFGADDR_GROSSGAIN_CONFIG = 1023;
	/**
	 * 1022 to 1024 form a second consecutive run after a gap above 991.
	 */
	public static final int OEMCFGADDR_CAL_GROSSGAIN_VALUE = 1024;
	
	// Expansion Cfg Constants
	public static final int OEMCFGADDR_EXPANSION_0 = 991;
	public static final int OEMCFGADDR_EXPANSION_1 = 1056;
	
	// Customer Cfg Constants
	public static final int OEMCFGADDR_CUSTOMER = 1280;
	
	// Extended Expansion Cfg Constants
	public static final int OEMCFGADDR_EXPANSION_2 = 3680;
	
	public static final int OEMCFGADDR_OEM_AUTO_INIT_1 = 8182;
	public static final int OEMCFGADDR_OEM_AUTO_INIT_2 = 8183;
}
