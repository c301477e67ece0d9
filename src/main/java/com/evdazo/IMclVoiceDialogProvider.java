package com.evdazo;

/**
 * Provides the voice dialogs, registered with MclEngineProxy.RegisterVoiceDialogProvider.
 */
public interface IMclVoiceDialogProvider {
}
