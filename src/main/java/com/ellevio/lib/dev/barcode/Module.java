package com.ellevio.lib.dev.barcode;

import com.ellevio.lib.system.IModuleControl;

/**
 * ModuleControl procedures and functions for 2D barcode device
 *
 */
public abstract class Module implements IModuleControl {
    /**
     * Connect device
     *
     * @return Connection state
     */
    public abstract boolean connect();

    /**
     * Disconnect device
     */
    public abstract void disconnect();

    /**
     * Verify connected
     *
     * @return Connection state
     */
    public abstract boolean isConnected();

    /**
     * Verify available
     *
     * @return Availabe state
     */
    public abstract boolean isAvailable();


}
