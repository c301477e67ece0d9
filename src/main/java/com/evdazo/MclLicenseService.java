/*
 * Reads values by section and identifier from native code through a handle. Every public getter
 * passes m_Peer along with its arguments to the matching native method and returns its result
 * unchanged. The handle is set once by the package-private constructor and never checked here.
 */
package com.evdazo;

public class MclLicenseService
{
	MclLicenseService(long peer)
	{
		m_Peer = peer;
	}

	public String GetValue(String theSection, String theIdentifier)
	{
		return GetValue(m_Peer, theSection, theIdentifier);
	}

	public long GetLongValue(String theSection, String theIdentifier, long theDefault)
	{
		return GetLongValue(m_Peer, theSection, theIdentifier, theDefault);
	}

	public boolean GetBoolValue(String theSection, String theIdentifier, boolean theDefault)
	{
		return GetBoolValue(m_Peer, theSection, theIdentifier, theDefault);
	}

	private native String GetValue(long peer, String theSection, String theIdentifier);
	private native long GetLongValue(long peer, String theSection, String theIdentifier, long theDefault);
	private native boolean GetBoolValue(long peer, String theSection, String theIdentifier, boolean theDefault);

	private long m_Peer;
}
