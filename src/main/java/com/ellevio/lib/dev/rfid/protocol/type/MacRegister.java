package com.ellevio.lib.dev.rfid.protocol.type;

/**
 * MAC register addresses, each held as a 16-bit short. Lookup returns UNKNOWN when nothing
 * matches.
 */
public enum MacRegister {

    /**
     * 0xFFFF is stored as the short -1, so valueOf(-1) returns this entry. It is declared first,
     * so it is checked before every other entry.
     */
    UNKNOWN(0xFFFF),
    //
    // MAC info registers
    //
    MAC_VER(0x0000), // MAC version
    MAC_INFO(0x0001),
    MAC_RFTRANSINFO(0x0002), // RF transceiver info
    MAC_DBG1(0x0003), // MAC DBG1 (stack usage indication)
    MAC_DBG2(0x0004), // MAC DBG2 stack base pointer
    MAC_ERROR(0x0005), // Current Error status
    MAC_LAST_ERROR(0x0006), // Last Error status
    MAC_STATE(0x0007), // MAC State
    MAC_XCVR_HEALTH_CHECK_FAIL_COUNT(0x0008), // Rx/Tx health check fail count
    MAC_LAST_COMMAND_DURATION(0x0009),
    MAC_KEY(0x000A), // 1024BA key
    MAC_ERROR_DIAGNOSTIC_SEL(0x000B),
    MAC_ERROR_DIAGNOSTIC(0x000C),
    MAC_FW_DEFAULT_VALUE_SOURCE(0x000D),
    MAC_NV_UPDATE_CONTROL(0x000E),
    MAC_BL_VER(0x000F),
    MAC_ACTIVE_FW(0x0010), // 0 -> Primary, 1 -> Backup
    MAC_FW_CRC(0x0011), // Firmware CRC

