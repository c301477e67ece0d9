/*
 * Holds the raw query configuration word and exposes its target, session and select fields as
 * enums. Each setter masks the enum's number to the field width, clears the field and writes the
 * new bits, so other bits survive. Getters shift the bits down and map them through the enum's
 * valueOf.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.param;

import com.ellevio.lib.dev.rfid.module.atx00s1.type.HstQueryCfgSel;
import com.ellevio.lib.dev.rfid.module.atx00s1.type.HstQueryCfgSession;
import com.ellevio.lib.dev.rfid.module.atx00s1.type.HstQueryCfgTarget;

/**
 * HST_QUERY_CFG (0x0900): bit 4 target, bits 5-6 session, bits 7-8 select.
 */
public class HstQueryCfgParam {

	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public HstQueryCfgTarget getTarget() {
		return HstQueryCfgTarget.valueOf((value >> 4) & 0x01);
	}

	public void setTarget(HstQueryCfgTarget target) {
		value = (value & ~(0x01 << 4)) | ((target.getValue() & 0x01) << 4);
	}

	public HstQueryCfgSession getSession() {
		// Example: value 0x60 has session bits 11, which gives S3.
		return HstQueryCfgSession.valueOf((value >> 5) & 0x03);
	}

	public void setSession(HstQueryCfgSession session) {
		value = (value & ~(0x03 << 5)) | ((session.getValue() & 0x03) << 5);
	}

	public HstQueryCfgSel getSel() {
		return HstQueryCfgSel.valueOf((value >> 7) & 0x03);
	}

	public void setSel(HstQueryCfgSel sel) {
		// Example: SL (3) sets bits 7-8, which is 0x180.
		value = (value & ~(0x03 << 7)) | ((sel.getValue() & 0x03) << 7);
	}

	@Override
	public String toString() {
		return String.format("Target: %s, Session: %s, Sel: %s", getTarget(), getSession(), getSel());
	}
}
