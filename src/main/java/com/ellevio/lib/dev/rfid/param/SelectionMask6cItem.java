/*
 * Mutable holder of one select's settings. It is built either empty and filled through setters, or
 * all at once through the full constructor. toString() lists every field in constructor order.
 */
package com.ellevio.lib.dev.rfid.param;

import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.MaskActionType;
import com.ellevio.lib.dev.rfid.type.MaskTargetType;

/**
 * One Gen2 select: the flag it sets (target), what matching and other tags do (action), and the
 * mask: bank, bit pointer, bit length and hex value.
 */
public class SelectionMask6cItem {

	private MaskTargetType target;
	private MaskActionType action;
	private BankType bank;
	/**
	 * Start of the mask within the bank, in bits.
	 */
	private int pointer;
	private int length;
	private String mask;
	private boolean truncate;

	/**
	 * Leaves the enums and the mask null, the numbers zero and truncate false until setters run.
	 */
	public SelectionMask6cItem() {
	}

	/**
	 * Stores the arguments as given, without checks.
	 */
	public SelectionMask6cItem(MaskTargetType target, MaskActionType action, BankType bank, int pointer,
			int length, String mask, boolean truncate) {
		this.target = target;
		this.action = action;
		this.bank = bank;
		this.pointer = pointer;
		this.length = length;
		this.mask = mask;
		this.truncate = truncate;
	}

	public MaskTargetType getTarget() {
		return target;
	}

	public void setTarget(MaskTargetType target) {
		this.target = target;
	}

	public MaskActionType getAction() {
		return action;
	}

	public void setAction(MaskActionType action) {
		this.action = action;
	}

	public BankType getBank() {
		return bank;
	}

	public void setBank(BankType bank) {
		this.bank = bank;
	}

	public int getPointer() {
		return pointer;
	}

	public void setPointer(int pointer) {
		this.pointer = pointer;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public boolean getTruncate() {
		return truncate;
	}

	public void setTruncate(boolean truncate) {
		this.truncate = truncate;
	}

	@Override
	public String toString() {
		// Null fields print as "null".
		return String.format("%s, %s, %s, %d, %d, [%s], %s", target, action, bank, pointer, length, mask, truncate);
	}
}