    /**
     * Addresses 0x0013 to 0x00FF are not declared, so valueOf returns UNKNOWN for them.
     */
    MAC_MICROPROCESSOR_ID(0x0012), // Firmware Microprocessor ID Version and Rev #
    //
    // Host Firmware registers
    //
    HST_ENGTEST_ARG0(0x0100), // Engineering test Arg0 (Test type specific argument)
    HST_ENGTEST_ARG1(0x0101), // Engineering test Arg1 (Test type specific argument / result)
    HST_DBG1(0x0102), // Reserved for Host Firmware/Debugger use
    HST_TX_RANDOM_DATA_DURATION(0x0104), // Test length in milliseconds (0 == forever)
    HST_TX_RANDOM_DATA_CONTROL(0x0105),
    HST_TX_RANDOM_DATA_ON_TIME(0x0106),
    HST_TX_RANDOM_DATA_OFF_TIME(0x0107),
    HST_SET_FREQUENCY_CFG(0x0108), // Frequency selection enables
    HST_SET_FREQUENCY_CHANNEL(0x0109), // Frequency channel index (when HST_SET_FREQUENCY_CFG == 0x0000)
    HST_SET_FREQUENCY_KHZ(0x010A), // Frequency channel in kHz (when HST_SET_FREQUENCY_CFG == 0x0001)
    /**
     * This setting is tied to CMD_SET_FREQUENCY in MacCommand.
     */
    HST_SET_FREQUENCY_PLLDIVMULT(0x010B), // Divider Ratio / Multiplier ratio (Must always be set when using CMD_SETFREQUENCY func[0])
    HST_SET_FREQUENCY_PLLDACCTL(0x010C), // VCO Charge Pump Current Value
    HST_TEST_FREQUENCY_PLLDIVMULT(0x010D), // Reserved for Host Firmware/Debugger use
    HST_TEST_FREQUENCY_PLLDACCTL(0x010E), // Reserved for Host Firmware/Debugger use
    HST_TEST_INVENTORY_CFG(0x0110), // Reserved for Host Firmware/Debugger use
    HST_ENGTEST_RESULT_SEL(0x0111), // Engineering Test result selector (Test type specific result selector)
    HST_ENGTEST_RESULT(0x0112), // Engineering Test result (for test type, selected by HST_ENGTEST_RESULT_SEL)
    HST_TEST_ANTENNA(0x0113), // Reserved for Host Firmware/Debugger use
    HST_TEST_RFPOWER(0x0114), // Reserved for Host Firmware/Debugger use
    HST_INJECT_RANDOM_TX_COUNT(0x0115),
    HST_TEST_MANUAL_OVERRIDE(0x0116),
    HST_FORMAT_OEM_CONFIGURATION(0x0120),
    HST_FORMAT_OEM_KEY_CHECK(0x0121),
    HST_CALIBRATION_CONTROL(0x0123),
    HST_CAL_PA_BIAS_CONFIG(0x0124),
    HST_CAL_PA_BIAS_MEASUREMENT(0x0125),
    HST_CAL_PA_BIAS_TARGET_CURRENT(0x0126),
    HST_CAL_PA_BIAS_CURRENT_PER_LSB(0x0127),
    /**
     * The block from 0x0120 to 0x0128 skips 0x0122.
     */
    HST_CAL_GROSSGAIN_CONFIG(0x0128), // Calibration configuration (retrieved from NVMEM and stored)
    HST_PWRMGMT(0x0200), // Power management configuration
    HST_CMNDIAGS(0x0201), // Common diagnostics configuration
    HST_TRACE(0x0202), // Reserved for Host Firmware/Debugger use
    HST_IMPINJ_EXTENSIONS(0x0203), // Impinj MonzaReads over/under and autoselect mode
    HST_PWRMGMT_STATUS(0x0204),
    HST_INVENTORY_PACKET_CONTROL(0x0205),
    /**
     * Regulatory and protocol scheduler registers. Addresses in this range are not contiguous.
     */
    HST_REGULATORY_REGION(0x0300), // Regulatory Region configuration
    HST_PROTSCH_LBTCFG(0x0301),
    HST_PROTSCH_FTIME(0x0303),
    HST_PROTSCH_TXTIME_ON(0x0306),
    HST_PROTSCH_TXTIME_OFF(0x0307),
    HST_PROTSCH_ADJCW(0x030A),
    HST_PROTSCH_TXTIME_ON_OVHD(0x030C),
    HST_PROTSCH_TXTIME_OFF_OVHD(0x030D),
    HST_PROTSCH_LBTRSSI(0x030E),
    HST_MBP_ADDR(0x0400), // MAC ucode memory access pointer
    HST_MBP_DATA(0x0401), // MAC ucode memory access window
    HST_LPROF_SEL(0x0408), // Link profile register read select
    HST_LPROF_ADDR(0x0409), // Link profile register write address
    HST_LPROF_DATA(0x040A), // Link profile register write data
    HST_OEM_ADDR(0x0500), // OEM area memory access pointer
    HST_OEM_DATA(0x0501), // OEM area memory access window
    HST_OEM_STRING_TYPE(0x0502), // OEM String Type
    HST_OEM_STRING_LENGTH(0x0503), // OEM String Length
    HST_OEM_STRING_CHAR_SEL(0x0504), // OEM String Character Selector
    HST_OEM_STRING_CHAR(0x0505), // OEM String Character
    /**
     * GPIO registers, which pair with CMD_RDGPIO, CMD_WRGPIO and CMD_CFGGPIO in MacCommand.
     */
    HST_GPIO_INMSK(0x0600),
    HST_GPIO_OUTMSK(0x0601),
    HST_GPIO_OUTVAL(0x0602),
    HST_GPIO_CFG(0x0603),
    /**
     * The antenna descriptor registers that follow act on whichever antenna HST_ANT_DESC_SEL
     * selects.
     */
    HST_ANT_CYCLES(0x0700), // Number of antenna cycles prior to rotation
    HST_ANT_DESC_SEL(0x0701), // Antenna Descriptor Select
    HST_ANT_DESC_CFG(0x0702), // Antenna Configuration Register, one per antenna
    MAC_ANT_DESC_STAT(0x0703), // Antenna Status Register, one per antenna
    HST_ANT_DESC_PORTDEF(0x0704),
    HST_ANT_DESC_DWELL(0x0705),
    HST_ANT_DESC_RFPOWER(0x0706),
    HST_ANT_DESC_INV_CNT(0x0707),
    /**
     * The mask registers from 0x0805 to 0x080C each carry four mask bytes, as their names say.
     */
    HST_TAGMSK_DESC_SEL(0x0800), // Tag mask selection
    HST_TAGMSK_DESC_CFG(0x0801), // Tag mask configuration
    HST_TAGMSK_BANK(0x0802),
    HST_TAGMSK_PTR(0x0803),
    HST_TAGMSK_LEN(0x0804),
    /**
     * Each register covers bytes n to n+3. Eight registers cover 32 bytes in total.
     */
    HST_TAGMSK_0_3(0x0805),
    HST_TAGMSK_4_7(0x0806),
    HST_TAGMSK_8_11(0x0807),
    HST_TAGMSK_12_15(0x0808),
    HST_TAGMSK_16_19(0x0809),
    HST_TAGMSK_20_23(0x080A),
    HST_TAGMSK_24_27(0x080B),
    HST_TAGMSK_28_31(0x080C),
    // specify tags and time tags are approx inventoriable for
    HST_QUERY_CFG(0x0900),
    HST_INV_CFG(0x0901), // Host inventory configuration register
    HST_INV_SEL(0x0902), // field determines output packet format
    HST_INV_ALG_PARM_0(0x0903), // Inventory Algorithmic parameter 0 (algorithm dependent)
    HST_INV_ALG_PARM_1(0x0904), // Inventory Algorithmic parameter 1 (algorithm dependent)
    HST_INV_ALG_PARM_2(0x0905), // Inventory Algorithmic parameter 2 (algorithm dependent)
    HST_INV_ALG_PARM_3(0x0906), // Inventory Algorithmic parameter 3 (algorithm dependent)
    HST_INV_RSSI_FILTERING_CONFIG(0x0907), // RSSI inventory round filtering configuration
    HST_INV_RSSI_FILTERING_THRESHOLD(0x0908), // RSSI inventory round filtering threshold
    HST_INV_RSSI_FILTERING_COUNT(0x0909), // RSSI inventory round filtering count
    /**
     * The EPC match data registers run from 0x0912 to 0x0921, four bytes each, for 64 bytes in
     * total.
     */
    HST_INV_EPC_MATCH_CFG(0x0911), // Inventory EPC match configurations
    HST_INV_EPCDAT_0_3(0x0912), // Inventory EPC match data
    HST_INV_EPCDAT_4_7(0x0913),
    HST_INV_EPCDAT_8_11(0x0914),
    HST_INV_EPCDAT_12_15(0x0915),
    HST_INV_EPCDAT_16_19(0x0916),
    HST_INV_EPCDAT_20_23(0x0917),
    HST_INV_EPCDAT_24_27(0x0918),
    HST_INV_EPCDAT_28_31(0x0919),
    HST_INV_EPCDAT_32_35(0x091A),
    HST_INV_EPCDAT_36_39(0x091B),
    HST_INV_EPCDAT_40_43(0x091C),
    HST_INV_EPCDAT_44_47(0x091D),
    HST_INV_EPCDAT_48_51(0x091E),
    HST_INV_EPCDAT_52_55(0x091F),
    HST_INV_EPCDAT_56_59(0x0920),
    HST_INV_EPCDAT_60_63(0x0921),
    /**
     * Statistics registers, following HST_INV_STATS_* and HST_LBT_STATS_* naming.
     */
    HST_INV_STATS_DURATION(0x0930),
    HST_INV_STATS_QUERY(0x0931),
    HST_INV_STATS_RN16RCV(0x0932),
    HST_INV_STATS_RN16TO(0x0933),
    HST_INV_STATS_EPCTO(0x0934),
    HST_INV_STATS_TAGREADS(0x0935),
    HST_INV_STATS_EPCCRC(0x0936),
    HST_LBT_STATS_INTF_DURATION(0x0937),
    HST_LBT_STATS_INTF_COUNT(0x0938),
    /**
     * Tag access registers start at 0x0A01. Nothing is declared at 0x0A00.
     */
    HST_TAGACC_DESC_CFG(0x0A01),
    HST_TAGACC_BANK(0x0A02),
    HST_TAGACC_PTR(0x0A03),
    HST_TAGACC_CNT(0x0A04),
    HST_TAGACC_LOCKCFG(0x0A05),
    HST_TAGACC_ACCPWD(0x0A06),
    HST_TAGACC_KILLPWD(0x0A07),
    /**
     * Sixteen write-data registers, from HST_TAGWRDAT_0 at 0x0A09 to HST_TAGWRDAT_15 at 0x0A18.
     */
    HST_TAGWRDAT_SEL(0x0A08),
    HST_TAGWRDAT_0(0x0A09),
    HST_TAGWRDAT_1(0x0A0A),
    HST_TAGWRDAT_2(0x0A0B),
    HST_TAGWRDAT_3(0x0A0C),
    HST_TAGWRDAT_4(0x0A0D),
    HST_TAGWRDAT_5(0x0A0E),
    HST_TAGWRDAT_6(0x0A0F),
    HST_TAGWRDAT_7(0x0A10),
    HST_TAGWRDAT_8(0x0A11),
    HST_TAGWRDAT_9(0x0A12),
    HST_TAGWRDAT_10(0x0A13),
    HST_TAGWRDAT_11(0x0A14),
    HST_TAGWRDAT_12(0x0A15),
    HST_TAGWRDAT_13(0x0A16),
    HST_TAGWRDAT_14(0x0A17),
    HST_TAGWRDAT_15(0x0A18),
    HST_TAGQTDAT(0x0A19),
    /**
     * RFTC registers start at 0x0B00. The MAC_ and HST_ prefixes are mixed within this block.
     */
    MAC_RFTC_PAPWRLEV(0x0B00), // Power Amp power level (Value comes from NVMEM, set by user, Set by software)
    HST_RFTC_PAPWRCTL_PGAIN(0x0B01), // Proportional loop gain
    HST_RFTC_PAPWRCTL_IGAIN(0x0B02), // Integral loop gain
    MAC_RFTC_REVPWRLEV(0x0B04), // Reverse power level (Set by software)
    HST_RFTC_REVPWRTHRSH(0x0B05), // Reverse power threshold
    MAC_RFTC_AMBIENTTEMP(0x0B06), // Ambient temperature (Set by software)
    HST_RFTC_AMBIENTTEMPTHRSH(0x0B07), // ERROR temperature
    MAC_RFTC_XCVRTEMP(0x0B08), // Transceiver cooked temperature reading (Set by software)
    HST_RFTC_XCVRTEMPTHRESH(0x0B09), // Temperature threshold for warning
    MAC_RFTC_PATEMP(0x0B0A), // PA cooked temperature reading (Set by software)
    HST_RFTC_PATEMPTHRSH(0x0B0B),
    HST_RFTC_PAPWRCTL_AIWDELAY(0x0B0D),
    MAC_RFTC_PAPWRCTL_STAT0(0x0B0E),
    MAC_RFTC_PAPWRCTL_STAT1(0x0B0F),
    MAC_RFTC_PAPWRCTL_STAT2(0x0B10),
    MAC_RFTC_PAPWRCTL_STAT3(0x0B11),
    HST_RFTC_ANTSENSRESTHRSH(0x0B12),
    HST_RFTC_IFLNAAGCRANGE(0x0B13),
    MAC_RFTC_LAST_ANARXGAINNORM(0x0B14),
    HST_RFTC_OPENLOOPPWRCTRL(0x0B15), // PA control value if set to load on CMD_SETPOWER, or applied as PA control if PA control is in open loop
    HST_RFTC_SJC_CFG(0x0B16),
    // RFTC calibrations (default values, and cal parameters)

