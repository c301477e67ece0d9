/*
 * Holds only the formula's native pointer and has no Java methods of its own.
 */
package com.evdazo;

/**
 * A formula published by the script, used to find a table row (MclTable.GetCellRow).
 */
public class MclPublishedFormula {

    private long m_Peer;

    MclPublishedFormula(long peer) {
        m_Peer = peer;
    }
}
