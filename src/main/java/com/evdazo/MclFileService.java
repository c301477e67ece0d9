package com.evdazo;

/**
 * Java handle over a native file service; m_Peer is the native pointer passed on every call.
 */
public class MclFileService {


    private long m_Peer;

    /**
     * Package-private, so only engine code in this package builds instances from native pointers.
     */
    MclFileService(long mclFileServicePointer) {
		m_Peer = mclFileServicePointer;
	}

    /**
     * Get a table location from a Name
     *
     * @param table_name
     *            Database Name
     * @return The Location associated with the Database Name
     */
    public String GetTableLocation(String table_name) {
        return GetTableLocation(m_Peer, table_name);
    }

    /**
     * Close a table location from a Name
     *
     * @param table_location
     *            Database Name
     * @return true if the close if allowed, false otherwise
     */
    public boolean CloseTableLocation(String table_location) {
        return CloseTableLocation(m_Peer, table_location);
    }

    /**
     * Query the Data Service with a table name and a query string
     *
     * @param table_name
     *            Database Name
     * @param querystring
     *            Query String
     * @return MCLTable
     */
    public MclTable QueryTable(String table_name, String querystring) {

        // A null query is sent to native code as an empty string.
        if (querystring == null)
            querystring = "";

        return QueryTable(m_Peer, table_name, querystring);
    }

    /**
     * Gets a table by name
     *
     * @param table_name
     *            Name of the table
     * @return Table object, null on failure
     */
    public MclFileTable GetTable(String table_name) {
        return GetTable(m_Peer, table_name);
    }

    private native String GetTableLocation(long mclFileServicePointer, String table_name);

    private native boolean CloseTableLocation(long mclFileServicePointer, String table_location);

    private native MclTable QueryTable(long mclFileServicePointer, String table_name, String querystring);

    private native MclFileTable GetTable(long mclFileServicePointer, String table_name);

}
