/*
 * Runs script instructions for a plugin and turns their failures into script-visible errors.
 * execute brackets each run with MclEngineProxyHelper.instructionStart and instructionFinish. In
 * between, it builds an instruction from the call's parameters through an InstructionInstantiator,
 * runs it against the shared context, then calls the onBeforeFinishExecute hook. Any Throwable
 * goes to an ExecuteExceptionHandler, by default this class, whose onExecuteException logs it and
 * maps it through notifyAndLog onto the syntax error object or the environment's error state.
 * currentInstruction holds the last instruction built and is reset at the start of every run.
 */
package com.evdazo.android.common.util;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.MclCall;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclEventCallback;
import com.evdazo.MclEventParameters;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSyntaxError;

public abstract class AbstractMclPlugin implements ExecuteExceptionHandler {
	
	protected final Context currentContext;
	
	/**
	 * Shared with subclasses; it stays null when the instantiator returns null or throws, so
	 * handlers then receive null.
	 */
	protected AbstractInstruction currentInstruction;
	
	public abstract void terminate();

	protected AbstractMclPlugin(Context currentContext) 
	{
		this.currentContext = currentContext;
	}

	/**
	 * Launching of this method WILL BLOCK UNTIL THE COMPLETION OF CURRENT INSTRUCTION
	 */
	protected void execute(InstructionInstantiator instructionInstantiator, MclFunctionParams params, MclSyntaxError syntaxError, MclEnvironment environment)
	{
		this.execute(instructionInstantiator, params, syntaxError, environment, this);
	}

	/**
	 * Launching of this method WILL BLOCK UNTIL THE COMPLETION OF CURRENT INSTRUCTION
	 */
    protected void execute(InstructionInstantiator instructionInstantiator, MclFunctionParams params, MclSyntaxError syntaxError, MclEnvironment environment, ExecuteExceptionHandler exceptionHandler)
    {    	
        // Prepares a Looper for the calling thread when it lacks one; it is not looped here, only
        // made available to code the instruction runs.
        if(Looper.myLooper() == null)
            Looper.prepare();

        MclEngineProxyHelper.instructionStart();

        // Cleared before the try so that an exception while building the instruction reports no
        // stale instruction from an earlier run.
        currentInstruction = null;
        try{

            SmartCollection sc = new SmartCollection(params,environment);
            currentInstruction = instructionInstantiator.createInstruction(sc);

            // A null instruction is skipped silently: nothing runs, the hook is not called and no
            // error is raised.
            if(currentInstruction != null){
                currentInstruction.execute(currentContext, environment);
               onBeforeFinishExecute(currentInstruction,syntaxError,environment);
            }

        } catch (Throwable t){
        	exceptionHandler.onExecuteException(t, currentInstruction, params, syntaxError, environment);
        } finally {
        	// Runs on success and after every caught failure, so each instructionStart is matched
        	// by one instructionFinish.
        	MclEngineProxyHelper.instructionFinish();
        }
    }

    /**
     * Hook for subclasses, called only after a successful execute and inside the try, so its
     * exceptions are handled like the instruction's own.
     */
    protected void onBeforeFinishExecute(AbstractInstruction aI, MclSyntaxError syntaxError, MclEnvironment environment){}

    @Override
	public void onExecuteException(Throwable t, AbstractInstruction currentInstruction, MclFunctionParams params, MclSyntaxError syntaxError, MclEnvironment environment) {
		notifyAndLog(t, syntaxError, environment, params, currentInstruction);	
	}
	
	public void notifyAndLog(Throwable t, MclSyntaxError syntaxError, MclEnvironment environment, AbstractInstruction currentInstruction)
	{
		notifyAndLog(t, syntaxError, environment, null, currentInstruction);
	}
	
	public void notifyAndLog(Throwable t, MclSyntaxError syntaxError, MclEnvironment environment, MclFunctionParams params)
	{
		notifyAndLog(t, syntaxError, environment,params,null);
	}
	
	/**
	 * The message names the instruction when one exists; otherwise it rebuilds the source line
	 * from params and environment, and if that rebuild fails, the failure is logged separately and
	 * a fixed message is used instead. Each of the three special exception types matches when it
	 * is either the thrown object or its direct cause, and is reported only through syntaxError.
	 * If syntaxError is null, nothing is reported, because the environment branch is reached only
	 * when none of them matched.
	 */
	public void notifyAndLog(Throwable t, MclSyntaxError syntaxError, MclEnvironment environment, MclFunctionParams params, AbstractInstruction currentInstruction)
	{
		String msg = null;
		
		if (params == null && currentInstruction == null)
		{
			msg = "while executing or parsing an unknown instruction...";
		}
		else if (currentInstruction != null){
            msg = "while executing " + currentInstruction.getClass().getName() +" from line :"+ currentInstruction.print();
        }else {
			try{
                msg = "while building instruction for line:" + new SmartCollection(params,environment).print();
            }catch(Exception ex){
                Log.e("MclDroidJava", "SECONDARY ERROR "+ex.getMessage(), ex);
                msg = "secondary error while building instruction error message";
            }

		}
		Log.e("MclDroidJava", "Exception " + (t!=null && t.getMessage() != null? msg + ": " + t.getMessage() : msg), t);
		
		if( t!=null && (t instanceof InvalidNumberOfArgumentsException 
				|| t.getCause() instanceof InvalidNumberOfArgumentsException) ){
			
			if(syntaxError!=null) syntaxError.RaiseInvalidNumerOfArguments();
		}
		else if( t!=null && (t instanceof StackOverflowError 
				|| t.getCause() instanceof StackOverflowError) ){
			
			if(syntaxError!=null) syntaxError.RaiseStackOverflow();
		}
		else if( t!=null && (t instanceof SyntaxErrorException 
				|| t.getCause() instanceof SyntaxErrorException) ){
			
			// The cast targets whichever matched: the thrown object itself, or else its cause.
			if(syntaxError!=null) syntaxError.RaiseSyntaxError (((InstructionException)(t instanceof SyntaxErrorException ? t : t.getCause())).getErrorCode ());
		}
		else if( environment!=null ){
			// Only t itself is checked here, not its cause; other failures, including a null t,
			// get the generic code 1 and "No details" when there is no message.
			if( t instanceof InstructionException ){
				environment.SetError (((InstructionException)t).getErrorCode(), 
						t.getMessage()!=null? t.getMessage(): "No details" );
			}
			else{
				// other cases. generic error
				environment.SetError (1L, 
					(t!=null && t.getMessage()!=null? t.getMessage(): "No details") );
			}
		}
	}
	
	public boolean fireEvent(MclEventBase eventBase, MclEventParameters eventParams, String instrName, MclEventCallback callback) {
		return false;
	}

	public void executeHotKey(MclCall call) {
	
	}

	public void init(Context appContext){};
	
	public abstract boolean handleHotKey(KeyEvent event);
    public abstract void performRegistration();

	public Context getCurrentContext() {
		return currentContext;
	}
}
