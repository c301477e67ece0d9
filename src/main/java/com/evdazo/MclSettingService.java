/*
 * Forwards named, typed settings to native code through the handle m_Peer. SetParam and GetParam
 * pass type, name and an MclVariant and return only the native boolean, and Flush sends nothing
 * but the handle.
 */
package com.evdazo;

public class MclSettingService
{
	MclSettingService(long peer)
	{
		m_Peer = peer;
	}

	public boolean SetParam(String theType,String theName, MclVariant theValue)
	{
		return SetParam(m_Peer, theType, theName, theValue);
	}
	public boolean GetParam(String theType,String theName, MclVariant theValue)
	{
		return GetParam(m_Peer, theType, theName, theValue);
	}
	public boolean Flush()
	{
		return Flush(m_Peer);
	}

	private native boolean Flush(long peer);
	private native boolean GetParam(long peer, String theType,String theName, MclVariant theValue);
	private native boolean SetParam(long peer, String theType, String theName, MclVariant theValue);


	private long m_Peer;
}
