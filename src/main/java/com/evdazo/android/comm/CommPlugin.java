package com.evdazo.android.comm;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSyntaxError;
import com.evdazo.android.comm.client.CommClientHttp;
import com.evdazo.android.comm.device.instruction.CDAInstruction;
import com.evdazo.android.comm.device.instruction.CDCInstruction;
import com.evdazo.android.comm.device.instruction.CDDInstruction;
import com.evdazo.android.comm.device.instruction.CDFInstruction;
import com.evdazo.android.comm.device.instruction.CDIInstruction;
import com.evdazo.android.comm.device.instruction.CDOInstruction;
import com.evdazo.android.comm.device.instruction.CDPInstruction;
import com.evdazo.android.comm.device.instruction.PCDInstruction;
import com.evdazo.android.comm.instruction.CBPBluetoothPairingInstruction;
import com.evdazo.android.comm.instruction.CNAInstruction;
import com.evdazo.android.comm.instruction.CNCInstruction;
import com.evdazo.android.comm.instruction.CNDInstruction;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.instruction.CNXInstruction;
import com.evdazo.android.comm.instruction.CPDInstruction;
import com.evdazo.android.comm.instruction.CSMInstruction;
import com.evdazo.android.comm.instruction.MessageQueueInstructionCMQ;
import com.evdazo.android.comm.instruction.PINInstruction;
import com.evdazo.android.comm.instruction.SRBInstruction;
import com.evdazo.android.comm.instruction.SXAInstruction;
import com.evdazo.android.comm.instruction.VCRInstruction;
import com.evdazo.android.comm.instruction.ZBIInstruction;
import com.evdazo.android.comm.instruction.ZBLInstruction;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.AbstractMclPlugin;
import com.evdazo.android.common.util.ExecuteExceptionHandler;
import com.evdazo.android.common.util.InstructionInstantiator;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.crypto.NativeCredentialProvider;
import com.evdazo.messaging.MclIoTriggerMessagingProvider;

import cz.msebera.android.httpclient.client.CredentialsProvider;

// Define this class as a MCL plugin.  Note that we have to provide a constructor which takes
// a Context argument.
public class CommPlugin extends AbstractMclPlugin
{
    /**
     * This holds the most recently constructed plugin. getInstance returns null until the
     * constructor has run at least once, and a later construction replaces the earlier one.
     */
    private static CommPlugin INSTANCE;
    public CommPlugin(Context context)
    {
        super(context);
        // Save a handle to this object for others to use
        INSTANCE = this;
    }

    public static CommPlugin getInstance()
    {
        // Callers must handle null if they can run before the plugin is constructed.
        return INSTANCE;
    }


    // Custom credentials provider shared by the plugin
    private static CredentialsProvider credentialsProvider = new NativeCredentialProvider();


    // Let's start with the method from MclPlugin that performs function
    // registration.
    @Override
    public void performRegistration()
    {
        // For each function, or function/sub-function pair that you wish to
        // handle, you must register your intent to handle it
        long neededVersion = 400;
        // Each registration maps a function name to the public handler method of that name on this
        // object. The method string must match a method below exactly, or the engine cannot
        // dispatch to it. All functions share the same neededVersion value.
        MclEngineProxy.RegisterFunction("CNX", this, "handleCNX", neededVersion);
        MclEngineProxy.RegisterFunction("CND", this, "handleCND", neededVersion);
        MclEngineProxy.RegisterFunction("CNC", this, "handleCNC", neededVersion);
        MclEngineProxy.RegisterFunction("CNH", this, "handleCNH", neededVersion);
        MclEngineProxy.RegisterFunction("CNA", this, "handleCNA", neededVersion);
        MclEngineProxy.RegisterFunction("VCR", this, "handleVCR", neededVersion);
        MclEngineProxy.RegisterFunction("PCD", this, "handlePCD", neededVersion);
        MclEngineProxy.RegisterFunction("CDA", this, "handleCDA", neededVersion);
        MclEngineProxy.RegisterFunction("CDO", this, "handleCDO", neededVersion);
        MclEngineProxy.RegisterFunction("CDI", this, "handleCDI", neededVersion);
        MclEngineProxy.RegisterFunction("CDF", this, "handleCDF", neededVersion);
        MclEngineProxy.RegisterFunction("CDP", this, "handleCDP", neededVersion);
        MclEngineProxy.RegisterFunction("CDC", this, "handleCDC", neededVersion);
        MclEngineProxy.RegisterFunction("CDD", this, "handleCDD", neededVersion);
        MclEngineProxy.RegisterFunction("SXA", this, "handleSXA", neededVersion);
        MclEngineProxy.RegisterFunction("SRB", this, "handleSRB", neededVersion);
        MclEngineProxy.RegisterFunction("CPD", this, "handleCPD", neededVersion);
        MclEngineProxy.RegisterFunction("ZBL", this, "handleZBL", neededVersion);
        MclEngineProxy.RegisterFunction("ZBI", this, "handleZBI", neededVersion);
        MclEngineProxy.RegisterFunction("CMQ", this, "handleCMQ", neededVersion);
        // CSM is registered only on SDK 18 and above. On older devices the engine is never told
        // about it, and handleCSM is not reached through registration.
        if (Build.VERSION.SDK_INT >= 18)
            MclEngineProxy.RegisterFunction("CSM", this, "handleCSM", neededVersion);
        MclEngineProxy.RegisterFunction("CBP", this, "handleCBP", neededVersion);
        MclEngineProxy.RegisterFunction("PIN", this, "handlePIN", neededVersion);

        // Registers the messaging I/O trigger provider:
        MclIoTriggerMessagingProvider mp = new MclIoTriggerMessagingProvider();
        // The messaging trigger provider is registered under the prefix it reports itself, so the
        // key and the provider cannot disagree.
        MclEngineProxy.RegisterIoTriggerProvider(mp.GetPrefix(), mp);
    }