    HST_RFTC_DC_OFFSET_COEFF(0x0B1A),

    /**
     * Addresses 0x0B17 to 0x0B19 and 0x0B1F are not declared.
     */
    HST_RFTC_CAL_PA_BIAS_DAC(0x0B1B),
    HST_RFTC_GROSSGAIN_CONFIG(0x0B1C),
    HST_RFTC_CAL_GROSSGAIN_SEL(0x0B1D),
    HST_RFTC_CAL_GROSSGAIN_VALUE(0x0B1E),
    /**
     * Gross gain calibration values run from 0x0B20 to 0x0B27, ordered from NEG7 to PLUS7 in steps
     * of 2.
     */
    HST_RFTC_CAL_GGNEG7_X(0x0B20),
    HST_RFTC_CAL_GGNEG5_X(0x0B21),
    HST_RFTC_CAL_GGNEG3_X(0x0B22),
    HST_RFTC_CAL_GGNEG1_X(0x0B23),
    HST_RFTC_CAL_GGPLUS1_X(0x0B24),
    HST_RFTC_CAL_GGPLUS3_X(0x0B25),
    HST_RFTC_CAL_GGPLUS5_X(0x0B26),
    HST_RFTC_CAL_GGPLUS7_X(0x0B27),
    /**
     * Three coefficients per quantity, named A2, A1 and A0, with A2 at the lowest address. The
     * same layout repeats from 0x0B80.
     */
    HST_RFTC_CAL_RFFWDPWR_A2(0x0B29),
    HST_RFTC_CAL_RFFWDPWR_A1(0x0B2A),
    HST_RFTC_CAL_RFFWDPWR_A0(0x0B2B),
    HST_RFTC_FWDPWRTHRSH(0x0B2C),
    HST_RFTC_CLKDBLR_CFG(0x0B30),
    HST_RFTC_CLKDBLR_SEL(0x0B31),
    HST_RFTC_CLKDBLR_LUTENTRY(0x0B32),
    /**
     * Frequency hopping registers run from 0x0B40 to 0x0B4A.
     */
    HST_RFTC_FRQHOPMODE(0x0B40), // Frequency Hopping/BARRAGE mode specifies sequential/random selection
    HST_RFTC_FRQHOPENTRYCNT(0x0B41), // Frequency Hopping table size
    HST_RFTC_FRQHOPTABLEINDEX(0x0B42), // Frequency Hop table index to use (if 1st bit of func[0] is set, hop table is ignored)
    MAC_RFTC_HOPCNT(0x0B43), // Current hop count
    HST_RFTC_MINHOPDUR(0x0B44), // Minimum hop time (if 1st bit of func[0] is set, hop table is ignored)
    HST_RFTC_MAXHOPDUR(0x0B45), // Maximum hop time (if 1st bit of func[0] is set, hop table is ignored)
    HST_RFTC_FRQHOPRANDSEED(0x0B46), // Random Seed value
    MAC_RFTC_FRQHOPSHFTREGVAL(0x0B47), // Shift Register value
    MAC_RFTC_FRQHOPRANDNUMCNT(0x0B48), // Random Counter Value
    HST_RFTC_FRQCHINDEX(0x0B49), // Frequency channel in use
    HST_RFTC_PLLLOCKTIMEOUT(0x0B4A),
    HST_RFTC_BERREADDELAY(0x0B4E),
    /**
     * Raw ADC readings run from 0x0B50 to 0x0B57.
     */
    MAC_RFTC_FWDRFPWRRAWADC(0x0B50), // Forward power raw ADC measurement (Set by software)
    MAC_RFTC_REVRFPWRRAWADC(0x0B51), // Reverse power raw ADC measurement (Set by software)
    MAC_RFTC_ANTSENSERAWADC(0x0B52), // Antenna sensor (VSWR) raw ADC measurement (Set by software)
    MAC_RFTC_AMBTEMPRAWADC(0x0B53), // Ambient temperature raw ADC measurement (Set by software)
    MAC_RFTC_PATEMPRAWADC(0x0B54), // PA temperature raw ADC measurement (Set by software)
    MAC_RFTC_XCVRTEMPRAWADC(0x0B55), // Transceiver temperature raw ADC measurement (Set by software)
    MAC_RFTC_PACURRENT(0x0B56), // PA current (in units of mA)
    MAC_RFTC_PACURRENTADC(0x0B57), // 16-bit ADC reading of PA current sense resistor

