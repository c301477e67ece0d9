/*
 * The three states of a script value: false, true, or unknown.
 */
package com.evdazo;

/**
 * A three-state script value (MclFunctionParams.GetParamAsTristate).
 */
public enum TriState {
    eFalse,
    eTrue,
    eUnknown
}
