/*
 * Stand-in for the native engine: runs in place of MclTable's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/** The rows of a query (MclFileService.QueryTable), in file order; the file has no column names. */
@Implements(MclTable.class)
public class ShadowMclTable {

    private final ReentrantLock lock = new ReentrantLock();

    private static List<List<String>> rows(long peer) {
        return StandInEngine.state(peer);
    }

    @Implementation
    protected void Release(long peer) {
        StandInEngine.release(peer);
    }

    @Implementation
    protected String GetCellValue(long peer, long X, long Y) {
        List<List<String>> rows = rows(peer);
        if (Y < 0 || Y >= rows.size() || X < 0 || X >= rows.get((int) Y).size()) {
            return null;
        }
        return rows.get((int) Y).get((int) X);
    }

    @Implementation
    protected long GetRowIndex(long peer, long theRecordNumber) {
        return theRecordNumber;
    }

    @Implementation
    protected long GetRowFromIndex(long peer, long theRecordNumber) {
        return theRecordNumber;
    }

    @Implementation
    protected long GetCellRow(long peer, long row, String columnName) {
        return -1;
    }

    @Implementation
    protected long GetCellRow(long peer, MclPublishedFormula validFormula, String columnName) {
        return -1;
    }

    @Implementation
    protected long SelectedRow(long peer) {
        return -1;
    }

    @Implementation
    protected String ColumnName(long peer, long count) {
        return null;
    }

    @Implementation
    protected boolean Updated(long peer) {
        return false;
    }

    @Implementation
    protected void Lock(long peer) {
        lock.lock();
    }

    @Implementation
    protected boolean Trylock(long peer) {
        return lock.tryLock();
    }

    @Implementation
    protected void Unlock(long peer) {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    @Implementation
    protected long GetCount(long peer) {
        return rows(peer).size();
    }
}
