/*
 * Declares the two calls that switch a module's power on and off.
 */
package com.ellevio.lib.system;

/**
 * Power control of a module.
 */
public interface IModuleControl {
	void powerOn();
	void powerOff();
}
