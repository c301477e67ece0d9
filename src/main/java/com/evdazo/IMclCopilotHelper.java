package com.evdazo;

/**
 * The co-pilot helper, registered with MclEngineProxy.RegisterCopilotHelper.
 */
public interface IMclCopilotHelper {
}
