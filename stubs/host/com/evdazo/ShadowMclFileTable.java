/*
 * Stand-in for the native engine: runs in place of MclFileTable's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** A file table: records are lines of its file, columns separated by tabs. */
@Implements(MclFileTable.class)
public class ShadowMclFileTable {

    private static final AtomicLong sessions = new AtomicLong();

    private static StandInEngine.Table table(long peer) {
        return StandInEngine.state(peer);
    }

    private static List<String> record(long peer) {
        StandInEngine.Table table = table(peer);
        return table.current >= 0 && table.current < table.records.size() ? table.records.get(table.current) : null;
    }

    @Implementation
    protected boolean AddRecord(long mclTablePointer) {
        StandInEngine.Table table = table(mclTablePointer);
        table.records.add(new ArrayList<String>());
        table.current = table.records.size() - 1;
        return true;
    }

    @Implementation
    protected long AddRefTable(long mclTablePointer) {
        table(mclTablePointer).refs++;
        return sessions.incrementAndGet();
    }

    @Implementation
    protected boolean Commit(long mclTablePointer) {
        return StandInEngine.commit(table(mclTablePointer));
    }

    @Implementation
    protected void Done(long mclTablePointer, DoneReason reason) {
        if (reason == DoneReason.eWriteDone) {
            StandInEngine.commit(table(mclTablePointer));
        }
    }

    @Implementation
    protected String GetColumn(long mclTablePointer, int column_number) {
        List<String> record = record(mclTablePointer);
        if (record == null) {
            return null;
        }
        return column_number >= 0 && column_number < record.size() ? record.get(column_number) : "";
    }

    @Implementation
    protected long GetNbColumns(long mclTablePointer) {
        List<String> record = record(mclTablePointer);
        return record == null ? 0 : record.size();
    }

    @Implementation
    protected long GetNumberOfRecords(long mclTablePointer) {
        return table(mclTablePointer).records.size();
    }

    @Implementation
    protected long GetRecordNumber(long mclTablePointer, boolean flag) {
        return table(mclTablePointer).current + (flag ? 1 : 0);
    }

    @Implementation
    protected void Lock(long mclTablePointer) {
        table(mclTablePointer).lock.lock();
    }

    @Implementation
    protected boolean MoveFirst(long mclTablePointer) {
        StandInEngine.Table table = table(mclTablePointer);
        table.current = table.records.isEmpty() ? -1 : 0;
        return !table.records.isEmpty();
    }

    @Implementation
    protected boolean MoveNext(long mclTablePointer) {
        StandInEngine.Table table = table(mclTablePointer);
        if (table.current + 1 >= table.records.size()) {
            return false;
        }
        table.current++;
        return true;
    }

    @Implementation
    protected boolean MoveToRecord(long mclTablePointer, long record_number) {
        StandInEngine.Table table = table(mclTablePointer);
        if (record_number < 0 || record_number >= table.records.size()) {
            return false;
        }
        table.current = (int) record_number;
        return true;
    }

    @Implementation
    protected boolean Open(long mclTablePointer) {
        return StandInEngine.open(table(mclTablePointer));
    }

    @Implementation
    protected void Release(long mclTablePointer) {
        StandInEngine.release(mclTablePointer);
    }

    @Implementation
    protected long ReleaseTable(long mclTablePointer) {
        return --table(mclTablePointer).refs;
    }

    @Implementation
    protected boolean SetColumn(long mclTablePointer, int column_number, String buffer) {
        List<String> record = record(mclTablePointer);
        if (record == null || column_number < 0) {
            return false;
        }
        while (record.size() <= column_number) {
            record.add("");
        }
        record.set(column_number, buffer == null ? "" : buffer.replace('\t', ' ').replace('\n', ' '));
        return true;
    }

    @Implementation
    protected void Unlock(long mclTablePointer) {
        StandInEngine.Table table = table(mclTablePointer);
        if (table.lock.isHeldByCurrentThread()) {
            table.lock.unlock();
        }
    }
}
