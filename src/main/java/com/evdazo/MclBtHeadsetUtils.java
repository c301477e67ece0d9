/*
 * Tracks which audio output is active (built-in, wired headset or Bluetooth hands-free) and
 * exposes a Bluetooth headset's reported status, volume and microphone gain to an engine through
 * MclEngineProxy. Register must run first: it requests the headset profile proxy, whose listener
 * then registers a receiver for connection, SCO audio and vendor-specific headset events, and it
 * also registers a receiver for wired headset plugging. Vendor events are parsed by onATCommand
 * into fields for battery, power source, mute, capabilities and gain. The getAUDIO_BTH_* readers,
 * registered as named engine variables, report those fields under the object's monitor. SCO and
 * wired plug changes recompute the active source and notify listeners, and gain writes can block
 * on synchroSetGain until the headset's MGL reply wakes them.
 */
package com.evdazo;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing Bluetooth Hands Free API
 */
public class MclBtHeadsetUtils implements IMclBtAudioService, IMclHeadsetManager{

	private static final String TAG = "MclDroid-Headset";
	
	/**
	 * Upper bound on the volume steps exposed to callers; streams with more native levels are
	 * rescaled onto 0..20 by the step methods.
	 */
	private final int MAX_STEP = 20;
	
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothHeadset mBluetoothHeadset; // Proxy for HFP profile
	/**
	 * Set from the headset profile, not from SCO audio; non-null is what isBtHeadsetConnected
	 * tests, so a headset can count as connected while mBtHeadsetConnected is still false.
	 */
	private BluetoothDevice mConnectedHeadset;
	private boolean mWiredHeadsetConnected = false;
	/**
	 * Changed only by SCO audio state updates; fire_onAudioSourceChange gives it priority over a
	 * wired headset.
	 */
	private boolean mBtHeadsetConnected = false;
	
	// Bluetooth Battery Service [start]
	private int mLowBatteryTreshold = 25; // 25%
	/**
	 * -1 means no report yet or the last report failed to parse; the readers then return an empty
	 * string.
	 */
	private int mBtBatteryHealth = -1;
	private int mBtBatteryLevel = -1;
	//Bluetooth Power Management
	private int mBtPowerSource = 0;
	//Echo Cancellation and/or Noise Reduction
	private boolean mBtEchoCancellation = false;
	private boolean mBtNoiseReduction = false;
	/**
	 * Null until a mute report arrives or after a malformed one; isMute treats null as not muted.
	 */
	private Boolean mBtIsMute = null;
	private String mBtFirmwareVersion = "";
	private String mBtHardwareVersion = "";
	private String mBtSerialNumber = "";

	private int mBtMicGain = -1;
	/**
	 * Bit mask from the XHSTCAP report, -1 until one arrives; because -1 has every bit set, each
	 * support check returns true before a report.
	 */
	private int mBtCapabilities = -1;
	
	// HS3100: supports up to 15 steps
	private double mHS3100_GainStep = 1.25;		// 20 dB / 16
	@SuppressWarnings("unused")
	private double mHS3100_GainRange = 20.0;	// 20 dB

	// Bluetooth Battery Service [end]
	
	private List<IMclHeadsetNotifier> mclHeadsetNotifiers = 
			new ArrayList<IMclHeadsetNotifier>();
	
	/**
	 * 0 internal, 1 wired, 2 Bluetooth hands-free, as chosen in fire_onAudioSourceChange.
	 */
	private int mSource = 0; // defaults to internal
	private String mSourceName = "_INTERNAL";

	private Context mContext;

	/**
	 * Field initializers, including STREAM_BLUETOOTH_SCO, run before this body, so the stream
	 * constant is set when its maximum is read; getVolume and setVolume scale against this cached
	 * maximum.
	 */
	public MclBtHeadsetUtils(Context context) {
		this.mContext = context;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		STREAM_VOICE_VOLUME_MAX = mAudioManager.getStreamMaxVolume(STREAM_BLUETOOTH_SCO);
	}

