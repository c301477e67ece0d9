/*
 * Forwards form, screen, popup, focus and control-state events to native code, always passing the
 * handle m_Peer from the constructor first. Each public method is a direct pass-through that
 * returns the native result, which is a boolean for most of them. Java keeps no state besides the
 * handle, so it enforces no order between calls such as StartForm and EndForm.
 */
package com.evdazo;

public class MclVoiceService
{
	MclVoiceService(long peer)
	{
		m_Peer = peer;
	}

	/**
	 * StartForm takes a token and a form name, while EndForm takes no arguments beyond the handle.
	 */
	public boolean StartForm(long theToken, String theFormName)
	{
		return StartForm(m_Peer, theToken, theFormName);
	}

	public boolean EndForm()
	{
		return EndForm(m_Peer);
	}

	public boolean OnDestroyScreen(long theToken, long theScreenId)
	{
		return OnDestroyScreen(m_Peer, theToken, theScreenId);
	}

	/**
	 * The coordinates travel as a single String and are not parsed or checked in Java.
	 */
	public boolean AddVoiceObject(long theId, String theCoordinates, boolean theListBook, boolean theInteract)
	{
		return AddVoiceObject(m_Peer, theId, theCoordinates, theListBook, theInteract);
	}

	public boolean OnVoiceKeycode(String theKeyCode)
	{
		return OnVoiceKeycode(m_Peer, theKeyCode);
	}

	/**
	 * Hands theCallback object to native code and returns the long it produces. OnPopupClose takes
	 * a long token, but Java does not connect the two values.
	 */
	public long OnPopupOpen(IMclVoiceResult theCallback, boolean theManualMode)
	{
		return OnPopupOpen(m_Peer, theCallback, theManualMode);
	}

	public boolean OnPopupClose(long theToken)
	{
		return OnPopupClose(m_Peer, theToken);
	}

	public boolean RequestCalibration()
	{
		return RequestCalibration(m_Peer);
	}

	public boolean RequestShowSettings()
	{
		return RequestShowSettings(m_Peer);
	}

	public boolean OnCloseUserPreferences()
	{
		return OnCloseUserPreferences(m_Peer);
	}

	/**
	 * The control id and flags go to native code untouched, and the boolean result is native's
	 * report.
	 */
	public boolean OnControlSetFocus(long theControlId, boolean theRecordFocus)
	{
		return OnControlSetFocus(m_Peer, theControlId, theRecordFocus);
	}
	public boolean OnControlChangeState(long theControlId, boolean theEnabled, boolean theVisible)
	{
		return OnControlChangeState(m_Peer, theControlId, theEnabled, theVisible);
	}
	/**
	 * Returns whatever string native code yields for the identifier, with no lookup or fallback in
	 * Java.
	 */
	public String GetStringResource(String stringResourceId)
	{
		return GetStringResource(m_Peer,stringResourceId);
	}
	public boolean IsVoiceProject()
	{
		return IsVoiceProject(m_Peer);
	}

	private native boolean IsVoiceProject(long peer);
	private native String GetStringResource(long peer, String stringResourceId);
	private native boolean OnControlSetFocus(long peer, long theControlId, boolean theRecordFocus);
	private native boolean OnControlChangeState(long peer, long theControlId, boolean theEnabled, boolean theVisible);
	private native boolean OnCloseUserPreferences(long peer);
	private native boolean RequestShowSettings(long peer);
	private native boolean RequestCalibration(long peer);
	private native boolean OnPopupClose(long peer, long theToken);
	private native long OnPopupOpen(long peer, IMclVoiceResult theCallback, boolean theManualMode);
	private native boolean OnVoiceKeycode(long peer, String theKeyCode);
	private native boolean AddVoiceObject(long peer, long theId, String theCoords, boolean theListBook, boolean theInteract);
	private native boolean OnDestroyScreen(long peer, long theToken, long theScreenId);
	private native boolean EndForm(long peer);
	private native boolean StartForm(long peer, long theToken, String theFormName);
	private long m_Peer;
}