    HST_RFTC_ACTIVE_PROFILE(0x0B5F), // Set to currently active operating profile (Read-only, set by MAC)

    /**
     * Profile selection registers sit just below the link profile block.
     */
    HST_RFTC_CURRENT_PROFILE(0x0B60), // when set (if set to 0x0000, LSB of func[0] does nothing) to 00dd if 1st bit of func[0] is set, use this profile (instead of the current 00dd in HST_RFTC_ACTIVE_PROFILE); when cleared, profile registers are loaded from the profile specified by HST_RFTC_PROF_SEL
    HST_RFTC_PROF_SEL(0x0B61), // Link profile ID to read/write, using this register, each profile can be updated when its different than the active one
    /**
     * Link profile contents occupy 0x0B62 to 0x0B77, one register per field.
     */
    MAC_RFTC_PROF_CFG(0x0B62), // Link profile configuration bits (CmdUpdateLinkProfile sets this)
    MAC_RFTC_PROF_ID_HIGH(0x0B63), // Link profile ID (high word)
    MAC_RFTC_PROF_ID_LOW(0x0B64), // Link profile ID (low word)
    MAC_RFTC_PROF_IDVER(0x0B65), // Link profile version (warning, burst-capable)
    MAC_RFTC_PROF_PROTOCOL(0x0B66), // Link profile protocol specifier (EPC class or other) (warning, burst-capable)
    MAC_RFTC_PROF_R2TMODTYPE(0x0B67), // Link profile Reader-to-Tag modulation format(warning, burst-capable)
    MAC_RFTC_PROF_TARI(0x0B68), // Link profile value to define 'data-0', TARI (warning, burst-capable)
    MAC_RFTC_PROF_X(0x0B69), // Link profile preamble config, tag response (warning, burst-capable)
    MAC_RFTC_PROF_PW(0x0B6A), // Link profile value to define pulse width of a 'data-0' (warning, burst-capable)
    MAC_RFTC_PROF_RTCAL(0x0B6B), // Link Profile value, Reader->Tag calibration symbol (warning, burst-capable)
    MAC_RFTC_PROF_TRCAL(0x0B6C), // Link Profile value, Tag->Reader calibration symbol (warning, burst-capable)
    MAC_RFTC_PROF_DIVIDERATIO(0x0B6D), // Link Profile value, Tag->Reader divide ratio (warning, burst-capable)
    MAC_RFTC_PROF_MILLERNUM(0x0B6E), // Value to determine number of subcarrier cycles per symbol. (warning, burst-capable)
    MAC_RFTC_PROF_T2RLINKFREQ(0x0B6F), // Link Profile value, Tag->Reader link frequency (warning, burst-capable)
    MAC_RFTC_PROF_VART2DELAY(0x0B70), // Link Profile value, fine adjustment for the T1 interval (warning, burst-capable)
    MAC_RFTC_PROF_RXDELAY(0x0B71), // Link profile delay value (scaling factor)
    MAC_RFTC_PROF_MINTOTT2DELAY(0x0B72), // Link profile minimum total T2 delay
    MAC_RFTC_PROF_TXPROPDELAY(0x0B73), // Link profile transmit delay time
    MAC_RFTC_PROF_RSSIAVECFG(0x0B74), // Link profile RSSI Average Filter Configuration
    MAC_RFTC_PROF_PREAMCMD(0x0B75), // Build preamble command for reader->tag transmission
    MAC_RFTC_PROF_FSYNCCMD(0x0B76), // Build frame sync command for reader->tag transmission
    MAC_RFTC_PROF_T2WAITCMD(0x0B77), // Build T2Wait command for waiting to receive tag->reader transmission

