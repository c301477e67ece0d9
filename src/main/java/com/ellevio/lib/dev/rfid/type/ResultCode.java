/*
 * Pairs each outcome of a reader operation with a fixed integer code, numbered from 0 for NoError
 * up to 25 in declaration order.
 */
package com.ellevio.lib.dev.rfid.type;

/**
 * Result of a reader operation.
 */
public enum ResultCode {
	NoError(0),
	Busy(1),
	CRCError(2),
	CommandFormatError(3),
	FailReceivePacket(4),
	HandleMismatch(5),
	InsufficientPower(6),
	InvalidInstance(7),
	InvalidParameter(8),
	InvalidPassword(9),
	InvalidResponse(10),
	MemoryLocked(11),
	MemoryOverrun(12),
	NoTagReply(13),
	NonSpecificError(14),
	NotConnected(15),
	NotSupported(16),
	OperationFailed(17),
	OtherError(18),
	OutOfRange(19),
	OutOfRetries(20),
	ReadCountInvalid(21),
	TagLost(22),
	Timeout(23),
	Undefined(24),
	ZeroKillPassword(25);

	private final int code;

	private ResultCode(int code) {
		this.code = code;
	}

	/**
	 * Returns the number given in the constructor rather than ordinal(), so the codes hold even if
	 * constants are reordered.
	 */
	public int getCode() {
		return code;
	}
}