    @Override
    public void init(final Context context){
        // Initialization is left entirely to the base class. currentContext, used by the handlers
        // and the Wi-Fi lock, is expected to be available once this has run.
        super.init(context);
    }

    @Override
    public void terminate()
    {
        // Reset the connection
        CommClientHttp.resetClient();
    }


    @Override
    protected void execute(InstructionInstantiator instantCreator, MclFunctionParams params, MclSyntaxError syntaxError, MclEnvironment environment, ExecuteExceptionHandler handler){
        super.execute(instantCreator, params, syntaxError, environment, handler);
    }

    @Override
    public void onExecuteException(Throwable throwable, AbstractInstruction instruction, MclFunctionParams params, MclSyntaxError syntaxError, MclEnvironment environment){
        // The shared HTTP client is reset before the base handling runs. A connection left in a
        // bad state by the failed instruction is then not reused by the next call.
        CommClientHttp.resetClient();
        super.onExecuteException(throwable, instruction, params, syntaxError, environment);

    }



    /**
     * This is the entry function for the CNX call.  It handles
     * the MclEngine interface.
     */
    public void handleCNX(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
		Log.d("MclDroidJava", "handleCNX");
        // The anonymous instantiator defers construction of the instruction until execute calls
        // createInstruction, so it is created inside the Wi-Fi lock.
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                // CNX, CND and CNC instructions get the current context in addition to the
                // collection. The other instructions are built from the collection alone.
                return new CNXInstruction(sc,currentContext);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the CND call.  It handles
     * the MclEngine interface.
     */
    public void handleCND(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
		Log.d("MclDroidJava", "handleCND");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new CNDInstruction(sc,currentContext);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the CNC call.  It handles
     * the MclEngine interface.
     */
    public void handleCNC(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
		Log.d("MclDroidJava", "handleCNC");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new CNCInstruction(sc,currentContext);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the CNH call.  It handles
     * the MclEngine interface.
     */
    public void handleCNH(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
		Log.d("MclDroidJava", "handleCNH");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new CNHInstruction(sc);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the CNA call.  It handles
     * the MclEngine interface.
     */
    public void handleCNA(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
		Log.d("MclDroidJava", "handleCNA");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new CNAInstruction(sc);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the VCR call.  It handles
     * the MclEngine interface.
     */
    public void handleVCR(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
		Log.d("MclDroidJava", "handleVCR");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new VCRInstruction(sc);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the SXA call.  It handles
     * the MclEngine interface.
     */
    public void handleSXA(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
        SmartCollection collection = new SmartCollection(params, environment);
		// This collection is built here only to print the parameters to the log. The instruction
		// receives the collection passed into createInstruction, not this one.
		Log.d("MclDroidJava", "handleSXA:" + collection.print());
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new SXAInstruction(sc);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the SRB call.  It handles
     * the MclEngine interface.
     */
    public void handleSRB(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
        SmartCollection collection = new SmartCollection(params, environment);
		// As in handleSXA, this collection exists only for the log line. The instruction is built
		// from the collection handed to createInstruction.
		Log.d("MclDroidJava", "handleSRB:" + collection.print());
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new SRBInstruction(sc);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the PCD call.  It handles
     * the MclEngine interface.
     */
    public void handlePCD(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
		Log.d("MclDroidJava", "handlePCD");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new PCDInstruction(sc);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the CDA call.  It handles
     * the MclEngine interface.
     */
    public void handleCDA(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
        // We might want to output some debugging information
        Log.d("MclDroidJava", "handleCDA");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new CDAInstruction(sc);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the CDO call.  It handles
     * the MclEngine interface.
     */
    public void handleCDO(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
		Log.d("MclDroidJava", "handleCDO");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new CDOInstruction(sc);
            }
        },params,syntaxError, environment);
    }

    /**
     * This is the entry function for the CDI call.  It handles
     * the MclEngine interface.
     */
    public void handleCDI(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
        // We might want to output some debugging information
        Log.d("MclDroidJava", "handleCDI");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new CDIInstruction(sc);
            }
        },params,syntaxError, environment);
    }

    /**
     * This is the entry function for the CDF call.  It handles
     * the MclEngine interface.
     */
    public void handleCDF(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
        // We might want to output some debugging information
        Log.d("MclDroidJava", "handleCDF");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new CDFInstruction(sc);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the CDP call.  It handles
     * the MclEngine interface.
     */
    public void handleCDP(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
		Log.d("MclDroidJava", "handleCDP");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new CDPInstruction(sc);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the CDD call.  It handles
     * the MclEngine interface.
     */
    public void handleCDD(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
		Log.d("MclDroidJava", "handleCDD");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new CDDInstruction(sc);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the CDC call.  It handles
     * the MclEngine interface.
     */
    public void handleCDC(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
		Log.d("MclDroidJava", "handleCDC");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new CDCInstruction(sc);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the CPD call.  It handles
     * the MclEngine interface.
     */
    public void handleCPD(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
		// We might want to output some debugging information
		Log.d("MclDroidJava", "handleCPD");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new CPDInstruction(sc);
            }
        },params,syntaxError, environment);
    }

    /**
     * This is the entry function for the ZBL call.  It handles
     * the MclEngine interface.
     */
    public void handleZBL(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
        // We might want to output some debugging information
        Log.d("MclDroidJava", "handleZBL");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new ZBLInstruction(sc);
            }
        },params,syntaxError, environment);
    }

    /**
     * This is the entry function for the ZBI call.  It handles
     * the MclEngine interface.
     */
    public void handleZBI(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
        // We might want to output some debugging information
        Log.d("MclDroidJava", "handleZBI");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new ZBIInstruction(sc);
            }
        },params,syntaxError, environment);
    }
    

    /**
     * This is the entry function for the CMQ call.  It handles
     * the MclEngine interface.
     */
    public void handleCMQ(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
        // We might want to output some debugging information
        Log.d("MclDroidJava", "handleCMQ");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                // CMQ maps to the message queue instruction, whose class name does not follow the
                // function-name pattern used by the others.
                return new MessageQueueInstructionCMQ(sc);
            }
        },params,syntaxError, environment);
    }


    /**
     * This is the entry function for the CSM call.  It handles
     * the MclEngine interface.
     */
    public void handleCSM(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
        // We might want to output some debugging information
        Log.d("MclDroidJava", "handleCSM");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                // This is only reachable through the engine on SDK 18 and above, because
                // registration is skipped on older versions.
                return new CSMInstruction(sc);
            }
        },params,syntaxError, environment);
    }

    /**
     * This is the entry function for the CBP call.  It handles
     * the MclEngine interface.
     */
    public void handleCBP(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
        // We might want to output some debugging information
        Log.d("MclDroidJava", "handleCBP");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                // CBP maps to the Bluetooth pairing instruction. Its class name also differs from
                // the function name.
                return new CBPBluetoothPairingInstruction(sc);
            }
        },params,syntaxError, environment);
    }

    /**
     * This is the entry function for the PIN call.  It handles
     * the MclEngine interface.
     */
    public void handlePIN(final MclEnvironment environment, MclFunctionParams params, MclSyntaxError syntaxError)
    {
        // We might want to output some debugging information
        Log.d("MclDroidJava", "handlePIN");
        execute(new InstructionInstantiator(){

            @Override
            public AbstractInstruction createInstruction(SmartCollection sc){
                return new PINInstruction(sc);
            }
        },params,syntaxError, environment);
    }

    /**
     * The execute method performs the setup for executing code delegated from the MCL Engine.
     * In this particular case, a WiFi lock keeps the WiFi radio active for
     * the duration of executing the function
     */
    @Override
    protected void execute(InstructionInstantiator instantCreator, MclFunctionParams params, MclSyntaxError syntaxError, MclEnvironment environment)
    {
        // The lock is created fresh for each call, so calls running at the same time each hold
        // their own lock. The radio stays up while any one of them has not yet released.
        WifiManager wifiManager = (WifiManager) currentContext.getSystemService(Context.WIFI_SERVICE);
        // WIFI_MODE_FULL asks the system to keep the Wi-Fi radio fully active rather than letting
        // it drop to a low-power state while the instruction runs.
        WifiManager.WifiLock lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "CommPlugin wifi lock");
        // The lock is taken before the instruction is built and run. Anything the instruction does
        // over the network therefore happens with the radio held on.
        lock.acquire();
        try
        {
            // The handlers all route through this four-argument overload, so every registered
            // function runs under the Wi-Fi lock.
            super.execute(instantCreator, params, syntaxError, environment);
        }
        finally
        {
            // Release sits in finally so the lock is dropped even when the instruction throws.
            // Without it a failing call would leave the radio held on.
            lock.release();
        }
    }

    /**
     * Every caller gets the same provider instance. It is created once when the class loads, not
     * per plugin instance.
     */
    public static CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    /**
     * Returning false tells the caller the key event was not consumed here.
     */
    @Override
    public boolean handleHotKey(KeyEvent keyEvent)
    {
        // Hot keys are not handled by this plugin
        return false;
    }
}
