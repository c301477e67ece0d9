package com.ellevio.lib.dev.rfid.protocol.type;

/**
 * Host packet type codes, each held as a 16-bit value. Lookup falls back to
 * RFID_PACKET_TYPE_UNKNOWN instead of throwing.
 */
public enum HostPacketType {
    /**
     * 0xFFFF is stored as the short -1. It is declared first, so a lookup of 0xFFFF or -1 stops
     * here.
     */
    RFID_PACKET_TYPE_UNKNOWN(0xFFFF),
    RFID_PACKET_TYPE_COMMAND_BEGIN(0x0000),
    RFID_PACKET_TYPE_COMMAND_END(0x0001),
    RFID_PACKET_TYPE_ANTENNA_CYCLE_BEGIN(0x0002),
    RFID_PACKET_TYPE_ANTENNA_BEGIN(0x0003),
    RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN(0x0004),
    RFID_PACKET_TYPE_18K6C_INVENTORY(0x0005),
    RFID_PACKET_TYPE_18K6C_TAG_ACCESS(0x0006),
    RFID_PACKET_TYPE_ANTENNA_CYCLE_END(0x0007),
    RFID_PACKET_TYPE_ANTENNA_END(0x0008),
    RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_END(0x0009),
    RFID_PACKET_TYPE_INVENTORY_CYCLE_BEGIN(0x000A),
    RFID_PACKET_TYPE_INVENTORY_CYCLE_END(0x000B),
    RFID_PACKET_TYPE_CARRIER_INFO(0x000C),
    RFID_PACKET_TYPE_COMMAND_ACTIVE(0x000E),

    /**
     * This group sits at 0x1000 plus a base code, for example 0x1004.
     */
    RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN_DIAGS(0x1004),
    RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_END_DIAGS(0x1005),
    RFID_PACKET_TYPE_18K6C_INVENTORY_DIAGS(0x1006),
    RFID_PACKET_TYPE_INVENTORY_CYCLE_END_DIAGS(0x1008),
    RFID_PACKET_TYPE_SJC_SCANRESULT(0x1009),
    RFID_PACKET_TYPE_TX_RANDOM_DATA_STATUS(0x100A),
    RFID_PACKET_TYPE_CSM_PROTSCHED_SM_STATUS(0x100B),
    RFID_PACKET_TYPE_CSM_PROTSCHED_LBT_STATUS(0x100C),

    RFID_PACKET_TYPE_NONCRITICAL_FAULT(0x2000),

    // Range: 0x3000 - 0x3FFF
    RFID_PACKET_TYPE_ENGTESTPAT_ZZS(0x3000),     // Engtest pattern -- All Zeros
    RFID_PACKET_TYPE_ENGTESTPAT_FFS(0x3001),     // Engtest pattern -- All Ones
    RFID_PACKET_TYPE_ENGTESTPAT_W1S(0x3002),     // Engtest pattern -- Walking Ones
    RFID_PACKET_TYPE_ENGTESTPAT_W0S(0x3003),     // Engtest pattern -- Walking Zeros
    RFID_PACKET_TYPE_ENGTESTPAT_BND(0x3004),     // Engtest pattern -- Boundary condition/checker board
    RFID_PACKET_TYPE_MBP_READ_REG(0x3005),        // Engtest MBP Register Read
    RFID_PACKET_TYPE_GPIO_READ(0x3006),          // Engtest GPIO Read
    RFID_PACKET_TYPE_OEMCFG_READ(0x3007),        // Engtest OEM Config Read
    RFID_PACKET_TYPE_ENG_RSSI(0x3008),           // Engtest RSSI Read
    RFID_PACKET_TYPE_ENG_INVSTATS(0x3009),       // Engtest statistics test
    RFID_PACKET_TYPE_ENG_BERTSTRESULT(0x300A),   // BERT mode test result reply
    RFID_PACKET_TYPE_NVMEMUPDCFG(0x300B),        // NVMem Update Configuration
    RFID_PACKET_TYPE_LPROF_READ_REG(0x300C),
    RFID_PACKET_TYPE_RES6(0x300D),
    RFID_PACKET_TYPE_ENG_XY(0x300E),             // Engtest XY readout
    // Range: 0x4000 - 0x4FFF
    RFID_PACKET_TYPE_DEBUG(0x4000);

    private final short mType;
    /**
     * Masking then casting keeps only the low 16 bits. For example, 0x3000 stays 0x3000 and 0xFFFF
     * becomes -1.
     */
    private HostPacketType(int value) { this.mType = (short)(0xFFFF & value); }
    public short getType() { return mType; }
    public static HostPacketType valueOf(int value) {
        for(HostPacketType type : HostPacketType.values()) {
            // The argument gets the same mask and cast as the stored codes, so the comparison is
            // between equal 16-bit forms. Bits above 16 are ignored, so 0x10005 matches
            // RFID_PACKET_TYPE_18K6C_INVENTORY (0x0005).
            if (type.getType() == (short)(0xFFFF & value))
                return type;
        }
        // Reached for codes in the gaps, such as 0x000D or 0x1007.
        return HostPacketType.RFID_PACKET_TYPE_UNKNOWN;
    }
}
