/*
 * Builds an Intent from the instruction's parameters, starts it as a service, and then briefly
 * binds to that service to judge whether it is running properly. The constructor parses the
 * positional parameters once: the action, data URI, MIME type, package/class pair, categories,
 * flags and extras. execute assembles the Intent, calls startService, and binds while waiting up
 * to two seconds on a lock that the connection callback notifies. It then asks the remote
 * interface for health when the binder is one, unbinds, and reports each failure through SetError.
 * The startedService field is shared between the connection callbacks and execute.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.SyntaxErrorException;
import com.evdazo.android.mcllauncher.IRemoteControlService;
import com.evdazo.intent.Const;
import com.evdazo.util.InstructionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartServiceInstructionBSS
    extends AbstractInstruction
{
    private final static String TAG = "MclDroidJava-BSS";
    /**
     * Short names listed here are turned into Intent constants by prefixing "ACTION_". Any other
     * value is kept as a literal action string. For example, "VIEW" becomes the value of
     * Intent.ACTION_VIEW, while "com.x.DO" is used as given.
     */
    static final List<String> knownActions = Arrays.asList("MAIN", "VIEW", "ATTACH_DATA", "EDIT", "PICK", "CHOOSER", "GET_CONTENT", "DIAL", "CALL", "SEND", "SENDTO", "ANSWER", "INSERT", "DELETE", "RUN", "SYNC", "PICK_ACTIVITY", "SEARCH", "WEB_SEARCH", "FACTORY_TEST");
    static final List<String> knownCategories = Arrays.asList("DEFAULT", "BROWSABLE", "TAB", "ALTERNATIVE", "SELECTED_ALTERNATIVE", "LAUNCHER", "INFO", "HOME", "PREFERENCE", "TEST", "CAR_DOCK", "DESK_DOCK", "LE_DESK_DOCK", "HE_DESK_DOCK", "CAR_MODE", "APP_MARKET");

    private String action;
    private Uri data;
    private String mimeType;
    private String packageName;
    private String className;
    private List<String> categories = new ArrayList<>();
    private int flags;
    private Bundle extras = new Bundle();
    /**
     * Written by the connection callbacks and read by execute after the wait. It holds either the
     * AIDL proxy or the raw binder, and it is reset to null after unbinding.
     */
    private Object startedService;

    public StartServiceInstructionBSS(SmartCollection opDef)
    {
        super(opDef);
        // The default is already a full action string, so it is not in knownActions and skips the
        // reflection lookup.
        this.action = opDef.safeGetString(1, "android.intent.action.VIEW");

        if(knownActions.contains(action))
        {
            try
            {
                // get ignores its argument because the field is static. Both reflection failures
                // raise SyntaxErrorException against parameter 1.
                Field f = Intent.class.getField("ACTION_" + this.action);
                this.action = (String)f.get(Intent.class);
            }
            catch (IllegalAccessException e)
            {
                throw new SyntaxErrorException(1, this.action + " cannot be resolved");
            }
            catch (NoSuchFieldException e)
            {
                throw new SyntaxErrorException(1, this.action + " cannot be resolved");
            }
        }

        String dataString = opDef.safeGetString(2, "");
        if (dataString.length() > 0)
        {
            this.data = Uri.parse(dataString);
        }

        this.mimeType = opDef.safeGetString(3, null);

        // Parameter 4 is a pair: the package at index 0 and the class at index 1. A missing or
        // empty package falls back to the launcher package.
        this.packageName = opDef.safeGetString(4, 0, null);
        if(this.packageName == null || this.packageName.length()==0)
        {
            this.packageName = Const.getLauncherPackageName();
        }
        this.className = opDef.safeGetString(4, 1, null);

        String catString = opDef.safeGetString(5, "");
        if (catString.length() > 0)
        {
            // There is no trimming, so "LAUNCHER,com.x.CUSTOM" resolves the first entry and keeps
            // the second as given. With " LAUNCHER" (leading space), the name is not recognised
            // and is passed through literally.
            String[] categories = catString.split(",");
            resolveCategories(categories);
        }

        this.flags = opDef.safeGetInt(6, 0);

        // Each parameter from position 7 on is a triple: key, type code (default "S") and value.
        // populateIntent writes that triple into extras.
        for(int extraPos = 7 ; extraPos < opDef.size(); extraPos++)
        {
            InstructionUtil.populateIntent(
                    extras,
                    opDef.getString(extraPos, 0),
                    opDef.safeGetString(extraPos, 1, "S"),
                    opDef.safeGetString(extraPos, 2, null));
        }
    }

    @Override
    public void execute(Context context, MclEnvironment mclEnv)
    {
        Intent i = new Intent();

        i.setAction(this.action);

        // setData clears any type, so a known MIME type must go through setDataAndType to keep
        // both.
        if(mimeType == null)
        {
            i.setData(data);
        }
        else
        {
            i.setDataAndType(data, mimeType);
        }

        // With both names the Intent targets an explicit component. With only a package, the
        // system resolves the service within that package.
        if(packageName != null)
        {
            if(this.className != null)
            {
                i.setComponent(new ComponentName(packageName, className));
            }
            else
            {
                i.setPackage(packageName);
            }
        }
        else if(this.className != null)
        {
            i.setComponent(new ComponentName(Const.getLauncherPackageName(), className));
        }

        for (String category : categories)
        {
            i.addCategory(category);
        }

        i.addFlags(flags);

        if (extras.size() > 0)
        {
            i.putExtras(extras);
        }

        try
        {
            // startService returns null when no matching service exists. A SecurityException is
            // handled by the catch at the end.
            ComponentName cn = context.startService(i);

            if(cn == null)
            {
                Log.e(TAG, "Fail to start service:" + i.getAction());
                mclEnv.SetError(1, "Service unavailable");
            }
            else
            {
                Log.i(TAG, "startService:" + i.getAction() + " triggered " + cn.getPackageName() + "/" + cn.getClassName());

                boolean serviceIsHealthy = false;

                // A zero-length array used only as a monitor, because wait and notify both need to
                // hold the same lock.
                final Object [] waiter = new Object[0];
                ServiceConnection svcConnection = new ServiceConnection()
                {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service)
                    {
                        // Only a class name containing "RemoteScreenControlService" gets the AIDL
                        // wrapper. The later health check depends on that wrapper being present.
                        if (StartServiceInstructionBSS.this.className!= null && StartServiceInstructionBSS.this.className.contains("RemoteScreenControlService")) // remote service: use the AIDL interface
                        {
                            startedService = IRemoteControlService.Stub.asInterface(service);
                        }
                        else
                        {
                            startedService = service;
                        }

                        synchronized (waiter)
                        {
                            Log.i(TAG, "onServiceConnected:" + name.getPackageName() + "/" + name.getClassName() + " (will notify BSS)");
                            // notify is called while holding the monitor, which wakes execute out
                            // of its timed wait.
                            waiter.notify(); // notify BSS
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name)
                    {
                        Log.i(TAG, "onServiceDisconnected:" + name.getPackageName() + "/" + name.getClassName());
                        startedService = null;
                    }
                };

                //Wait (max 2 sec) until the service is connected
                synchronized (waiter)
                {
                    Log.i(TAG, "will bind service for Action:" + i.getAction());
                    // Flags of 0 do not create the service; the bind attaches to the service just
                    // started. Binding inside the synchronized block means the callback cannot
                    // enter its own synchronized block and notify until wait has released the
                    // lock, so the notification cannot be lost.
                    context.bindService(i, svcConnection, 0);

                    try
                    {
                        Log.i(TAG, "start waiting for service (max 2sec):" + i.getAction());
                        // Returns after a notify or after 2000 ms. On a timeout startedService
                        // stays null, which ends up reported as unhealthy.
                        waiter.wait(2000);
                    }
                    catch (InterruptedException ie)
                    {
                        Log.e("MclDroidJava", "Interrupted while waiting service", ie);
                    }
                }

                //Check if the service is bound and healthy
                if ( startedService != null ){
                    if ( startedService instanceof IRemoteControlService ) {
                        Log.i(TAG, "service is bound and is an HealthReporter... will check healthy");
                        // This is a remote call. A RemoteException from it is caught at the end
                        // and reported as a health-check failure.
                        serviceIsHealthy = ((IRemoteControlService)startedService).isHealthy(i);

                        Log.i(TAG, "Got health response:" + serviceIsHealthy);
                    } else {
                        Log.i(TAG, "service is bound");
                        serviceIsHealthy = true;
                    }
                }
                Log.i(TAG, "Unbinding service from BSS");
                //Release the Service
                context.unbindService(svcConnection);
                // Cleared so that a later execute on the same instance cannot see the previous
                // binder.
                startedService = null;


                //If Service didn't run
                if (!serviceIsHealthy)
                {
                    Log.e(TAG, "Service didn't start properly");
                    mclEnv.SetError(1, "Service didn't start properly");
                }

                Log.i(TAG,"End of synchronized execute");
            }
        }
        catch(SecurityException se )
        {
            Log.e(TAG, "Service not allowed", se);
            mclEnv.SetError(1, "Service not allowed");
        }
        catch(RemoteException re)
        {
            Log.e(TAG, "Fail to check remote service healthiness", re);
            mclEnv.SetError(1, "Fail to check remote service healthiness");
        }
    }

    /**
     * Names not in knownCategories are added unchanged, so full category strings can also be
     * given. Each known name is replaced by the value of its CATEGORY_ constant.
     */
    private void resolveCategories(String[] categories)
    {
        for (String category : categories)
        {
            if (knownCategories.contains(category))
            {
                try
                {
                    Field f = Intent.class.getField("CATEGORY_" + category);
                    category = (String)f.get(Intent.class);
                }
                catch (IllegalAccessException e)
                {
                    throw new SyntaxErrorException(1, "category " + category + " cannot be resolved");
                }
                catch (NoSuchFieldException e)
                {
                    throw new SyntaxErrorException(1, "category " + category + " cannot be resolved");
                }
            }
            this.categories.add(category);
        }
    }
}
