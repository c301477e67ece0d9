package com.evdazo;

/**
 * Receives the result of a voice popup (MclVoiceService.OnPopupOpen, MclEngineProxy.RegisterVoiceResultCallback).
 */
public interface IMclVoiceResult {
}
