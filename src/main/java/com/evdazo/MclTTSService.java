/*
 * Sends a text prompt to native code through the handle m_Peer.
 */
package com.evdazo;

public class MclTTSService
{
	MclTTSService(long peer)
	{
		m_Peer = peer;
	}

	/**
	 * This is the only public entry, and it fixes the flags: interrupt false, clear queue false,
	 * reference replay true and theDecodeProcddpunction false, so callers cannot change them.
	 */
	public boolean PromptOut(String thePrompt)
	{
		return PromptOut(thePrompt, false, false, true, false);
	}

	private boolean PromptOut(String thePrompt, boolean theInterrupt, boolean theClearQueue, boolean theReferenceReplay, boolean theDecodeProcddpunction)
	{
		return PromptOut(m_Peer, thePrompt, theInterrupt, theClearQueue, theReferenceReplay, theDecodeProcddpunction);
	}

	private native boolean PromptOut(long peer, String thePrompt, boolean theInterrupt, boolean theClearQueue, boolean theReferenceReplay, boolean theDecodeProcddpunction);

	private long m_Peer;
}
