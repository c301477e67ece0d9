package com.evdazo.android.agent;

import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.NativeLibLoader;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.SharedMemoryManager;
import com.evdazo.android.mcllauncher.ftpserver.FtpServerHelper;
import com.evdazo.android.service.MclTerminalService;
import com.evdazo.intent.Const;
import com.evdazo.util.SignatureUtil;

import java.io.File;

/**
 * Base Android application enabling the bare minimum.
 * Only code unique to this application is contained here.
 */
public class BackgroundEngineApp extends MclAndroidApplication {


    // this.postSdCardReadyInitDone is false by default and is set to true when callbackSdCardReady() is done running for that Application.  When false we run the code

    public static java.io.File APK_INSTALL_DIR = null;

    /**
     * Called when the application is first created
     *
	 */
    public void onCreate() {
        // Load the native libraries before anything else
        NativeLibLoader.loadNativeLibs(this);
        // Native libraries must be loaded before super.onCreate(), because the base class may call
        // callbackSdCardReady(), which initializes the native engine.
        super.onCreate();
    }

    /**
     * Runs the one-time initialization of the engine process.
     */
    public void callbackSdCardReady() {
        // Guards this instance against repeated initialization, since onCreate() and a later
        // storage ready callback can both call this method.
        if (this.postSdCardReadyInitDone) {
            return; //already done - nothing left to do
        }

        // The flag is set before any work is done, so if initialization throws part way, it is
        // never retried.
        this.postSdCardReadyInitDone = true; // Don't do that again the next time we get called

        // Add to this method code that MUST not be repeated...
        super.callbackSdCardReady();

        Const.setAdminScriptDirectory(BackgroundEngineHelper.getAdminScriptDir(this));

        // Set up the build specific values (this doesn't do anything if the variables are already set)
        NamedVariableProvider.init(getApplicationContext());

        // Initialize the signature
        SignatureUtil.init(this);

        // Create the object to handle the engine interface
        MclTerminalService theMclTerminalService = new MclTerminalService(this);
        AssetManager am = getAssets();

        // Initialize the engine
        String szBootStrapPackage = getApplicationInfo().dataDir;
        String szBootStrapDir = FileUtils.getMCLRootDirectory().getAbsolutePath();
        NamedVariableProvider.getInstance();

        // A failed engine initialize is only logged; startup continues with the directory and
        // service setup below.
        if (!MclEngineProxyHelper.Initialize(
                this,
                theMclTerminalService,
                am,
                szBootStrapPackage,
                szBootStrapDir,
                27045,
                true,
                NamedVariableProvider.buildMCL_PLATFORM(this),
                getApplicationContext())) {
            Log.e("MclDroidJava", "MclEngineProxy.Initialize(...) return false", new RuntimeException("Unexpected response from native engine initialize"));

        }

        // Create the APK directory in the engine process (it is used by the setup and install functions)
        APK_INSTALL_DIR = new java.io.File(MclEngineProxy.GetFileLocation("<APKINSTALL>"));
        // The mkdirs() result is ignored; a failure shows up only later, when install code uses
        // the directory.
        if (!APK_INSTALL_DIR.exists()) APK_INSTALL_DIR.mkdirs();

        // Initialize FTP server helper after mcl bcdir was set .
        FtpServerHelper.getInstance().init(this);
        // add for shared memory
        Log.d("MclDroidJava", "SHARED_MEM - AdminSide | SharedMemoryManager.init(this)");
        SharedMemoryManager.init(this);

        // Start the background engine service
        startService(new Intent(this, BackgroundEngineService.class));

    }




}
