package com.evdazo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Java handle over a native table. Release frees the native reference once; every other method
 * passes m_Peer through unchanged.
 */
public class MclFileTable {

    /**
     * Guards Release so the native release runs at most once even when Release is called
     * repeatedly.
     */
    private AtomicBoolean isReleased = new AtomicBoolean(false);
    private long m_Peer;

    MclFileTable(long peer) {
		m_Peer = peer;
	}

    /**
     * Open a server-side record in the Data Service
     *
     * @return true if successful
     */
    public boolean Open() {
        return Open(m_Peer);
    }

    /**
     * Close a server-side record in the Data Service
     *
     * @param reason
     *            DoneReason value
     */
    public void Done(DoneReason reason) {
        Done(m_Peer, reason);
    }

    /**
     * Release reference to Database table
     */
    public synchronized void Release() {
        // getAndSet makes the first caller the only one to reach native Release; later calls do
        // nothing.
        if(!isReleased.getAndSet(true)) {
            Release(m_Peer);
        }
    }

    /**
     * Locks the currently open record
     */
    public void Lock() {
        Lock(m_Peer);
    }

    /**
     * Unlocks the currently open record
     */
    public void Unlock() {
        Unlock(m_Peer);
    }

    /**
     * Adds a record position to the table
     *
     * @return true on success
     */
    public boolean AddRecord() {
        return AddRecord(m_Peer);
    }

    /**
     * Commit changes
     *
     * @return true on success
     */
    public boolean Commit() {
        return Commit(m_Peer);
    }

    /**
     * Set a Column data in the current record
     *
     * @param column_number
     *            Column number
     * @param buffer
     *            the buffer to read from
     * @return true on success
     */
    public boolean SetColumn(int column_number, String buffer) {
        return SetColumn(m_Peer, column_number, buffer);
    }

    /**
     * Adds a reference to the Database table
     *
     * @return A Unique Session number
     */
    public long AddRefTable() {
        // Each AddRefTable should be matched by a ReleaseTable; the return values report the
        // session number and the remaining reference count.
        return AddRefTable(m_Peer);
    }

    /**
     * Releases a reference to the Database table
     *
     * @return The Current number of References to the Database table
     */
    public long ReleaseTable() {
        return ReleaseTable(m_Peer);
    }

    /**
     * Moves cursor to the beginning of the current file
     *
     * @return true on success
     */
    public boolean MoveFirst() {
        return MoveFirst(m_Peer);
    }

    /**
     * Move to Next Record on the Current Filter
     *
     * @return true on success
     */
    public boolean MoveNext() {
        return MoveNext(m_Peer);
    }

    /**
     * Move to Record Number
     *
     * @param record_number
     *            Record Number
     * @return true on success
     */
    public boolean MoveToRecord(long record_number) {
        return MoveToRecord(m_Peer, record_number);
    }

    /**
     * Get the current file record number
     *
     * @param flag
     *            true for 1 base number
     * @return the current record number
     */
    public long GetRecordNumber(boolean flag) {
        // flag picks the numbering base: true returns 1-based record numbers, false the native
        // default.
        return GetRecordNumber(m_Peer, flag);
    }

    /**
     * Get the number of available columns in the record
     *
     * @return number of available columns
     */
    public long GetNbColumns() {
        return GetNbColumns(m_Peer);
    }

    /**
     * Get an available column data on a record
     *
     * @param column_number
     *            Column Number to Access
     * @return Value of the selected column
     */
    public String GetColumn(int column_number) {
        return GetColumn(m_Peer, column_number);
    }

    /**
     * Indicates how many records are available in the table
     *
     * @return number of records
     */
    public long GetNumberOfRecords() {
        return GetNumberOfRecords(m_Peer);
    }

    private native boolean AddRecord(long mclTablePointer);

    private native long AddRefTable(long mclTablePointer);

    private native boolean Commit(long mclTablePointer);

    private native void Done(long mclTablePointer, DoneReason reason);

    private native String GetColumn(long mclTablePointer, int column_number);

    private native long GetNbColumns(long mclTablePointer);

    private native long GetNumberOfRecords(long mclTablePointer);

    private native long GetRecordNumber(long mclTablePointer, boolean flag);

    private native void Lock(long mclTablePointer);

    private native boolean MoveFirst(long mclTablePointer);

    private native boolean MoveNext(long mclTablePointer);

    private native boolean MoveToRecord(long mclTablePointer, long record_number);

    private native boolean Open(long mclTablePointer);

    private native void Release(long mclTablePointer);

    private native long ReleaseTable(long mclTablePointer);

    private native boolean SetColumn(long mclTablePointer, int column_number, String buffer);

    private native void Unlock(long mclTablePointer);

}
