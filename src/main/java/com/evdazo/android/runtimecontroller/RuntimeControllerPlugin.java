/*
 * Registers the script functions ZRT, ZCC, SWP and SKG with the engine proxy and turns each call
 * into an instruction object. ZRT and ZCC run through a guarded execute that first makes sure the
 * engine is installed (trying to reach the AppLauncher service, which may update that state),
 * wraps the instruction between instructionStart and instructionFinish, and converts any throwable
 * into an "AppLauncher not reachable" error. When parameters are passed in, that error path also
 * writes "!" into the fourth parameter variable so a STATUS caller gets a defined value. ZRT
 * targeting "APL" is the one call allowed to run without the engine installed.
 */
package com.evdazo.android.runtimecontroller;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSyntaxError;
import com.evdazo.MclVariable;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.AbstractMclPlugin;
import com.evdazo.android.common.util.InstructionInstantiator;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.rpc.IAppLauncherProvider;

public class RuntimeControllerPlugin extends AbstractMclPlugin {
	/**
	 * Set to the most recently constructed plugin; getInstance returns null before any is built.
	 */
	private static RuntimeControllerPlugin INSTANCE;
	public RuntimeControllerPlugin(Context context)
	{
		super(context);
		INSTANCE = this;
	}

	public static RuntimeControllerPlugin getInstance() {
		return INSTANCE;
	}

	@Override
	public void performRegistration() {
		// Each string must match the name of a handler method below, so renaming a handle method
		// breaks its registration.
		MclEngineProxy.RegisterFunction("ZRT", this, "handleZRT", 400L);
		MclEngineProxy.RegisterFunction("ZCC", this, "handleZCC", 400L);
		MclEngineProxy.RegisterFunction("SWP", this, "handleSWP", 400L);
		MclEngineProxy.RegisterFunction("SKG", this, "handleSKG", 400L);
	}
	
	public void handleSKG(MclEnvironment theEnv, MclFunctionParams theParameters, MclSyntaxError theError) {
		Log.d("MclDroidJava","handleSKG");
		// SKG and SWP go through the inherited execute overload that takes an
		// InstructionInstantiator; SKG builds its own SmartCollection from the call's parameters
		// rather than using the one handed in.
		execute(new InstructionInstantiator() {
			@Override
			public AbstractInstruction createInstruction(SmartCollection collection) {
				return new SKGInstruction(new SmartCollection(theParameters, theEnv));
			}
		}, theParameters, theError, theEnv);
	}
	
	public void handleSWP(MclEnvironment theEnv, MclFunctionParams theParameters, MclSyntaxError theError) {
		Log.d("MclDroidJava","handleSWP");
		execute(new InstructionInstantiator() {
			@Override
			public AbstractInstruction createInstruction(SmartCollection collection) {
				return new SWPInstruction();
			}
		}, theParameters, theError, theEnv);
	}

	@Override
	public void terminate() {

	}
	
	@Override
	public boolean handleHotKey(KeyEvent theEvent)
	{
		return false;
	}
	
	public void handleZRT(MclEnvironment theEnv, MclFunctionParams theParameters, MclSyntaxError theError) {
		Log.d("MclDroidJava","handleZRT:"+new SmartCollection(theParameters, theEnv).print());
		// ZRT passes theParameters so a failure can write "!" into the STATUS result variable.
		execute(new RuntimeControlInstructionZRT(new SmartCollection(theParameters, theEnv)), theError, theEnv, theParameters);
	}

	public void handleZCC(MclEnvironment theEnv, MclFunctionParams theParameters, MclSyntaxError theError) {
		Log.d("MclDroidJava","handleZCC:"+new SmartCollection(theParameters, theEnv).print());
		// ZCC passes null parameters, so a failure only sets the error and writes no result
		// variable.
		execute(new EngineInfoInstructionZCC(new SmartCollection(theParameters, theEnv)),theError, theEnv, null);
	}

	/**
	 * Always sets error 1; logs at verbose level with a stack trace, using a fresh
	 * RuntimeException when none is given so the log still shows the call path.
	 */
	private void appLauncherUnreachable(final MclEnvironment theEnv, final MclFunctionParams theParameters, final String msg, Throwable e) {
		theEnv.SetError(1L, "AppLauncher not reachable");
		if (theParameters!=null) {
			MclVariable result = theParameters.GetParamAsIMclVariable(4l);
			if (result!=null) {
				result.Set("!");
			}
		}
		if (msg!=null) {
			Log.v("MCLSERVICE", msg, (e==null)? new RuntimeException() : e);
		}
		else {
			Log.v("MCLSERVICE", "appLauncherUnreachable ! (no more explicit message)", (e==null)? new RuntimeException() : e);
		}
	}

	public boolean isAppLauncherUIStarted() {
		try {
			// A RemoteException from the remote query is logged and yields false.
			return (IAppLauncherProvider.getIAppLauncher() != null) && IAppLauncherProvider.getIAppLauncher().isAppLauncherUIStarted();
		} catch (RemoteException e) {
			Log.e("MCLSERVICE", e.getMessage(), e);
			return false;
		}
	}
	
	private void execute(AbstractInstruction i, MclSyntaxError theError, final MclEnvironment theEnv,
			final MclFunctionParams theParameters) {
		
		if (!IAppLauncherProvider.isEngineInstalled()) 
			
		{
			// Try to reach the engine first; this may update the installed state
			IAppLauncherProvider.getIAppLauncher();
		}
		// Cases where we do not want to proceed due to the remote service not being available
		if (IAppLauncherProvider.isEngineInstalled() ||
				(i instanceof RuntimeControlInstructionZRT
				&& "APL".equals(((RuntimeControlInstructionZRT)i).getApplicationToControl()))) { // The last condition is a legitimate use case : get status of AppLauncher when the runtime is not deployed
			// Normal case
			MclEngineProxyHelper.instructionStart();
			// The finally block guarantees instructionFinish pairs with instructionStart even when
			// the instruction throws.
			try {
				i.execute(MclAndroidApplication.getAppContext(), theEnv);
			}
			catch(Throwable t) {
				// Catches everything, including the RuntimeException that ZRT STATUS wraps around
				// a RemoteException; the service is queried again only to choose the log message.
				Log.e("MclDroidJava-MCLSERVICE", "Exception during RPC", t);
				if ( IAppLauncherProvider.getIAppLauncher() == null) {
					appLauncherUnreachable(theEnv, theParameters, "AppLauncher Service abruptly disconnected", t);
				}
				else {
					appLauncherUnreachable(theEnv, theParameters, "Unexpected exception while calling appLauncher", t);
				}
			}
			finally{
				MclEngineProxyHelper.instructionFinish();
			}
		}
		else
			// Special cases deal here:
		{
			// The outer test already found the engine not installed, so this normally holds; the
			// branch below runs only if the installed state changed in between.
			if (!IAppLauncherProvider.isEngineInstalled()) { 
				appLauncherUnreachable(theEnv, theParameters, "Mcl Runtime not installed", null);
				if (Notifier.NotifierHolder.getInstance()!=null) {
					Notifier.NotifierHolder.getInstance().refreshEngineInstalledStatus(false);
				}
			}
			else {
				appLauncherUnreachable(theEnv, theParameters, "AppLauncher deployed, but cannot connect it", null);
				if (Notifier.NotifierHolder.getInstance()!=null) {
					Notifier.NotifierHolder.getInstance().refreshNotification("MclLauncher deployed, but cannot connect it", R.drawable.ic_launcher_ko);
				}
			}
		}
	}
}