    // RFTC control loop related calibrations (default values, and cal parameters) (warning, burst-capable)
    HST_RFTC_CAL_RFREVPWR_A2(0x0B80),
    HST_RFTC_CAL_RFREVPWR_A1(0x0B81),
    HST_RFTC_CAL_RFREVPWR_A0(0x0B82),
    HST_RFTC_CAL_AMBIENT_TEMP_A2(0x0B83),
    HST_RFTC_CAL_AMBIENT_TEMP_A1(0x0B84),
    HST_RFTC_CAL_AMBIENT_TEMP_A0(0x0B85),
    HST_RFTC_CAL_XCVR_TEMP_A2(0x0B86),
    HST_RFTC_CAL_XCVR_TEMP_A1(0x0B87),
    HST_RFTC_CAL_XCVR_TEMP_A0(0x0B88),
    HST_RFTC_CAL_ANT_SENSE_A2(0x0B89),
    HST_RFTC_CAL_ANT_SENSE_A1(0x0B8A),
    HST_RFTC_CAL_ANT_SENSE_A0(0x0B8B),
    HST_RFTC_SJC_EXTERNALLOTHRSH(0x0B8C), // SJC external LO detect level
    HST_RFTC_PA_CURRENT_TRIM(0x0B8D), // DAC trim value for RF PA current output
    HST_RFTC_CAL_PA_TEMP_A2(0x0B8E),
    HST_RFTC_CAL_PA_TEMP_A1(0x0B8F),
    HST_RFTC_CAL_PA_TEMP_A0(0x0B90),
    HST_RFTC_CAL_PA_CURRENT_A2(0x0B91),
    HST_RFTC_CAL_PA_CURRENT_A1(0x0B92),
    HST_RFTC_CAL_PA_CURRENT_A0(0x0B93),
    HST_RFTC_CAL_EPC_RSSI(0x0B94),

