package com.evdazo;

@SuppressWarnings("javadoc")
public class MclFunctionParams {

    private long m_Peer;

    public MclFunctionParams(long mclFunctionParamsPointer) {
		m_Peer = mclFunctionParamsPointer;
	}

    /**
     * Offset added to every caller index before native access; for example, with 1 native
     * parameters 1..n appear as 0..n-1.
     */
    protected int startIndex = 0;

    /**
     * Return the number of parameters in the subroutine call.
     * @return number of parameters in the sub routine call.
     */
    public long Count() {
        // Count excludes the skipped leading parameters: 5 native parameters with startIndex 2
        // give 3.
        return Count(m_Peer) - startIndex;
    }

    /**
     * Returns true if this “pidx” parameter was omitted
     * @param pidx index of the parameter
     * @return true if this “pidx” parameter was omitted
     */
    public boolean IsEmpty(long pidx){
        return IsEmpty(m_Peer, pidx + startIndex);
    }

    /**
     * Gets a parameter as Byte. 'defval' is returned if the parameter is omitted.
     * @param pidx index of the parameter
     * @param defval default value
     * @return value of the parameter, or defaultValue is the parameter omitted.
     */
    public char GetParamAsByte(long pidx, char defval){
        return GetParamAsByte(m_Peer, startIndex + pidx, defval);
    }

    /**
     * Gets a parameter as a CMT_BOOL. 'defaultValue' is returned if the parameter is omitted.
     *
     * @param parameterIndex
     *            parameter index starting at 0
     * @param defaultValue
     *            value returned when the parameter is omitted
     * @return The parameter at the given index or defaultValue when the
     *         parameter was omitted.
     * @throws Throwable
     *             if the parameter is an array or not of boolean type
     */
    public boolean GetParamAsBool(long parameterIndex, boolean defaultValue) {
        return GetParamAsBool(m_Peer, startIndex + parameterIndex, defaultValue);
    }

    /**
     * Gets a parameter as a Tristate. 'defaultValue' is returned if the parameter is omitted.
     *
     * @param parameterIndex
     *            parameter index starting at 0
     * @param defaultValue
     *            value returned when the parameter is omitted
     * @return The parameter at the given index or defaultValue when the
     *         parameter was omitted.
     * @throws Throwable
     *             if the parameter is an array or not of boolean type
     */
    public TriState GetParamAsTristate(long parameterIndex, TriState defaultValue) {
        return GetParamAsTristate(m_Peer, startIndex + parameterIndex, defaultValue);
    }

    // -----------------------------------------------------------------------------------
    /**
     * Gets a parameter as a CMT_DOUBLE. 'defval' is returned if the parameter is omitted.
     *
     * @param parameterIndex parameter index starting at 0
     * @param defaultValue Default value to be returned when the parameter is omitted
     * @return The parameter at the given index or defaultValue when the parameter was
     * omitted.
     * @throws Throwable If the parameter is an array or is not of numeric type
     */
    public double GetParamAsDouble(long parameterIndex, double defaultValue) {
        return GetParamAsDouble(m_Peer, startIndex + parameterIndex, defaultValue);
    }


    /**
     * Gets a parameter as a CMT_LONG. 'defval' is returned if the parameter is omitted.
     *
     * @param parameterIndex parameter index starting at 0
     * @param defaultValue Value to be returned when the parameter is omitted
     * @return The parameter at the given index or defaultValue if the parameter was omitted.
     * @throws Throwable If the parameter is an array or is not of numeric type
     */
    public long GetParamAsLong(long parameterIndex, long defaultValue) {
        return GetParamAsLong(m_Peer, startIndex + parameterIndex, defaultValue);
    }


    // -----------------------------------------------------------------------------------
    /**
     * Gets a parameter as a CMT_UINT32. 'defval' is returned if the parameter is omitted.
     *
     * @param pidx parameter index starting at 0
     * @param defval Default value to be returned when the parameter is omitted
     * @return The parameter at the given index or defaultValue if the parameter was omitted.
     * @throws Throwable If the parameter is an array or is not of numeric type
     */
    public long GetParamAsUnsignedLong(long pidx, long defval){
        return GetParamAsLong(m_Peer, startIndex + pidx, defval);
    }


    /**
     * Gets an IMclString implementation for the parameter.
     * <p>Parameter must be completly know at the time of the calling. <b>Know type is required.</b></p>
     * <p>GetDynamicParameter and GetParamAsIMclDynamicVariable must be used for anyother case.</p>
     * @param pidx
     * @param defval
     * @return IMclString corresponding to the parameter.
     */
    public String GetParamAsIMclString(long pidx, String defval) {
        return GetParamAsIMclString(m_Peer, startIndex + pidx, defval);
    }

    /**
     * Gets a parameter as a IMclVariable.
     * <p><b>Always fail</b> when the parameter are associated to a dynamic variable and not locked.</p>
     * @param pidx
     * @return IMclVariable for the parameter
     */
    public MclVariable GetParamAsIMclVariable(long pidx) {
        return GetParamAsIMclVariable(m_Peer, pidx + startIndex);
    }



