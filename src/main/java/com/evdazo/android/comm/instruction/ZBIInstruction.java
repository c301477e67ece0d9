/*
 * Scans for Bluetooth Low Energy beacons for a set time, filtered by UUID, major and minor, and
 * writes one line per beacon found to a file, reporting failures through the environment's error
 * codes.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.util.Beacon;
import com.evdazo.android.comm.util.BeaconInventory;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZBIInstruction extends AbstractInstruction {
	private String mFilename;
	private long mTimeout;
	private String mUUID;
	private int mMajor;
	private int mMinor;
	
	/**
	 * Parameter 1 is the output file, 2 the scan time in milliseconds (default 500), 3 a UUID
	 * passed through Beacon.formatUUID, and 4 and 5 major and minor (default -1).
	 */
	public ZBIInstruction(SmartCollection aSmartCollection) {
		super(aSmartCollection);
		
		mFilename = aSmartCollection.getMclFunctionParams().GetParamAsFilename(1, true, "");
		mTimeout = aSmartCollection.safeGetLong(2, 500L);
		mUUID = Beacon.formatUUID(aSmartCollection.safeGetString(3, ""));
		mMajor = aSmartCollection.safeGetInt(4, -1);
		mMinor = aSmartCollection.safeGetInt(5, -1);
	}

	@Override
	public void execute(Context context, MclEnvironment aEnv) {
		if( !BeaconInventory.isSupported(context) )
		{
			aEnv.SetError(300, "BLE not supported");
			return;
		}
		else if( mUUID != null && mUUID.length() != 36 )
		{
			// A UUID that is present must have 36 characters, the hyphenated 8-4-4-4-12 form.
			aEnv.SetError(1, "Invalid UUID");
			return;
		}

		// Open the file (create if necessary)
		if( mFilename.isEmpty() )
		{
			aEnv.SetError(1, "Invalid file");
			return;
		}
		
		// Missing parent folders and the file are created before scanning, so a file error is
		// reported before any scan time is spent.
		File outFile = new File( mFilename );
		if( !outFile.exists() )
		{			
			// Create the path
			outFile.getParentFile().mkdirs();
			
			// Create the file
			try {
				if( !outFile.createNewFile() )
				{
					aEnv.SetError(1, "Could not create file");
					return;
				}
			} catch (Throwable e) {
				aEnv.SetError(1, "Could not create file");
				return;
			}
		}
		
		// Perform the BLE scan inventory
		BeaconInventory inventory = new BeaconInventory( mUUID, mMajor, mMinor );
		Beacon[] beacons = inventory.Inventory(context, mTimeout);
		
		// Write the results
		try 
		{
			FileOutputStream stream = MclEngineProxyHelper.FileOutputStream(outFile);
			for( int i = 0; i < beacons.length; i++ )
			{
				// Each beacon is written as its toString text followed by CRLF, encoded as
				// ISO-8859-1.
				stream.write( (beacons[i].toString() + "\r\n").getBytes("ISO-8859-1") );
			}
			stream.close();
			
		} catch (IOException e) {
			// Write failures reuse error 1 with the same message as creation failures.
			aEnv.SetError(1, "Could not create file");
		}
	}
}
