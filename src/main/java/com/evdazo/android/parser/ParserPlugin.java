/*
 * Adds an "SPS" function to the engine. Registration binds the name to handleSPS, and each call
 * passes the engine's parameters, error object and environment to the inherited execute helper,
 * which gets an SPSInstruction from the supplied factory.
 */
package com.evdazo.android.parser;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSyntaxError;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.AbstractMclPlugin;
import com.evdazo.android.common.util.InstructionInstantiator;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.parser.instruction.SPSInstruction;

public class ParserPlugin extends AbstractMclPlugin {
	/**
	 * Holds the most recently constructed plugin, so getInstance returns null until a constructor
	 * has run.
	 */
	private static ParserPlugin INSTANCE;
	
	public ParserPlugin(Context context) {
		super(context);
		// Each new construction replaces the earlier instance.
		INSTANCE = this;
	}
	
	public static ParserPlugin getInstance() {
		return INSTANCE;
	}
	
	@Override
	public void performRegistration() {
		// The engine calls handleSPS by name
		MclEngineProxy.RegisterFunction("SPS", this, "handleSPS", 400);
	}
	
	@SuppressWarnings("unused")
	public void handleSPS(MclEnvironment environment, MclFunctionParams formalParams, MclSyntaxError error) {
		Log.d("MclDroidJava", "handleSPS");
		
		// The anonymous factory waits to build an SPSInstruction until execute passes it the
		// actual argument collection.
		execute(new InstructionInstantiator() {
			@Override
			public AbstractInstruction createInstruction(SmartCollection actuals) {
				return new SPSInstruction(actuals);
			}
		}, formalParams, error, environment);

	}

	@Override
	public boolean handleHotKey(KeyEvent event) {
		// Returning false leaves every key event unhandled by this plugin.
		return false;
	}

	@Override
	public void terminate() {
		
	}

}
