/*
 * Stand-in for the device's hardware: the modules wired to its serial ports and their power lines.
 * The JSerialPort and ModuleControl shadows reach the simulated modules through it; a test or try
 * says which module sits behind which device path.
 */
package com.ellevio.lib.standin;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public final class DeviceStandIn {

	/** Power lines, as ModuleControl numbers them. */
	public static final int POWER_1D_BARCODE = 1;
	public static final int POWER_2D_BARCODE = 2;
	public static final int POWER_RFID_DEVICE = 3;
	public static final int POWER_RFID_MODULE = 4;

	private static final Map<String, SimulatedModule> modules = new HashMap<>();
	private static final Map<Integer, Boolean> power = new HashMap<>();
	private static Thread clock;

	private DeviceStandIn() {
	}

	/** Removes every module and cuts every power line. */
	public static synchronized void reset() {
		for (SimulatedModule module : modules.values()) {
			module.shutdown();
		}
		modules.clear();
		power.clear();
		if (clock != null) {
			clock.interrupt();
			clock = null;
		}
	}

	/** Wires the module to the serial port at the device path. */
	public static synchronized <T extends SimulatedModule> T attach(String devicePath, T module) {
		modules.put(devicePath, module);
		if (clock == null) {
			clock = new Thread(DeviceStandIn::runClock, "DeviceStandIn clock");
			clock.setDaemon(true);
			clock.start();
		}
		return module;
	}

	/** Opens the serial line at the device path; null when nothing is wired there. */
	public static synchronized SerialLink open(String devicePath, int baudrate) {
		SimulatedModule module = modules.get(devicePath);
		return module == null ? null : module.open(baudrate);
	}

	/**
	 * The library times its module replies with SystemClock; Robolectric's clock stands still
	 * unless moved, so while modules are wired it moves with real time, as on the device.
	 */
	private static void runClock() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				Thread.sleep(10);
				ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			}
		} catch (InterruptedException e) {
			// reset() stops the clock
		}
	}

	public static synchronized void setPower(int line, boolean on) {
		power.put(line, on);
	}

	public static synchronized boolean isPowered(int line) {
		Boolean on = power.get(line);
		return on != null && on;
	}
}
