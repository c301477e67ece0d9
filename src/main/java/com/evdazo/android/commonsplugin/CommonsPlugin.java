/*
 * Binds a set of three-letter MCL functions to handler methods on this plugin, and turns each call
 * into an instruction run through the inherited execute. performRegistration registers each
 * function by name with the handler's method name as a string at one shared priority. It also
 * registers a file-system IO trigger provider and an APK installation handler, and loads job
 * definitions. Each handler logs its name, then passes execute an instantiator along with the
 * call's parameters, syntax error holder and environment. A static field keeps the most recently
 * constructed plugin, and a single slot passes one BAR instruction from registerBar to
 * consumeLatestBar.
 */
package com.evdazo.android.commonsplugin;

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
import com.evdazo.android.commonsplugin.handler.ApkInstallationHandler;
import com.evdazo.android.commonsplugin.instruction.BARResultFromAgentInstruction;
import com.evdazo.android.commonsplugin.instruction.BSAStartActivityFromAgentInstruction;
import com.evdazo.android.commonsplugin.instruction.BSBSendBroadcastInstruction;
import com.evdazo.android.commonsplugin.instruction.PGDInstruction;
import com.evdazo.android.commonsplugin.instruction.SLKInstruction;
import com.evdazo.android.commonsplugin.instruction.StartServiceInstructionBSS;
import com.evdazo.android.commonsplugin.instruction.ZBCGenerateBarcodeInstruction;
import com.evdazo.android.commonsplugin.instruction.ZSJInstruction;
import com.evdazo.android.commonsplugin.instruction.util.JobDefinitionRepository;
import com.evdazo.android.commonsplugin.service.MclIoTriggerFileSystemProvider;
import com.evdazo.intent.Const;

/**
 * Registers the common MCL functions, the IO trigger provider and the APK installation handler.
 */
public class CommonsPlugin extends AbstractMclPlugin {
	/**
	 * Holds at most one BAR instruction; registerBar overwrites an unconsumed value, and
	 * consumeLatestBar empties the slot.
	 */
	private BARResultFromAgentInstruction latestBar;
	/**
	 * Set by the constructor, so getInstance returns null until a plugin is built, and the last
	 * one built replaces any earlier one.
	 */
	private static CommonsPlugin INSTANCE;
	public CommonsPlugin(
            Context context) {
		super(context);
		INSTANCE = this;
	}
	public static CommonsPlugin getInstance(){
		return INSTANCE;
	}
	@Override
	public void performRegistration() {
		final long LONG_ZERO = 0L;
		// All functions registered here share this priority of 400.
		final long PRIORITY = LONG_ZERO + 400;
		
		// The string method names must match the handler methods below, since a rename of either
		// side breaks the binding without any compile error.
		MclEngineProxy.RegisterFunction("SLK", this, "handleSLK", PRIORITY);
		MclEngineProxy.RegisterFunction("PGD", this, "handlePGD", PRIORITY);
		MclEngineProxy.RegisterFunction("BSS", this, "handleBSS", PRIORITY);
		MclEngineProxy.RegisterFunction("BSB",this,"handleBSB",PRIORITY);
		MclEngineProxy.RegisterFunction("BSA",this,"handleBSA",PRIORITY);
		MclEngineProxy.RegisterFunction("BAR",this,"handleBAR",PRIORITY);
		MclIoTriggerFileSystemProvider provider = new MclIoTriggerFileSystemProvider();
		// The provider is registered under the prefix it reports itself.
		MclEngineProxy.RegisterIoTriggerProvider(provider.GetPrefix(), provider);
		MclEngineProxy.RegisterFunction("ZSJ", this, "handleZSJ", PRIORITY);
		MclEngineProxy.RegisterFunction("ZBC", this, "handleZBC", PRIORITY);
		
		// Jobs are loaded on every registration, but startup-triggered jobs are started only when
		// Const.isAgentContext() is true, and only after loading.
		JobDefinitionRepository.loadJobs();
		if(Const.isAgentContext()) {
			JobDefinitionRepository.startJobTriggeredOnStartup();
		}
		
		// Files matching "*.apk" are routed to installApk on a fresh ApkInstallationHandler.
		MclEngineProxy.RegisterInstallationHandler("*.apk", new ApkInstallationHandler(), "installApk");
	}

	/**
	 * Nothing registered in performRegistration is undone here.
	 */
	@Override
	public void terminate() {
	}

