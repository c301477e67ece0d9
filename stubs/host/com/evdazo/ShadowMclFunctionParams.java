/*
 * Stand-in for the native engine: runs in place of MclFunctionParams's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/** The parameters of a call: index 0 the function name, then literals and "$name" variables. */
@Implements(MclFunctionParams.class)
public class ShadowMclFunctionParams {

    private static Object arg(long peer, long pidx) {
        List<Object> params = StandInEngine.state(peer);
        return StandInEngine.argument(params, pidx);
    }

    private static Object param(long peer, long pidx) {
        List<Object> params = StandInEngine.state(peer);
        return pidx >= 0 && pidx < params.size() ? params.get((int) pidx) : null;
    }

    @Implementation
    protected long Count(long mclFunctionParamsPointer) {
        return StandInEngine.<List<Object>>state(mclFunctionParamsPointer).size();
    }

    @Implementation
    protected MclDynamicParameter GetDynamicParameter(long mclFunctionParamsPointer, long parameterIndex) {
        Object param = param(mclFunctionParamsPointer, parameterIndex);
        return param == null ? null : new MclDynamicParameter(StandInEngine.newPeer(param));
    }

    @Implementation
    protected boolean GetParamAsBool(long mclFunctionParamsPointer, long pidx, boolean defval) {
        Object value = arg(mclFunctionParamsPointer, pidx);
        return StandInEngine.isEmpty(value) ? defval : StandInEngine.asBool(value);
    }

    @Implementation
    protected char GetParamAsByte(long mclFunctionParamsPointer, long pidx, char defval) {
        Object value = arg(mclFunctionParamsPointer, pidx);
        return StandInEngine.isEmpty(value) ? defval : StandInEngine.asString(value).charAt(0);
    }

    @Implementation
    protected double GetParamAsDouble(long mclFunctionParamsPointer, long pidx, double defval) {
        Object value = arg(mclFunctionParamsPointer, pidx);
        return StandInEngine.isEmpty(value) ? defval : StandInEngine.asDouble(value);
    }

    @Implementation
    protected String GetParamAsFilename(long mclFunctionParamsPointer, long pidx, boolean checkAlias, String defaultValue, StringBuffer returnedVirtualPortLocked) {
        Object value = arg(mclFunctionParamsPointer, pidx);
        String name = StandInEngine.isEmpty(value) ? defaultValue : StandInEngine.asString(value);
        return checkAlias ? StandInEngine.resolve(name) : name;
    }

    @Implementation
    protected MclDynamicVariable GetParamAsIMclDynamicVariable(long mclFunctionParamsPointer, long pidx, boolean defval) {
        Object param = param(mclFunctionParamsPointer, pidx);
        return param instanceof StandInEngine.VarRef ? new MclDynamicVariable(StandInEngine.newPeer(param)) : null;
    }

    /** Only a variable holding raw data gives raw data; a text argument gives null. */
    @Implementation
    protected MclRawData GetParamAsIMclRawData(long mclFunctionParamsPointer, long index) {
        Object value = arg(mclFunctionParamsPointer, index);
        return value instanceof byte[] ? new MclRawData(StandInEngine.newPeer(ShadowMclRawData.buffer((byte[]) value))) : null;
    }

    @Implementation
    protected String GetParamAsIMclString(long mclFunctionParamsPointer, long pidx, String defval) {
        Object value = arg(mclFunctionParamsPointer, pidx);
        return value == null ? defval : StandInEngine.asString(value);
    }

    @Implementation
    protected MclVariable GetParamAsIMclVariable(long mclFunctionParamsPointer, long pidx) {
        Object param = param(mclFunctionParamsPointer, pidx);
        return param instanceof StandInEngine.VarRef ? new MclVariable(StandInEngine.newPeer(param)) : null;
    }

    @Implementation
    protected long GetParamAsLong(long mclFunctionParamsPointer, long pidx, long defval) {
        Object value = arg(mclFunctionParamsPointer, pidx);
        return StandInEngine.isEmpty(value) ? defval : StandInEngine.asLong(value);
    }

    @Implementation
    protected TriState GetParamAsTristate(long mclFunctionParamsPointer, long pidx, TriState defval) {
        Object value = arg(mclFunctionParamsPointer, pidx);
        if (StandInEngine.isEmpty(value)) {
            return defval;
        }
        try {
            return StandInEngine.asBool(value) ? TriState.eTrue : TriState.eFalse;
        } catch (IllegalArgumentException e) {
            return TriState.eUnknown;
        }
    }

    @Implementation
    protected long GetParamAsUnsignedLong(long mclFunctionParamsPointer, long pidx, long defval) {
        return GetParamAsLong(mclFunctionParamsPointer, pidx, defval);
    }

    @Implementation
    protected boolean IsEmpty(long mclFunctionParamsPointer, long pidx) {
        return param(mclFunctionParamsPointer, pidx) == null;
    }
}
