/*
 * Base type for an RFID link; subclasses supply the serial port the link uses.
 */
package com.ellevio.lib.dev.rfid.device;

import com.ellevio.lib.system.jcomm.JSerialPort;

/**
 * The link to an RFID module.
 */
public abstract class Device {

	public abstract JSerialPort getSerialPort();
}
