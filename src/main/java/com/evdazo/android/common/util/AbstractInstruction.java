package com.evdazo.android.common.util;

import android.content.Context;
import android.os.Bundle;

import com.evdazo.MclCall;
import com.evdazo.MclEnvironment;

/**
 * Base class of all instructions.
 */
public abstract class AbstractInstruction {
	protected SmartCollection smartCollection;
	protected MclCall pendingGoto;
	/**Whether the instruction is being restored from a saved state*/
	private boolean	isRestoring	= false;

	/**protected default constructor*/
	protected AbstractInstruction() {}
	/**@param sc the bundle holding the saved state*/
	public AbstractInstruction(Bundle sc) {
		// A missing key reads as false. The bundle must have been filled by writeToBundle so that
		// SmartCollection can rebuild from the same keys.
		isRestoring = sc.getBoolean("isRestoring");
		smartCollection = new SmartCollection(sc);
	}
    /**@param collection the SmartCollection backing this instruction*/
	protected AbstractInstruction(SmartCollection collection) {
		smartCollection = collection;
	}

    public MclEnvironment getMclEnvironment() {
        return smartCollection.getMclEnvironment();
    }

    /**abstract method that actually runs the instruction*/
	abstract public void execute(Context androidEnv, MclEnvironment mclEnv);
	
	public String print() {
		String ret = "smartCollection is null !!!";
		// print tolerates a missing collection, unlike getMclEnvironment and writeToBundle, which
		// assume it is set.
		if(smartCollection != null)
			ret = smartCollection.print();
		return ret;
	}
	
	public void setRestoring(boolean restoring) {
		isRestoring = restoring;
	}
	
	public boolean isRestoring() {
		return isRestoring;
	}
	
	public void setPendingGoto(MclCall pendingGoto) {
		this.pendingGoto = pendingGoto;
	}
	
	/**@param bundle the bundle to save the state into*/
	public void writeToBundle(Bundle bundle) {
		// The flag is written next to the collection state so the Bundle constructor can restore
		// both.
		bundle.putBoolean("isRestoring", isRestoring);
		smartCollection.writeToBundle(bundle);
	}
}
