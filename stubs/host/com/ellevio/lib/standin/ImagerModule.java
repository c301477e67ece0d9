/*
 * Stand-in for a barcode imager module: what it decodes is the barcode a test or try puts in front
 * of its window. A symbology it has switched off is not decoded.
 */
package com.ellevio.lib.standin;

import java.util.EnumSet;
import java.util.Set;

public abstract class ImagerModule extends SimulatedModule {

	protected final Set<Barcode.Symbology> enabled = EnumSet.allOf(Barcode.Symbology.class);
	private Barcode inFront;
	private boolean decoding;

	protected ImagerModule(int baudrate, int powerLine) {
		super(baudrate, powerLine);
	}

	/** Puts a barcode in front of the window (null takes it away); a decode in progress reads it. */
	public void present(Barcode barcode) {
		later(() -> {
			synchronized (this) {
				inFront = barcode;
			}
			if (isDecoding()) {
				decode();
			}
		});
	}

	public synchronized boolean isEnabled(Barcode.Symbology symbology) {
		return enabled.contains(symbology);
	}

	protected synchronized boolean isDecoding() {
		return decoding;
	}

	/** Trigger pulled: reads what is in front, or keeps reading until something is. */
	protected void startDecoding() {
		synchronized (this) {
			decoding = true;
		}
		decode();
	}

	protected synchronized void stopDecoding() {
		decoding = false;
	}

	private void decode() {
		Barcode barcode;
		synchronized (this) {
			barcode = inFront;
		}
		if (barcode == null) {
			return;
		}
		stopDecoding();
		if (isEnabled(barcode.symbology)) {
			sendDecoded(barcode);
		} else {
			sendNoRead();
		}
	}

	/** Sends the decoded barcode in the module's output format. */
	protected abstract void sendDecoded(Barcode barcode);

	/** Tells the host nothing could be read (when the module is set to). */
	protected abstract void sendNoRead();
}