	/**
	 * Each support check tests one bit of the capability mask; for example a mask of 0x12 reports
	 * state of charge and manual gain control but not mic mute.
	 */
	public boolean supportMicMuted() { return (mBtCapabilities & 0x01) > 0;}
	public boolean supportReportingStateOfCharge() {return (mBtCapabilities & 0x02) > 0;}
	public boolean supportReportingStateOfHealth() {return (mBtCapabilities & 0x04) > 0;}
	public boolean supportReportingSwitchToBackupPower() {return (mBtCapabilities & 0x08) > 0;}
	public boolean supportManualGainControl() 
	{	// manual gain control capability bit
		return (mBtCapabilities & 0x10) > 0;
	}
	
	boolean isBtHeadsetConnected()
	{
		return (mConnectedHeadset != null);
	}
	
	/**
	 * Returns with nothing registered when the parameter service says unsupported; without SCO off
	 * call, no profile proxy is requested, so no Bluetooth receiver is ever registered, although
	 * the wired receiver and the named variables still are.
	 */
	void Register()
	{
		Log.d(TAG, "Register");
		
		if	(!isSupported())
			return;

		boolean bSCOAvalaible = mAudioManager.isBluetoothScoAvailableOffCall();
		Log.d(TAG,  "bSCOAvalaible: " + (bSCOAvalaible ? "Yes" : "No"));
		
		if (bSCOAvalaible)
		{
			// get Bluetooth API
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			// listen for HFP profile
			mBluetoothAdapter.getProfileProxy(mContext, mHeadsetProfileListener, BluetoothProfile.HEADSET);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		mContext.registerReceiver(mAudioBroadcastReceiver, filter);
		
		// Each named variable maps an engine name to a getter and an optional setter on this
		// object; only mic gain has a setter.
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_NAME", this,
				"getAUDIO_BTH_NAME", null);

		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_MAC", this,
				"getAUDIO_BTH_MAC", null);				
		
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_BATTERY_LEVEL", this,
				"getAUDIO_BTH_BATTERY_LEVEL", null);				

		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_BATTERY_HEALTH", this,
				"getAUDIO_BTH_BATTERY_HEALTH", null);				

		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_POWER", this,
				"getAUDIO_BTH_POWER", null);				

		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_MUTE", this,
				"getAUDIO_BTH_MUTE", null);				

		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_FW_VER", this,
				"getAUDIO_BTH_FW_VER", null);				

		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_HW_VER", this,
				"getAUDIO_BTH_HW_VER", null);				

		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_SN", this,
				"getAUDIO_BTH_SN", null);				

		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_ECHO_CANCELLATION", this,
				"getAUDIO_BTH_ECHO_CANCELLATION", null);			
		
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_NOISE_REDUCTION", this,
				"getAUDIO_BTH_NOISE_REDUCTION", null);	
		
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_MIC_GAIN", this,
				"getAUDIO_BTH_MIC_GAIN", "setAUDIO_BTH_MIC_GAIN");	
		
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_CAPABILITIES", this,
				"getAUDIO_BTH_CAPABILITIES", null);			
	}

	@Override
	public void addHeadsetNotifier(IMclHeadsetNotifier handsfreeNotifier) 
	{
		mclHeadsetNotifiers.add(handsfreeNotifier);
	}

	public void removeHeadsetNotifier(IMclHeadsetNotifier handsfreeNotifier) 
	{
		mclHeadsetNotifiers.remove(handsfreeNotifier);
	}

	@Override
	public int getSource() {
		return mSource;
	}

	@Override
	public boolean isBatteryLow()
	{
		// Only a real reading counts: with threshold 25, level 24 is low, 25 is not, and -1
		// (unknown) is not.
		if (mBtBatteryLevel >= 0 && mBtBatteryLevel < mLowBatteryTreshold)
			return true;
		else 
			return false;
	}
	
	@Override
	public boolean isMute() {
		if (mBtIsMute == null)
			return false;
		else
			return mBtIsMute;
	}

	@Override
	public String getSourceName() {
		return mSourceName;
	}

	private AudioManager mAudioManager;

	/**
	 * Updates the audio source and fires notifications 
	 */
	private void fire_onAudioSourceChange()
	{
		// Bluetooth SCO wins over wired and wired over internal, so unplugging a wired headset
		// while SCO is up still reports the Bluetooth source.
		if (mBtHeadsetConnected)
		{
			mSourceName = mConnectedHeadset == null
					? null
					: mConnectedHeadset.getName();
			mSource = 2; // handsfree
		}
		else if (mWiredHeadsetConnected)
		{
			mSourceName = "_WIRED";
			mSource = 1; // wired headset
		}
		else
		{
			mSourceName = "_INTERNAL";
			mSource = 0; // internal
		}

		// Listeners are notified before the engine, on whatever thread delivered the triggering
		// event.
		for(IMclHeadsetNotifier notifier: mclHeadsetNotifiers)
		{
			notifier.onAudioSourceChange(mSource, mSourceName);
		}
		
		MclEngineProxy.onAudioSourceChange(mSource, mSourceName);
	}
	
	private void fire_OnHeadsetInsertion()
	{
		MclEngineProxy.OnHeadsetInsertion();
	}
	
	private void fire_OnHeadsetRemoval()
	{
		MclEngineProxy.OnHeadsetRemoval();
	}
	
	public boolean getAUDIO_BTH_CAPABILITIES(MclVariant data) {
		synchronized(this)
		{
			// Every getter fills data and returns true even when nothing is known; an empty string
			// stands for disconnected or unknown.
			if (isBtHeadsetConnected() == false)
			{
				data.Set("");
			}
			else 
			{
				// Capabilities are reported once a value is known. While the value is still -1,
				// "!" is returned instead.
				if (mBtCapabilities != -1)
				{
					data.Set(mBtCapabilities);
				}
				else
				{
					data.Set("!");
				}
			}
	
			return true;
		}
	}
	
	public boolean getAUDIO_BTH_MIC_GAIN(MclVariant data)
	{
		synchronized(this)
		{
			if (isBtHeadsetConnected() == false)
			{
				data.Set("");
			}
			else 
			{
				// Reports the gain in dB from the last MGL reply, or 0.0 when none has arrived.
				data.Set(getAudioInputGainDB());
			}
	
			return true;
		}
	}
	
	public boolean setAUDIO_BTH_MIC_GAIN(MclVariant data)
	{
		// Does not wait for the headset's reply; the result only says whether the MGL code was
		// sent.
		double micGain = data.GetAsDouble();		
		return setAudioInputGainDB(micGain, false);
	}
	
	public boolean getAUDIO_BTH_NAME(MclVariant data)
	{
		synchronized(this)
		{
			// Tests mConnectedHeadset directly, which matches isBtHeadsetConnected.
			if (mConnectedHeadset == null)
			{
				data.Set("");
			}
			else 
			{
				data.Set(mConnectedHeadset.getName());
			}
	
			return true;
		}
	}

	public boolean getAUDIO_BTH_MAC(MclVariant data)
	{
		synchronized(this)
		{
			if (mConnectedHeadset == null)
			{
				data.Set("");
			}
			else 
			{
				data.Set(mConnectedHeadset.getAddress());
			}
	
			return true;
		}
	}
	
	public boolean getAUDIO_BTH_BATTERY_LEVEL(MclVariant data)
	{
		synchronized(this)
		{
			if (isBtHeadsetConnected() == false || mBtBatteryLevel == -1)
			{
				data.Set("");
			}
			else 
			{
				data.Set(mBtBatteryLevel);
			}
	
			return true;
		}
	}

	public boolean getAUDIO_BTH_BATTERY_HEALTH(MclVariant data)
	{
		synchronized(this)
		{
			if (isBtHeadsetConnected() == false || mBtBatteryHealth == -1)
			{
				data.Set("");
			}
			else 
			{
				data.Set(mBtBatteryHealth);
			}
	
			return true;
		}
	}
	
	public boolean getAUDIO_BTH_POWER(MclVariant data)
	{
		synchronized(this)
		{
			if (isBtHeadsetConnected() == false)
			{
				data.Set("");
			}
			else 
			{
				// mBtPowerSource starts at 0, so a connected headset reads "MAIN" before any
				// report; a failed parse stores -1, which lands on "!".
				switch (mBtPowerSource)
				{
				case 0: data.Set("MAIN");
					break;
				case 1: data.Set("BACKUP");
					break;
				default:
					data.Set("!"); // error
				}
			}
	
			return true;
		}
	}

	public boolean getAUDIO_BTH_MUTE(MclVariant data)
	{
		synchronized(this)
		{
			if (isBtHeadsetConnected() == false || mBtIsMute == null)
			{
				data.Set("");
			}
			else 
			{
				data.Set(mBtIsMute.booleanValue());
			}
	
			return true;
		}
	}

	public boolean getAUDIO_BTH_FW_VER(MclVariant data)
	{
		synchronized(this)
		{
			if (isBtHeadsetConnected() == false)
			{
				data.Set("");
			}
			else 
			{
				// Empty before any capabilities report, "!" when a report lacked this field.
				data.Set(mBtFirmwareVersion);
			}
	
			return true;
		}
	}

	public boolean getAUDIO_BTH_HW_VER(MclVariant data)
	{
		synchronized(this)
		{
			if (isBtHeadsetConnected() == false)
			{
				data.Set("");
			}
			else 
			{
				data.Set(mBtHardwareVersion);
			}
	
			return true;
		}
	}

	public boolean getAUDIO_BTH_SN(MclVariant data)
	{
		synchronized(this)
		{
			if (isBtHeadsetConnected() == false)
			{
				data.Set("");
			}
			else 
			{
				data.Set(mBtSerialNumber);
			}
	
			return true;
		}
	}

	public boolean getAUDIO_BTH_ECHO_CANCELLATION(MclVariant data)
	{
		synchronized(this)
		{
			if (isBtHeadsetConnected() == false)
			{
				data.Set("");
			}
			else 
			{
				// Both flags come from separate bits of the same XHSTECNR report.
				data.Set(mBtEchoCancellation);
			}
	
			return true;
		}
	}


	public boolean getAUDIO_BTH_NOISE_REDUCTION(MclVariant data)
	{
		synchronized(this)
		{
			if (isBtHeadsetConnected() == false)
			{
				data.Set("");
			}
			else 
			{
				data.Set(mBtNoiseReduction);
			}
	
			return true;
		}
	}
	

	private boolean shouldAutoconnect()
	{
		// Read on every call so a changed parameter takes effect; defaults to true.
		boolean bShouldAutoconnect = MclEngineProxy.GetParameterService().GetAsBool("Bluetooth.Headset.EnableScoOnConnect", true);
		Log.d(TAG, "onBtHeadsetConnected-->AutoConnect = " +  Boolean.toString(bShouldAutoconnect));
		return bShouldAutoconnect;
	}
	
	private boolean isSupported()
	{
		// Supported by default only when a voice service exists; the parameter can override this
		// either way.
		boolean defaultSupported = MclEngineProxy.GetVoiceService() != null;
		
		boolean bOk = MclEngineProxy.GetParameterService().GetAsBool("Bluetooth.Headset.Supported", defaultSupported);
		Log.d(TAG, "MclBtHeadsetUtils-->Supported = " +  Boolean.toString(bOk));
		return bOk;
	}

	protected void onBtHeadsetConnected()
	{
		// Checked again inside the delayed task so a parameter switched off during the 2.5 s delay
		// cancels the routing.
		if (!shouldAutoconnect()) return;
		
		// wait a moment before routing the audio to the headset
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "delayed setScoOn");
				if (shouldAutoconnect())
					setScoOn();
			}
		}, 2500);		
	}

	private void setScoOn()
	{
		Log.d(TAG, "setBluetoothScoOn");
		// Routes audio over SCO, then sends XHSTCAP and MGL vendor result codes; any replies come
		// back as vendor events handled by onATCommand.
		mAudioManager.setBluetoothScoOn(true);
		Log.d(TAG, "startBluetoothSco");
		mAudioManager.startBluetoothSco();
		
		// Fields are copied to locals so the null checks and the calls see the same objects if a
		// callback clears a field meanwhile.
		BluetoothHeadset bluetoothHeadset = mBluetoothHeadset;
		BluetoothDevice device = mConnectedHeadset;
		
		// sendVendorSpecificResultCode exists only from API 19 (KitKat).
		if	(	Build.VERSION.SDK_INT >= 19
	    		&& bluetoothHeadset != null
	    		&& device != null
			)
	    {
			bluetoothHeadset.sendVendorSpecificResultCode(device, "+ANDROID", "XHSTCAP");
			bluetoothHeadset.sendVendorSpecificResultCode(device, "+ANDROID", "MGL");
	    }
	}
	
	private void onHeadsetPlugged(boolean hasMicrophone, String deviceName) {
		
		Log.d(TAG, "onHeadsetPlugged " + deviceName);
		// The flag is set before the insertion event fires and before the source is recomputed, so
		// the recompute sees the wired headset.
		mWiredHeadsetConnected = true;
		fire_OnHeadsetInsertion();
		fire_onAudioSourceChange();
		
	}
	
	private void onHeadsetUnplugged(String deviceName)
	{
		Log.d(TAG, "onHeadsetUnplugged: " + deviceName);
		mWiredHeadsetConnected = false;
		fire_OnHeadsetRemoval();
		fire_onAudioSourceChange();
	}

	/**
	 * Only logs; the active source changes when the SCO audio state reports disconnected.
	 */
	protected void onBtHeadsetDisconnected()
	{
		Log.d(TAG, "onBtHeadsetDisconnected");
	}

	protected void onScoAudioConnected()
	{
		mBtHeadsetConnected = true;
		fire_onAudioSourceChange();
	}

	protected void onScoAudioDisconnected()
	{
		mBtHeadsetConnected = false;
		fire_onAudioSourceChange();
	}

	protected void onATCommand(Object[] args) 
	{
		// args[0] is the command name and later entries its values; names are matched by prefix
		// after upper-casing, so a lower-case name matches too.
		if (args.length == 0) return;
		
		String command = ((String)args[0]).toUpperCase();
		
		synchronized(this)
		{
			if (command.startsWith("XHSTCAP"))
			{
				// capabilities
				mBtFirmwareVersion = "!";
				mBtHardwareVersion = "!";
				mBtSerialNumber = "!";
				try
				{
					mBtFirmwareVersion = (String) args[1];
					mBtHardwareVersion = (String) args[2];
					mBtSerialNumber = (String) args[3];

					int capabilities;
					// A string value uses its first byte in the platform charset as the mask; for
					// example "A" (0x41) gives bits 0x01 and 0x40.
					if (args[4] instanceof String)
					{
						String tmp = (String)args[4]; 
						capabilities = (int) tmp.getBytes()[0];
					}
					else
					{
						capabilities =  (Integer)args[4];
					}
					mBtCapabilities = capabilities;
					
					Log.w(TAG, "capabilities = " + Integer.toString(capabilities));
					Log.w(TAG, "supportManualGainControl = " + Boolean.toString(this.supportManualGainControl()));
				}
				catch(Exception e)
				{
				}
			}
			else if (command.startsWith("XHSTBATSOH"))
			{
				// battery state of health
				try
				{
					mBtBatteryHealth = (Integer) args[1];
				}
				catch(Exception e)
				{
					mBtBatteryHealth = -1;
				}
				
			}
			else if (command.startsWith("XHSTPOWER"))
			{
				// power source
				try
				{
					mBtPowerSource = (Integer) args[1];
				}
				catch(Exception e)
				{
					mBtPowerSource = -1;
				}
				
			}
			else if (command.startsWith("XHSMICMUTE"))
			{
				// mic mute
				try
				{
					// 1 means muted and any other integer unmuted; listeners are called while this
					// monitor is held.
					mBtIsMute = ((Integer) args[1]).intValue() == 1;
					
					for(IMclHeadsetNotifier notifier: mclHeadsetNotifiers)
					{
						notifier.onHeadsetMute(mBtIsMute);
					}
				}
				catch(Exception e)
				{
					mBtIsMute = null;
				}
				
			}
			else if (command.startsWith("XHSTBATSOC"))
			{
				// Battery State of Charge
				try
				{
					// Listeners get the low-battery state on every report, not only when it
					// changes.
					mBtBatteryLevel = (Integer) args[1];
					for(IMclHeadsetNotifier notifier: mclHeadsetNotifiers)
					{
						notifier.onHeadsetLowBattery(isBatteryLow());
					}
				}
				catch(Exception e)
				{
					mBtBatteryLevel = -1;
				}
			}
			else if (command.startsWith("XHSTECNR"))
			{
				// A missing or non-integer value clears both flags.
				int enabledFeatures = 0;
				
				try
				{
					enabledFeatures = (Integer) args[1];
				}
				catch(Exception e)
				{
					enabledFeatures = 0;
				}
				
				mBtEchoCancellation = (enabledFeatures & 0x01) != 0;
				mBtNoiseReduction = (enabledFeatures & 0x02) != 0;
				
			}
			else if (command.startsWith("MGL"))
			{
				try
				{
					Log.w("MCL-DEBUG", "AT MGL");
					// Taken inside this object's monitor; notify wakes a setAudioInputGainDB call
					// waiting for this reply.
					synchronized (synchroSetGain)
					{
						mBtMicGain = (Integer) args[1];
						synchroSetGain.notify();
					}
				}
				catch(Exception e)
				{
					mBtMicGain = -1;
				}
			}
			else
			{
				// Any other command is logged with all its arguments.
				String argStr = "";
				for(Object arg: args) 
				{
					argStr = argStr + 
							(arg instanceof String 
									? (String) arg 
									: arg.toString()
							);
					argStr = argStr + " ,";
				}
				Log.w(TAG, "Unknown AT command  (" + argStr + ")");
			}
		}
	}
	
	@Override
	public long getVolume() {
		// Percent of the cached maximum, truncated: level 7 of 15 gives 46.67, so 46.
		return (long)(
					mAudioManager.getStreamVolume(STREAM_BLUETOOTH_SCO) * 100.0f / STREAM_VOICE_VOLUME_MAX
				);
	}

	@Override
	public boolean setVolume(long value) {
		if (value>100)
		{
			value = 100;
		}
		if (value<0)
		{
			value = 0;
		}
		
		// Clamped to 0..100 then scaled and truncated: 50 with maximum 15 gives 7.5, so level 7.
		value = (long) (STREAM_VOICE_VOLUME_MAX * (value/100.0f));
		
		mAudioManager.setStreamVolume(STREAM_BLUETOOTH_SCO, (int)value, 0);
		return true;
	}

	public boolean stepVolume(int step) {
		// Adds the step to the current level and caps it at the stream maximum.
		int vol = mAudioManager.getStreamVolume(STREAM_BLUETOOTH_SCO);
		
		vol += step;
		
		if (vol > mAudioManager.getStreamMaxVolume(STREAM_BLUETOOTH_SCO))
		{
			vol = mAudioManager.getStreamMaxVolume(STREAM_BLUETOOTH_SCO);
		}
		
		mAudioManager.setStreamVolume(STREAM_BLUETOOTH_SCO, (int)vol, 0);
		return true;
	}

	@Override
	public boolean stepUpVolume() {
		return stepVolume(1);
	}

	@Override
	public boolean stepDownVolume() {
		return stepVolume(-1);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public boolean setAudioInputGainDB(double gainDB, boolean waitOnResponse) 
	{
		// Needs API 19, a connected headset, the manual gain capability bit and a non-negative
		// gain; otherwise nothing is sent.
		if (	Build.VERSION.SDK_INT < 19
				|| !isBtHeadsetConnected()
				|| !supportManualGainControl()
				|| gainDB < 0.0
			) 
		{
			return false;
		}
		
		boolean bOk = false;
		
		// Converts dB to headset steps of 1.25 dB, capped at 15: 10 dB gives 8, 30 dB gives 24 and
		// then 15.
		long gainStep = (long)Math.round(gainDB/mHS3100_GainStep);
		
		if (gainStep > 15)
			gainStep = 15;
		
		String atCommand = "MGL,"+ Long.toString(gainStep);
		
		BluetoothHeadset bluetoothHeadset = mBluetoothHeadset;
		BluetoothDevice device = mConnectedHeadset;
		if (	bluetoothHeadset != null
				&& device != null
			)
		{
			bOk = bluetoothHeadset.sendVendorSpecificResultCode(device, "+ANDROID", atCommand);
			Log.w("MCL-DEBUG", "setMicGain("+Double.toString(gainDB)+"): \"" + atCommand +"\"");
			
			// The MGL query is sent while holding synchroSetGain, so the reply's notify in
			// onATCommand cannot run until wait releases the lock and the reply cannot be missed;
			// the wait ends on notify or after 1500 ms, and bOk reflects only the first send.
			synchronized (synchroSetGain)
			{
				// ask the headset to report its current gain
				bluetoothHeadset.sendVendorSpecificResultCode(device, "+ANDROID", "MGL");
				
				if (waitOnResponse)
				{
					try 
					{
						Log.w("MCL-DEBUG", "setMicGain wait");
						synchroSetGain.wait(1500);
						Log.w("MCL-DEBUG", "setMicGain done waiting");
					} 
					catch (InterruptedException e) 
					{
					}
				}
			}
		}
		
		return bOk;
	}

	@Override
	public double getAudioInputGainDB() 
	{
		double gain = 0.0;
		
		if (mBtMicGain == -1)
		{
			gain = 0.0;
		}
		else
		{
			// Steps times 1.25 dB: a reply of 8 gives 10.0 dB.
			gain = mBtMicGain * mHS3100_GainStep;
		}
		
		return gain;
	}

	@Override
	public int getVolumeStep() 
	{
		// With 20 or fewer native levels the level is returned as is; otherwise it is rescaled,
		// e.g. 15 of 30 gives 10 of 20.
		int maxStep = mAudioManager.getStreamMaxVolume(STREAM_BLUETOOTH_SCO);
		
		if (maxStep <= MAX_STEP)
		{
			return mAudioManager.getStreamVolume(STREAM_BLUETOOTH_SCO);
		}
		else
		{
			int curVol = mAudioManager.getStreamVolume(STREAM_BLUETOOTH_SCO); // [0, maxStep]
			
			return (int) Math.round(curVol / (double)maxStep * MAX_STEP);
		}
	}

	@Override
	public boolean setVolumeStep(int step) 
	{
		// The step is capped at the exposed maximum, then mapped back to native levels: step 10
		// with a maximum of 30 gives level 15.
		int maxVolumeStep = getVolumeMaxStep();
		
		if (step > maxVolumeStep)
		{
			step = maxVolumeStep;
		}
		
		int maxStep = mAudioManager.getStreamMaxVolume(STREAM_BLUETOOTH_SCO);
		
		if (maxStep > MAX_STEP)
		{
			step = (int)Math.round(step / (double)MAX_STEP * maxStep);
		}
		
		mAudioManager.setStreamVolume(STREAM_BLUETOOTH_SCO, step, 0);
		return true;
	}

	@Override
	public int getVolumeMaxStep() {
		int maxStep = mAudioManager.getStreamMaxVolume(STREAM_BLUETOOTH_SCO);
		
		if (maxStep <= MAX_STEP)
		{
			return maxStep;
		}
		else
		{
			return MAX_STEP;
		}
	}

	void onResume() {
	}

	void onPause() {
	}	
	
	
	/**
	 * Created with the object, so the delayed SCO routing runs on the constructing thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();
	
	private BluetoothProfile.ServiceListener mHeadsetProfileListener 
		= new BluetoothProfile.ServiceListener() 
		{
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) 
			{
				Log.d(TAG,"Profile HEADSET connected");
				// Only the first already-connected device is adopted; the receiver is registered
				// here, so Bluetooth events start only once the proxy exists.
				mBluetoothHeadset = (BluetoothHeadset) proxy;
				
				List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
				if	(devices.size() > 0)
				{
					mConnectedHeadset = devices.get(0);
					onBtHeadsetConnected();
				}
				
				IntentFilter mIntentFilter = new IntentFilter();
				// The category limits vendor-specific events to the company ID appended to it.
				mIntentFilter.addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + "." + Integer.toString(0xe0));
				mIntentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
				mIntentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
				mIntentFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
				mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
				mIntentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
				mIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
				mContext.registerReceiver(mHeadsetBroadcastReceiver, mIntentFilter);
			}
			@Override
			public void onServiceDisconnected(int profile) 
			{
				Log.d(TAG,"Profile HEADSET disconnected");
				// Closes and clears the proxy; mConnectedHeadset keeps its value.
				mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
				mBluetoothHeadset = null;
			}
		};
	
	private BroadcastReceiver mHeadsetBroadcastReceiver = new BroadcastReceiver() 
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action))
			{
				// A missing extra counts as disconnected; intermediate states such as connecting
				// are ignored.
				int newState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
						BluetoothHeadset.STATE_DISCONNECTED);
				Log.e(TAG, "ACTION_CONNECTION_STATE_CHANGED: " + Integer.toString(newState));
				if (newState == BluetoothHeadset.STATE_CONNECTED) {		
					mConnectedHeadset = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					onBtHeadsetConnected();
				}
				else if (newState == BluetoothHeadset.STATE_DISCONNECTED) 
				{
					mConnectedHeadset = null;
					onBtHeadsetDisconnected();
				}
			} 
			else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action))
			{
				int newState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
				
				Log.e(TAG, "ACTION_SCO_AUDIO_STATE_UPDATED: " + Integer.toString(newState));
				
				if (newState 
						== AudioManager.SCO_AUDIO_STATE_CONNECTED
					)
				{
					onScoAudioConnected();
				}
				else if (newState 
						== AudioManager.SCO_AUDIO_STATE_DISCONNECTED
					)
				{
					// SCO is stopped before the source is recomputed and listeners are told.
					mAudioManager.stopBluetoothSco();
					onScoAudioDisconnected();
				}
			}
			else if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action))
			{
				@SuppressWarnings("unused")
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Bundle extras = intent.getExtras();
				@SuppressWarnings("unused")
				String command = extras.getString(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
				@SuppressWarnings("unused")
				int cmdType = extras.getInt(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE);
				// Only the argument array is used; its first entry carries the command name
				// onATCommand matches on.
				Object[] args = (Object[]) extras.get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
				
				onATCommand(args);
			}
			
			else
			{
				// Intent unknown
				Log.w(TAG, "Unknown action " + action);
			}

		}
	};
	
	private BroadcastReceiver mAudioBroadcastReceiver = new BroadcastReceiver() 
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (Intent.ACTION_HEADSET_PLUG.equals(action))
			{
				
				// state 1 means plugged and 0 unplugged, other values are ignored; microphone 1
				// means the headset has a mic.
				int state = intent.getIntExtra("state", -1);
				int microphone = intent.getIntExtra("microphone", -1);
				String deviceName = intent.getStringExtra("name");
				
				if		(state == 1) 
				{
					boolean hasMicrophone = microphone == 1;
					onHeadsetPlugged(hasMicrophone, deviceName);
				}
				else if	(state == 0)
				{
					onHeadsetUnplugged(deviceName);
				}
			}
			else
			{
				// Intent unknown
				Log.w(TAG, "Unknown action " + action);
			}
		}
	};
	

	/**
	 * Stream type passed to every AudioManager volume call here.
	 */
	private final int STREAM_BLUETOOTH_SCO = 6;
	/**
	 * Cached as a float so the percent conversions divide without integer truncation.
	 */
	private final float STREAM_VOICE_VOLUME_MAX;

	/**
	 * Monitor linking a gain request in setAudioInputGainDB to the MGL reply handled in
	 * onATCommand.
	 */
	Object synchroSetGain = new Object();

}
