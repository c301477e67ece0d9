/*
 * Stand-in for the native engine: runs in place of MclFileService's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Tables are named by an alias (SetAliasLocation) and live in the file it names. */
@Implements(MclFileService.class)
public class ShadowMclFileService {

    /** The file of a table in use under that alias, null otherwise. */
    @Implementation
    protected String GetTableLocation(long mclFileServicePointer, String table_name) {
        if (table_name == null || !StandInEngine.aliases.containsKey(table_name)) {
            return null;
        }
        String location = StandInEngine.resolve(table_name);
        return StandInEngine.tables.containsKey(location) ? location : null;
    }

    /** Not allowed while another thread holds the table of that file locked. */
    @Implementation
    protected boolean CloseTableLocation(long mclFileServicePointer, String table_location) {
        StandInEngine.Table table = table_location == null ? null : StandInEngine.tables.get(table_location);
        return table == null || !table.lock.isLocked() || table.lock.isHeldByCurrentThread();
    }

    /** The records of the table; the stand-in knows no query language, so only "" (all) is served. */
    @Implementation
    protected MclTable QueryTable(long mclFileServicePointer, String table_name, String querystring) {
        StandInEngine.Table table = StandInEngine.table(table_name);
        if (table == null || !querystring.isEmpty()) {
            return null;
        }
        StandInEngine.Table snapshot = new StandInEngine.Table(table.file);
        if (!StandInEngine.open(snapshot)) {
            return null;
        }
        List<List<String>> rows = new ArrayList<>(snapshot.records);
        return new MclTable(StandInEngine.newPeer(rows));
    }

    @Implementation
    protected MclFileTable GetTable(long mclFileServicePointer, String table_name) {
        StandInEngine.Table table = StandInEngine.table(table_name);
        return table == null ? null : new MclFileTable(StandInEngine.newPeer(table));
    }
}
