/*
 * Names each operation a reader can run, with Stop as the idle state.
 */
package com.ellevio.lib.dev.rfid.type;

/**
 * The operation a reader is running; Stop when idle.
 */
public enum ActionState {
	Stop,
	Inventory6cSingle,
	Inventory6cMulti,
	ReadMemory6c,
	WriteMemory6c,
	Lock,
	Kill,
	BlockErase,
	BlockWrite
}