    /**
     * Frequency channel registers start at 0x0C01. Nothing is declared at 0x0C00 or 0x0C07.
     */
    HST_RFTC_FRQCH_SEL(0x0C01),
    HST_RFTC_FRQCH_CFG(0x0C02),
    HST_RFTC_FRQCH_DESC_PLLDIVMULT(0x0C03),
    HST_RFTC_FRQCH_DESC_PLLDACCTL(0x0C04),
    MAC_RFTC_FRQCH_DESC_PLLLOCKSTAT0(0x0C05),
    MAC_RFTC_FRQCH_DESC_PLLLOCKSTAT1(0x0C06),
    HST_RFTC_FRQCH_CMDSTART(0x0C08),
    HST_RFTC_PLL_LAST_LOCK_FREQ(0x0C09),

    /**
     * A single entry at 0x0F00 stands for the reserved engineering test block.
     */
    RESERVED_CUSTOMER(0x0F00), // Reserved engineering test block for customer use

    /**
     * 0xF000 is above 0x7FFF, so the cast in the constructor stores it as the short -4096.
     */
    HST_CMD(0xF000) // Command register (initiates operations)
    ;

    private final short mValue;
    /**
     * The cast keeps the low 16 bits. Every address up to 0x0F00 stays positive, while 0xF000 and
     * 0xFFFF become negative.
     */
    MacRegister(int value) {
        mValue = (short)value;
    }

    /**
     * Returns the signed short. For HST_CMD this is -4096, not 0xF000.
     */
    public short getValue() { return this.mValue; }
    /**
     * Compares the widened short with the int argument and does no masking. valueOf(0xF000)
     * returns UNKNOWN, while valueOf(-4096) returns HST_CMD.
     */
    public static MacRegister valueOf(int value) {
        for(MacRegister reg : MacRegister.values())
        {
            // The match is exact, so arguments above 0xFFFF never match any entry.
            if (reg.getValue() == value)
                return reg;
        }
        // Also returned for the gaps between declared addresses, such as 0x0103 or 0x0C00.
        return MacRegister.UNKNOWN;
    }
}
