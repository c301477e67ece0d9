/*
 * Holds only the native peer pointer, set by a package-private constructor.
 */
package com.evdazo;

/**
 * A parameter of an instruction call whose type is known only at run time (MclFunctionParams.GetDynamicParameter).
 */
public class MclDynamicParameter {

    private long m_Peer;

    MclDynamicParameter(long peer) {
        m_Peer = peer;
    }
}