    /**
     * Gets a parameter as a dynamic variable.
     * The IMclDynamicVariable provided can be used to get the runtime value and the runtime type of the parameter.
     * Dynamic variable can be (Bool/Tristate/Double/Long/String or Array).
     *
     * @param pidx index of the parameter
     * @param defval default value
     * @return Dymanic Variable associated to parameter
     * @see #GetDynamicParameter(long)
     */
    public MclDynamicVariable GetParamAsIMclDynamicVariable(long pidx, boolean defval) {
        return GetParamAsIMclDynamicVariable(m_Peer, startIndex + pidx, defval);
    }

    /**
     * Get a DynamicParameter for the parameter at the given index.
     * <p>
     * Startup parameter are not put in DynamicVariable by defaul. So to remove the decision overhead GetDynamicParameter must be used.
     * </p>
     *
     * @param parameterIndex
     *            parameter index
     * @return MclDynamicParameter corresponding to that parameter
     */
    public MclDynamicParameter GetDynamicParameter(long parameterIndex) {
        return GetDynamicParameter(m_Peer, parameterIndex + startIndex);
    }

    /**
     * Gets the parameter as a filename.
     *
     * Aliases are resolved in the following fashion
     * <ul>
     * <li>If more than one character and it starts with 'N[0-9]'</li>
     * <li>If more than one character and it starts with '?'</li>
     * <li>If more than one character and it starts with '\'</li>
     * <li>If more than one character and contains ':'</li>
     * <li>If more than one character and it starts with '<'</li>
     * </ul>
     *
     * @param parameterIndex parameter index (0 base)
     * @param checkAlias when true Alias will be resolved
     * @param defaultValue default value returned
     * @param returnedVirtualPort after parameter resolution, not supposed to be closed
     * @return an absolute filename
     */
    public String GetParamAsFilename(long parameterIndex, boolean checkAlias, String defaultValue, StringBuffer returnedVirtualPort) {
        // returnedVirtualPort is filled by native code after resolution and is not supposed to be
        // closed by the caller.
        return GetParamAsFilename(m_Peer, startIndex + parameterIndex, checkAlias, defaultValue, returnedVirtualPort);
    }


    /**
     * Gets the parameter as a filename.
     *
     * Aliases are resolved in the following fashion
     * <ul>
     * <li>If more than one character and it starts with 'N[0-9]' </li>
     * <li>If more than one character and it starts with '?' </li>
     * <li>If more than one character and it starts with '\' </li>
     * <li>If more than one character and contains ':' </li>
     * <li>If more than one character and it starts with '<' </li>
     * </ul>
     *
     * @param parameterIndex parameter index (0 base)
     * @param checkAlias when true Alias will be resolved
     * @param defaultValue default value returned
     * @return an absolute filename
     */
    public String GetParamAsFilename(long parameterIndex, boolean checkAlias, String defaultValue) {
        // Passes null for the virtual port, so no port is handed back.
        return GetParamAsFilename(m_Peer, startIndex + parameterIndex, checkAlias, defaultValue, null);
    }

    /**
     * Gets buffer as a raw data. This native is optimized.
     */
    public MclRawData GetParamAsIMclRawData(long index) {
        return GetParamAsIMclRawData(m_Peer, startIndex + index);
    }


    public long getPeer() {
        return m_Peer;
    }




    /**
     * The new view shares the same native pointer and is not offset from this one's startIndex;
     * the argument is an absolute offset into the native list.
     */
    public MclFunctionParams subFunctionParams(int startIndex) {
        MclFunctionParams result = new MclFunctionParams(m_Peer);
        result.startIndex = startIndex;
        return result;
    }


    // =================================================================
    // NATIVES
    // =================================================================

    private native long Count(long mclFunctionParamsPointer);

    private native MclDynamicParameter GetDynamicParameter(long mclFunctionParamsPointer, long parameterIndex);

    private native boolean GetParamAsBool(long mclFunctionParamsPointer, long pidx, boolean defval);

    private native char GetParamAsByte(long mclFunctionParamsPointer, long pidx, char defval);

    private native double GetParamAsDouble(long mclFunctionParamsPointer, long pidx, double defval);

    private native String GetParamAsFilename(long mclFunctionParamsPointer, long pidx, boolean checkAlias, String defaultValue, StringBuffer returnedVirtualPortLocked);

    private native MclDynamicVariable GetParamAsIMclDynamicVariable(long mclFunctionParamsPointer, long pidx, boolean defval);

    private native MclRawData GetParamAsIMclRawData(long mclFunctionParamsPointer, long index);

    private native String GetParamAsIMclString(long mclFunctionParamsPointer, long pidx, String defval);

    private native MclVariable GetParamAsIMclVariable(long mclFunctionParamsPointer, long pidx);

    private native long GetParamAsLong(long mclFunctionParamsPointer, long pidx, long defval);

    private native TriState GetParamAsTristate(long mclFunctionParamsPointer, long pidx, TriState defval);

    private native long GetParamAsUnsignedLong(long mclFunctionParamsPointer, long pidx, long defval);

    private native boolean IsEmpty(long mclFunctionParamsPointer, long pidx);
}
