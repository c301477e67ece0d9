/*
 * Keeps one process-wide instance, hands it to the engine proxy once, and forwards shared-variable
 * writes to the other side over a remote interface. init registers the instance and keeps the
 * Context only on its first call, but re-reads the admin-side flag on every call.
 * broadcastSharedVariable then picks the app launcher on the admin side and the background engine
 * otherwise.
 */
package com.evdazo.android.common.util;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.agent.IBackgroundEngine;
import com.evdazo.android.engine.IAppLauncher;
import com.evdazo.android.rpc.IAppLauncherProvider;
import com.evdazo.android.rpc.IBackgroundEngineProvider;
import com.evdazo.intent.Const;

public class SharedMemoryManager {

    private Context applicationContext;
    private static SharedMemoryManager INSTANCE = new SharedMemoryManager();
    private boolean isRegistred = false;
    private boolean isRunningOnAdminSide = false;

    public static void init(Context ctx){
        if(!INSTANCE.isRegistred){
            MclEngineProxy.RegisterSharedMemoryManager(INSTANCE);
            INSTANCE.isRegistred = true;
            INSTANCE.applicationContext = ctx;
        }
        // Sits outside the guard, so a later init can switch the routing.
        INSTANCE.isRunningOnAdminSide = Const.isAgentContext();
    }

    public static SharedMemoryManager getInstance(){
        return INSTANCE;
    }

    public void broadcastSharedVariable(int sharedVarId, String value) {
        try {
            // Before init the flag is false and the context null, so writes take the
            // background-engine path with a null context.
            if(isRunningOnAdminSide) {
                IAppLauncher iAppLauncher = IAppLauncherProvider.getIAppLauncher();
                if (iAppLauncher != null) {
                    iAppLauncher.writeSharedVariable(sharedVarId, value);
                } else {
                    Log.d("MclDroidJava","SHARED_MEM - AdminSide | Skipping broadcast of " + sharedVarId + "=" + value + " (iAppLauncher not available)");
                }
            }else{
                IBackgroundEngine iBackgroundEngine = IBackgroundEngineProvider.getIBackgroundEngine(applicationContext);
                if (iBackgroundEngine != null) {
                    iBackgroundEngine.writeSharedVariable(sharedVarId, value);
                } else {
                    Log.d("MclDroidJava","SHARED_MEM - MclApp Side | Skipping broadcast of " + sharedVarId + "=" + value + " (iBackgroundEngine not available)");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
