/*
 * Wraps a native table reached through the handle m_Peer. Cell values, row lookups, column names,
 * update state, locking and row count are each forwarded to a native method with the handle first.
 * Release, Lock and Unlock return nothing, so their effect shows only through later native calls.
 */
package com.evdazo;

public class MclTable
{
	MclTable(long peer)
	{
		m_Peer = peer;
	}

	public void Release()
	{
		Release(m_Peer);
	}
	public String GetCellValue(long X, long Y)
	{
		return GetCellValue(m_Peer, X, Y);
	}
	/**
	 * Forwards its argument to GetRowIndex, whereas getIndexForRecordNumber below forwards to
	 * GetRowFromIndex.
	 */
	public long getRecordNumberForIndex(long theRecordNumber)
	{
		return GetRowIndex(theRecordNumber);
	}
	public long GetRowIndex(long theRecordNumber)
	{
		return GetRowIndex(m_Peer, theRecordNumber);
	}



	public long getIndexForRecordNumber(long theRecordNumber)
	{
		return GetRowFromIndex(theRecordNumber);
	}
	public long GetRowFromIndex(long theRecordNumber)
	{
		return GetRowFromIndex(m_Peer, theRecordNumber);
	}
	public long GetCellRow(long row, String columnName)
	{
		return GetCellRow(m_Peer, row, columnName);
	}
	/**
	 * Java picks the native GetCellRow overload from the static type of the first argument, a row
	 * number or an MclPublishedFormula.
	 */
	public long GetCellRow(MclPublishedFormula validFormula, String columnName)
	{
		return GetCellRow(m_Peer, validFormula, columnName);
	}
	public long SelectedRow()
	{
		return SelectedRow(m_Peer);
	}
	public String ColumnName(long count)
	{
		return ColumnName(m_Peer, count);
	}
	public boolean Updated()
	{
		return Updated(m_Peer);
	}
	/**
	 * Nothing in Java tracks whether a lock is held or releases it on an exception; Trylock only
	 * returns what native code reports.
	 */
	public void Lock()
	{
		Lock(m_Peer);
	}
	public boolean Trylock()
	{
		return Trylock(m_Peer);
	}
	public void Unlock()
	{
		Unlock(m_Peer);
	}
	public long GetCount()
	{
		return GetCount(m_Peer);
	}

	private native void Release(long peer);
	private native String GetCellValue(long peer, long X, long Y);
	private native long GetRowIndex(long peer, long theRecordNumber);
	private native long GetRowFromIndex(long peer, long theRecordNumber);
	private native long GetCellRow(long peer, long row, String columnName);
	private native long GetCellRow(long peer, MclPublishedFormula validFormula, String columnName);
	private native long SelectedRow(long peer);
	private native String ColumnName(long peer, long count);
	private native boolean Updated(long peer);
	private native void Lock(long peer);
	private native boolean Trylock(long peer);
	private native void Unlock(long peer);
	private native long GetCount(long peer);
	private long m_Peer;
}
