/*
 * Forwards reads and writes of keyed parameters to native code, passing the handle m_Peer from the
 * constructor first in each native call. Set is overloaded for string, long, boolean and double
 * values, and Java picks the overload from the argument's static type. So Set(key, 1) resolves to
 * the long version and Set(key, 1.0f) to the double one. Results, including what the Get methods
 * do with their defaults, come straight from native code.
 */
package com.evdazo;

public class MclParameterService
{
	MclParameterService(long peer)
	{
		m_Peer = peer;
	}

	public void Reset()
	{
		Reset(m_Peer);
	}

	public boolean SetParameterFile(Scope theScope, String theFilename)
	{
		return SetParameterFile(m_Peer, theScope, theFilename);
	}

	public boolean Set(String theKey, String theValue)
	{
		return Set(m_Peer, theKey, theValue);
	}

	public boolean Set(String theKey, long theValue)
	{
		return Set(m_Peer, theKey, theValue);
	}

	public boolean Set(String theKey, boolean theValue)
	{
		return Set(m_Peer, theKey, theValue);
	}

	public boolean Set(String theKey, double theValue)
	{
		return Set(m_Peer, theKey, theValue);
	}

	public String Get(String theKey)
	{
		return Get(m_Peer, theKey);
	}

	public String Get(String theKey, String theDefaultValue)
	{
		return Get(m_Peer, theKey, theDefaultValue);
	}

	public long GetAsLong(String theKey, long theDefaultValue)
	{
		return GetAsLong(m_Peer, theKey, theDefaultValue);
	}

	public boolean GetAsBool(String theKey, boolean theDefaultValue)
	{
		return GetAsBool(m_Peer, theKey, theDefaultValue);
	}

	public double GetAsDouble(String theKey, double theDefaultValue)
	{
		return GetAsDouble(m_Peer, theKey, theDefaultValue);
	}

	public MclParameterMap GetSection(String theSection)
	{
		return GetSection(m_Peer, theSection);
	}

	public boolean ApplyChange(String theKey)
	{
		return ApplyChange(m_Peer, theKey);
	}

	private native void Reset(long peer);
	private native boolean SetParameterFile(long peer, Scope theScope, String theFilename);
	private native boolean Set(long peer, String theKey, String theValue);
	private native boolean Set(long peer, String theKey, long theValue);
	private native boolean Set(long peer, String theKey, boolean theValue);
	private native boolean Set(long peer, String theKey, double theValue);
	private native String Get(long peer, String theKey);
	private native String Get(long peer, String theKey, String theDefaultValue);
	private native long GetAsLong(long peer, String theKey, long theDefaultValue);
	private native boolean GetAsBool(long peer, String theKey, boolean theDefaultValue);
	private native double GetAsDouble(long peer, String theKey, double theDefaultValue);
	private native MclParameterMap GetSection(long peer, String theSection);
	private native boolean ApplyChange(long peer, String theKey);

	/**
	 * SetParameterFile passes the Scope constant itself to native code, not its name or ordinal.
	 */
	enum Scope {
		Local,
		User,
		Application,
		Device,
		Client
	}
	private long m_Peer;

}
