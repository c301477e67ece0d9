/*
 * Stand-in for a module behind a serial port of the device: it answers only while its power line
 * is on, and only at its own baud rate. Subclasses speak the module's protocol.
 */
package com.ellevio.lib.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class SimulatedModule {

	/** A module answers a little after the host has written, as a real one does. */
	private static final long REPLY_DELAY_MS = 20;

	private final int baudrate;
	private final int powerLine;
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, getClass().getSimpleName());
		t.setDaemon(true);
		return t;
	});
	private final List<SerialLink> links = new ArrayList<>();

	protected SimulatedModule(int baudrate, int powerLine) {
		this.baudrate = baudrate;
		this.powerLine = powerLine;
	}

	public int getBaudrate() {
		return baudrate;
	}

	protected boolean isPowered() {
		return DeviceStandIn.isPowered(powerLine);
	}

	synchronized SerialLink open(int hostBaudrate) {
		SerialLink link = new SerialLink(this, hostBaudrate);
		links.add(link);
		return link;
	}

	synchronized void closed(SerialLink closed) {
		links.remove(closed);
	}

	/** Host bytes, handled in order on the module's own thread. */
	void receive(SerialLink from, byte[] data) {
		if (!isPowered()) {
			return;
		}
		worker.execute(() -> onHostBytes(data));
	}

	/** Handles bytes written by the host (on the module's thread). */
	protected abstract void onHostBytes(byte[] data);

	/** Sends bytes to the host after the module's reply delay, in one piece. */
	protected void send(byte[] data) {
		try {
			TimeUnit.MILLISECONDS.sleep(REPLY_DELAY_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		sendNow(data);
	}

	/** Sends bytes to the host at once, in one piece. */
	protected void sendNow(byte[] data) {
		List<SerialLink> current;
		synchronized (this) {
			current = new ArrayList<>(links);
		}
		if (isPowered()) {
			for (SerialLink link : current) {
				link.moduleSend(data);
			}
		}
	}

	/** Runs a job on the module's thread (for events that do not come from the host). */
	protected void later(Runnable job) {
		worker.execute(job);
	}

	void shutdown() {
		worker.shutdownNow();
	}
}
