/*
 * Declared in Gen2 bank order, so each ordinal, 0 to 3, equals the bank number.
 */
package com.evdazo.android.common.util.rfid.config;

/**
 * Memory banks of a Gen2 tag: reserved (passwords), EPC, TID and user memory.
 */
public enum MemoryBank {
    RSV, EPC, TID, USR
}
