/*
 * Rates the current cellular signal on a 0 to 5 scale, as a level, a percentage or a dBm value. On
 * API 17 and up it takes the first registered cell from TelephonyManager and passes its signal
 * object to the helper class for that radio type, and each helper turns raw readings into a level
 * with fixed thresholds. Without such a cell it uses the SignalStrength last pushed by the
 * listener set up in the constructor, read through reflection. The dBm and fallback paths report a
 * missing reading or a failed reflection call as SignalStrengthNotFoundException.
 */
package com.evdazo.android.misc.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CellularSignalHelper {
	private static final String TAG = CellularSignalHelper.class.getSimpleName();

	/**
	 * Shared scale for every helper below, from 0 for no or unknown signal up to 5;
	 * getSignalStrengthPercent multiplies it by 20, so it must stay within 0 to 5 for a result of
	 * 0 to 100.
	 */
	private static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
	private static final int SIGNAL_STRENGTH_CRAP = 1;
	private static final int SIGNAL_STRENGTH_POOR = 2;
	private static final int SIGNAL_STRENGTH_MODERATE = 3;
	private static final int SIGNAL_STRENGTH_GOOD = 4;
	private static final int SIGNAL_STRENGTH_GREAT	= 5;

	private final TelephonyManager telephonyManager;
	/**
	 * Latest SignalStrength from the listener; it is null until the first callback arrives, and
	 * the dBm and fallback paths throw while it is null.
	 */
	private SignalStrength signalStrength;

	/**
	 * Registration happens here, so the fallback path has nothing to read until the system has
	 * delivered a first signal strength update.
	 */
	public CellularSignalHelper(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		PhoneStateListener phoneStateListener = new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				CellularSignalHelper.this.signalStrength = signalStrength;
			}
		};
		telephonyManager.listen(
				phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	/**
	 * Returns a level on the 0 to 5 scale. A registered cell of a known type is rated by its
	 * helper and returned directly, and any other case uses the fallback level. On API 17 a WCDMA
	 * cell throws rather than falling back, because its signal object needs API 18.
	 */
	public int getSignalStrengthLeveleke() throws SignalStrengthNotFoundException {
		if (Build.VERSION.SDK_INT >= 17) {
			CellInfo cellInfo = findRegisteredCellInfo();
			if (cellInfo != null) {
				if (cellInfo instanceof CellInfoWcdma) {
					CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
					if (Build.VERSION.SDK_INT >= 18) {
						return WcdmaLevelekeHelper.getLeveleke(cellInfoWcdma.getCellSignalStrength());
					} else {
						throw new SignalStrengthNotFoundException();
					}
				}
				if (cellInfo instanceof CellInfoGsm) {
					CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
					return GsmLevelekeHelper.getLeveleke(cellInfoGsm.getCellSignalStrength());
				}
				if (cellInfo instanceof CellInfoLte) {
					CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
					return LteLevelekeHelper.getLeveleke(cellInfoLte.getCellSignalStrength());
				}
				if (cellInfo instanceof CellInfoCdma) {
					CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
					return CdmaLevelekeHelper.getLeveleke(cellInfoCdma.getCellSignalStrength());
				}
			}
		}

		// fall back to the levels of the last reported SignalStrength, mapped onto this class's scale
		int firstTry = getLevelFallback();
		// Fallback levels run 0 to 4, so only the top one is lifted onto this scale: 4 becomes 5,
		// 0 to 3 pass through unchanged, and 4 is never returned on this path.
		return (firstTry > 3) ? firstTry + 1 : firstTry;
	}

	@TargetApi(17)
	private CellInfo findRegisteredCellInfo() {
		if (Build.VERSION.SDK_INT >= 17) {
			List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
			if (cellInfoList != null) {
				for (CellInfo cellInfo : cellInfoList) {
					if (cellInfo.isRegistered()) {
						return cellInfo;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Scales the 0 to 5 level by 20, so GREAT (5) gives 100 and MODERATE (3) gives 60; exceptions
	 * from the level lookup propagate unchanged.
	 */
	public int getSignalStrengthPercent() throws SignalStrengthNotFoundException {
		return getSignalStrengthLeveleke() * 20;
	}
	
	/**
	 * Calls SignalStrength.getDbm through reflection on the last stored reading. A null reading, a
	 * missing method or a call that throws all end in SignalStrengthNotFoundException, and the
	 * last two are logged first.
	 */
	public int getDbmLevel() throws SignalStrengthNotFoundException {
		if (signalStrength == null) {
			throw new SignalStrengthNotFoundException();
		} else {
			try {
				Method getDbmMethod = SignalStrength.class.getMethod("getDbm");
				getDbmMethod.setAccessible(true);
				return (Integer) getDbmMethod.invoke(signalStrength);
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "Cannot find method \"getDbm\"", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Cannot invoke method \"getDbm\"", e);
			} catch (IllegalAccessException ignored) {}
		}
		
		throw new SignalStrengthNotFoundException();
	}
	
	/**
	 * Derives a 0 to 4 level from the stored reading. For GSM-type readings the LTE level wins
	 * unless it is 0, in which case the GSM level is used. Otherwise the lower of the CDMA and
	 * EVDO levels is taken, ignoring whichever is 0: CDMA 3 with EVDO 0 gives 3, and CDMA 3 with
	 * EVDO 1 gives 1.
	 */
	private int getLevelFallback() throws SignalStrengthNotFoundException {
		if (signalStrength == null) {
			throw new SignalStrengthNotFoundException();
		} else {
			int signalStrengthLevel;
			if (signalStrength.isGsm()) {
				signalStrengthLevel = getLevelByReflection("getLteLevel");
				if (signalStrengthLevel == 0) {
					signalStrengthLevel = getLevelByReflection("getGsmLevel");
				}
			} else {
				int cdmaLevel = getLevelByReflection("getCdmaLevel");
				int evdoLevel = getLevelByReflection("getEvdoLevel");
				if (evdoLevel == 0) {
					signalStrengthLevel = cdmaLevel;
				} else if (cdmaLevel == 0) {
					signalStrengthLevel = evdoLevel;
				} else {
					signalStrengthLevel = (cdmaLevel < evdoLevel) ? cdmaLevel : evdoLevel;
				}
			}
			
			return signalStrengthLevel;
		}
	}
	
	/**
	 * Invokes the named no-argument SignalStrength method on the stored reading and unboxes its
	 * int. Callers must have checked signalStrength for null first. Any reflection failure throws
	 * instead of returning a default, so one missing method aborts the whole fallback.
	 */
	private int getLevelByReflection(String methodName)
			throws SignalStrengthNotFoundException {
		try {
			Method method = SignalStrength.class.getMethod(methodName);
			method.setAccessible(true);
			return ((Integer) method.invoke(signalStrength)).intValue();
		} catch (NoSuchMethodException e) {
			Log.e(TAG, String.format("Cannot find method %s", methodName), e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, String.format("Cannot invoke method %s", methodName), e);
		} catch (IllegalAccessException ignored) {}
		
		throw new SignalStrengthNotFoundException();
	}

	@TargetApi(17)
	private static class CdmaLevelekeHelper {
		/**
		 * Combines CDMA and EVDO the same way as the fallback: a level of 0 on one side is
		 * ignored, otherwise the lower one wins, so CDMA 4 with EVDO 2 gives 2.
		 */
		private static int getLeveleke(CellSignalStrengthCdma cellSignalStrengthCdma) {
			int cdmaLevel = getCdmaLevel(cellSignalStrengthCdma);
			int evdoLevel = getEvdoLevel(cellSignalStrengthCdma);
			if (evdoLevel == 0) {
				return getCdmaLevel(cellSignalStrengthCdma);
			} else if (cdmaLevel == 0) {
				return getEvdoLevel(cellSignalStrengthCdma);
			} else {
				return (cdmaLevel < evdoLevel) ? cdmaLevel : evdoLevel;
			}
		}

		/**
		 * Rates dBm and Ec/Io separately and keeps the weaker of the two. For example -88 dBm
		 * gives MODERATE (3) and an Ec/Io of -100 gives GOOD (4), so the result is 3.
		 */
		private static int getCdmaLevel(CellSignalStrengthCdma cellSignalStrengthCdma) {
			final int cdmaDbm = cellSignalStrengthCdma.getCdmaDbm();
			final int cdmaEcio = cellSignalStrengthCdma.getCdmaEcio();
			int levelDbm;
			int levelEcio;

			if (cdmaDbm >= -75) levelDbm = SIGNAL_STRENGTH_GREAT;
			else if (cdmaDbm >= -85) levelDbm = SIGNAL_STRENGTH_GOOD;
			else if (cdmaDbm >= -90) levelDbm = SIGNAL_STRENGTH_MODERATE;
			else if (cdmaDbm >= -95) levelDbm = SIGNAL_STRENGTH_POOR;
			else if (cdmaDbm >= -100) levelDbm = SIGNAL_STRENGTH_CRAP;
			else levelDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

			// Ec/Io are in dB*10
			if (cdmaEcio >= -90) levelEcio = SIGNAL_STRENGTH_GREAT;
			else if (cdmaEcio >= -105) levelEcio = SIGNAL_STRENGTH_GOOD;
			else if (cdmaEcio >= -120) levelEcio = SIGNAL_STRENGTH_MODERATE;
			else if (cdmaEcio >= -135) levelEcio = SIGNAL_STRENGTH_POOR;
			else if (cdmaEcio >= -150) levelEcio = SIGNAL_STRENGTH_CRAP;
			else levelEcio = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

			return (levelDbm < levelEcio) ? levelDbm : levelEcio;
		}

		/**
		 * Applies the same weaker-of-two rule to EVDO dBm and SNR: -70 dBm gives GOOD (4) and an
		 * SNR of 2 gives POOR (2), so the result is 2.
		 */
		private static int getEvdoLevel(CellSignalStrengthCdma cellSignalStrengthCdma) {
			final int evdoDbm = cellSignalStrengthCdma.getEvdoDbm();
			final int evdoSnr = cellSignalStrengthCdma.getEvdoSnr();
			int levelEvdoDbm;
			int levelEvdoSnr;

			if (evdoDbm >= -65) levelEvdoDbm = SIGNAL_STRENGTH_GREAT;
			else if (evdoDbm >= -75) levelEvdoDbm = SIGNAL_STRENGTH_GOOD;
			else if (evdoDbm >= -85) levelEvdoDbm = SIGNAL_STRENGTH_MODERATE;
			else if (evdoDbm >= -95) levelEvdoDbm = SIGNAL_STRENGTH_POOR;
			else if (evdoDbm >= -105) levelEvdoDbm = SIGNAL_STRENGTH_CRAP;
			else levelEvdoDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

			if (evdoSnr >= 7) levelEvdoSnr = SIGNAL_STRENGTH_GREAT;
			else if (evdoSnr >= 5) levelEvdoSnr = SIGNAL_STRENGTH_GOOD;
			else if (evdoSnr >= 3) levelEvdoSnr = SIGNAL_STRENGTH_MODERATE;
			else if (evdoSnr >= 2) levelEvdoSnr = SIGNAL_STRENGTH_POOR;
			else if (evdoSnr >= 1) levelEvdoSnr = SIGNAL_STRENGTH_CRAP;
			else levelEvdoSnr = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

			return (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
		}
	}

	@TargetApi(17)
	private static class LteLevelekeHelper {
		/**
		 * Reads the private RSRP and RSSNR fields by reflection, rates each one and returns the
		 * weaker, treating Integer.MAX_VALUE as an unknown reading.
		 */
		private static int getLeveleke(CellSignalStrengthLte cellSignalStrengthLte) {
			int mRsrp;
			try {
				Field mRsrpField = cellSignalStrengthLte.getClass().getDeclaredField("mRsrp");
				mRsrpField.setAccessible(true);
				mRsrp = (Integer) mRsrpField.get(cellSignalStrengthLte);
			} catch (NoSuchFieldException e) {
				Log.e(TAG, "Could not find field \"mRsrp\"", e);
				// A failed read leaves 0 here, and the thresholds below rate 0 as GREAT for RSRP
				// rather than as unknown.
				mRsrp = 0;
			} catch (IllegalAccessException e) {
				mRsrp = 0;
			}

			int mRssnr;
			try {
				Field mRssnrField = cellSignalStrengthLte.getClass().getDeclaredField("mRssnr");
				mRssnrField.setAccessible(true);
				mRssnr = (Integer) mRssnrField.get(cellSignalStrengthLte);
			} catch (NoSuchFieldException e) {
				Log.e(TAG, "Could not find field \"mRssnr\"", e);
				// Likewise a 0 left here rates as MODERATE for RSSNR.
				mRssnr = 0;
			} catch (IllegalAccessException e) {
				mRssnr = 0;
			}

			int rsrpLevel;
			// Integer.MAX_VALUE is checked first because it would otherwise pass the first
			// threshold and rate as GREAT.
			if (mRsrp == Integer.MAX_VALUE) {
				rsrpLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
			} else if  (mRsrp >= -95) {
				rsrpLevel = SIGNAL_STRENGTH_GREAT;
			} else if  (mRsrp >= -100) {
				rsrpLevel = SIGNAL_STRENGTH_GOOD;
			} else if  (mRsrp >= -105) {
				rsrpLevel = SIGNAL_STRENGTH_MODERATE;
			} else if  (mRsrp >= -115) {
				// Below -105 the levels follow the other helpers, so -110 gives 2 and -120 gives 1.
				rsrpLevel = SIGNAL_STRENGTH_POOR;
			} else {
				rsrpLevel = SIGNAL_STRENGTH_CRAP;
			}

			int snrLevel;
			if (mRssnr == Integer.MAX_VALUE) {
				snrLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
			} else if (mRssnr >= 45) {
				snrLevel = SIGNAL_STRENGTH_GREAT;
			} else if (mRssnr >= 20) {
				snrLevel = SIGNAL_STRENGTH_GOOD;
			} else if (mRssnr >= -5) {
				snrLevel = SIGNAL_STRENGTH_MODERATE;
			} else if (mRssnr >= -30) {
				// Same order as for RSRP: -20 gives 2 and -40 gives 1.
				snrLevel = SIGNAL_STRENGTH_POOR;
			} else {
				snrLevel = SIGNAL_STRENGTH_CRAP;
			}

			// An unknown RSRP defers to the SNR level, a known SNR is used when it is weaker, and
			// otherwise RSRP stands. RSRP -102 (MODERATE, 3) with RSSNR -10 (POOR, 2) gives 2,
			// while the same RSRP with an unknown RSSNR gives 3.
			return (mRsrp == Integer.MAX_VALUE || (mRssnr != Integer.MAX_VALUE && snrLevel < rsrpLevel)) ? snrLevel : rsrpLevel;
		}
	}

	@TargetApi(17)
	private static class GsmLevelekeHelper {
		/**
		 * ASU thresholds; the constant named CRAP still maps to POOR, so ASU 5 and 6 give 2 while
		 * ASU 3 and 4 give 1.
		 */
		private static final int GSM_SIGNAL_STRENGTH_GREAT = 12;
		private static final int GSM_SIGNAL_STRENGTH_GOOD = 9;
		private static final int GSM_SIGNAL_STRENGTH_MODERATE = 7;
		private static final int GSM_SIGNAL_STRENGTH_CRAP = 5;

		private static int getLeveleke(CellSignalStrengthGsm cellSignalStrengthGsm) {
			int level = cellSignalStrengthGsm.getAsuLevel();
			// ASU 99 and anything at or below 2 count as no signal; ASU 10 reaches the GOOD branch
			// and returns 4.
			if (level <= 2 || level == 99) return SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
			else if (level >= GSM_SIGNAL_STRENGTH_GREAT) return SIGNAL_STRENGTH_GREAT;
			else if (level >= GSM_SIGNAL_STRENGTH_GOOD) return SIGNAL_STRENGTH_GOOD;
			else if (level >= GSM_SIGNAL_STRENGTH_MODERATE) return SIGNAL_STRENGTH_MODERATE;
			else if (level >= GSM_SIGNAL_STRENGTH_CRAP) return SIGNAL_STRENGTH_POOR;
			else return SIGNAL_STRENGTH_CRAP;
		}
	}

	@TargetApi(18)
	private static class WcdmaLevelekeHelper {
		/**
		 * Uses the same ASU thresholds and mapping as the GSM helper; the class is marked API 18
		 * because CellSignalStrengthWcdma needs it.
		 */
		private static final int WCDMA_SIGNAL_STRENGTH_GREAT = 12;
		private static final int WCDMA_SIGNAL_STRENGTH_GOOD = 9;
		private static final int WCDMA_SIGNAL_STRENGTH_MODERATE = 7;
		private static final int WCDMA_SIGNAL_STRENGTH_CRAP = 5;

		private static int getLeveleke(CellSignalStrengthWcdma cellSignalStrengthWcdma) {
			int level = cellSignalStrengthWcdma.getAsuLevel();
			if (level <= 2 || level == 99) return SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
			else if (level >= WCDMA_SIGNAL_STRENGTH_GREAT) return SIGNAL_STRENGTH_GREAT;
			else if (level >= WCDMA_SIGNAL_STRENGTH_GOOD) return SIGNAL_STRENGTH_GOOD;
			else if (level >= WCDMA_SIGNAL_STRENGTH_MODERATE) return SIGNAL_STRENGTH_MODERATE;
			else if (level >= WCDMA_SIGNAL_STRENGTH_CRAP) return SIGNAL_STRENGTH_POOR;
			else return SIGNAL_STRENGTH_CRAP;
		}
	}
	
	/**
	 * Checked exception with no message, thrown when the stored reading is missing, when a
	 * reflection call fails, and for a WCDMA cell below API 18.
	 */
	public static class SignalStrengthNotFoundException extends Exception {}
}