	public void handleSLK(final MclEnvironment theEnv,
			final MclFunctionParams theParameters,
			final MclSyntaxError syntaxError) {
		Log.d("MclDroidJava", "handleSLK");
		// The instantiator ignores the collection it is given and builds a new SmartCollection
		// from the parameters and environment captured from this call; the other handlers follow
		// the same pattern.
		execute(new InstructionInstantiator() {
			public AbstractInstruction createInstruction(SmartCollection collection) {
				return new SLKInstruction(new SmartCollection(theParameters, theEnv));
			}
		}, theParameters, syntaxError,theEnv);
	}

	public void handlePGD(final MclEnvironment theEnv,
			final MclFunctionParams theParameters,
			final MclSyntaxError syntaxError) {
		Log.d("MclDroidJava", "handlePGD");
		execute(new InstructionInstantiator() {
			public AbstractInstruction createInstruction(SmartCollection collection) {
				return new PGDInstruction(new SmartCollection(theParameters,theEnv));
			}
		}, theParameters, syntaxError,theEnv);
	}
	public void handleBSS(final MclEnvironment theEnv,
			final MclFunctionParams theParameters,
			final MclSyntaxError syntaxError) {
		Log.d("MclDroidJava", "handleBSS");
		execute(new InstructionInstantiator() {
			public AbstractInstruction createInstruction(SmartCollection collection) {
				// Like the other handlers, each call gets its own new instruction instance.
				return new StartServiceInstructionBSS(new SmartCollection(theParameters,theEnv));
			}
		}, theParameters, syntaxError,theEnv);
	}
	public void handleBSA(final MclEnvironment theEnv,
			final MclFunctionParams theParameters,
			final MclSyntaxError syntaxError) {
		Log.d("MclDroidJava", "handleBSA");
		execute(new InstructionInstantiator() {
			public AbstractInstruction createInstruction(SmartCollection collection) {
				return new BSAStartActivityFromAgentInstruction(new SmartCollection(theParameters,theEnv));
			}
		}, theParameters, syntaxError,theEnv);
	}
	public void handleBAR(final MclEnvironment theEnv,
			final MclFunctionParams theParameters,
			final MclSyntaxError syntaxError) {
		Log.d("MclDroidJava", "handleBAR");
		execute(new InstructionInstantiator() {
			public AbstractInstruction createInstruction(SmartCollection collection) {
				return new BARResultFromAgentInstruction(new SmartCollection(theParameters,theEnv));
			}
		}, theParameters, syntaxError,theEnv);
	}
	public void handleBSB(final MclEnvironment theEnv,
			final MclFunctionParams theParameters,
			final MclSyntaxError syntaxError) {
		Log.d("MclDroidJava", "handleBSB");
		execute(new InstructionInstantiator() {
			public AbstractInstruction createInstruction(SmartCollection collection) {
				return new BSBSendBroadcastInstruction(new SmartCollection(theParameters,theEnv));
			}
		}, theParameters, syntaxError,theEnv);
	}


	@Override
	public boolean handleHotKey(KeyEvent event) {
		// No hot key is ever handled by this plugin.
		return false;
	}
	public void handleZSJ(final MclEnvironment theEnv, final MclFunctionParams theParameters, 
			final MclSyntaxError syntaxError) {
		Log.d("MclDroidJava", "handleZSJ");
		execute(new InstructionInstantiator() {
			public AbstractInstruction createInstruction(SmartCollection collection) {
				return new ZSJInstruction(new SmartCollection(theParameters, theEnv));
			}
		}, theParameters, syntaxError, theEnv);
	}
	public void handleZBC(final MclEnvironment theEnv, final MclFunctionParams theParameters, 
			final MclSyntaxError syntaxError) {
		Log.d("MclDroidJava", "handleZBC");
		execute(new InstructionInstantiator() {
			public AbstractInstruction createInstruction(SmartCollection collection) {
				// The same flow as the other handlers, creating a barcode instruction from this
				// call's parameters and environment.
				return new ZBCGenerateBarcodeInstruction(new SmartCollection(theParameters, theEnv));
			}
		}, theParameters, syntaxError, theEnv);
	}
	/**
	 * Reads and clears in one step, so a second call without a new registerBar returns null.
	 */
	public BARResultFromAgentInstruction consumeLatestBar(){
		BARResultFromAgentInstruction result = latestBar;
		latestBar = null;
		return result;
	}
	/**
	 * Replaces any instruction not yet taken by consumeLatestBar.
	 */
	public void registerBar(BARResultFromAgentInstruction theBar){
		latestBar = theBar;
	}
}
