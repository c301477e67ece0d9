/*
 * Sets or reads the device clock using the 14-digit pattern yyyyMMddHHmmss. Parameter 1 picks
 * write mode ("W", the default) or read mode. Parameter 3 equal to 'U' makes the format use UTC;
 * otherwise it uses the default time zone. In write mode the date is parsed from parameter 2 once,
 * in the constructor, and each execute sets the clock through one of two paths. In read mode the
 * current time is formatted into the variable from parameter 2.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclDynamicVariable;
import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.rpc.IBackgroundEngineProvider;
import com.evdazo.intent.Const;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PGDInstruction extends AbstractInstruction
{
    /**
     * Kept per instance because each instruction may set its own time zone on it.
     */
    private SimpleDateFormat FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    private Date date;
    private MclDynamicVariable dateVar;
    private String dateString;
    private boolean isWrite = true;

    public PGDInstruction(SmartCollection instruction) {
        super(instruction);
        // Any value other than "W" selects read mode.
        isWrite = "W".equals(instruction.safeGetString(1, "W"));
        char timeZone = instruction.getMclFunctionParams().GetParamAsByte(3L, 'L');
        if (timeZone == 'U')
        {
            FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));   
        }
        if (isWrite)
        {
            dateString = instruction.safeGetString(2, null);
            if (dateString != null)
            {
                try
                {
                    // On a parse failure date stays null, so execute reports error 1 without
                    // attempting the change.
                    date = FORMAT.parse(dateString);
                    
                }
                catch (ParseException e)
                {
                    Log.e("MclDroidJava", "PGD failed to parse : " + dateString);
                    date = null;
                }
            }
        }
        else
        {
            dateVar = instruction.getMclFunctionParams().GetParamAsIMclDynamicVariable(2L, true);
        }
    }

    @Override
    public void execute(Context context, MclEnvironment theEnv) {
        try
        {
            if (isWrite)
            {
                boolean result = false;
                if (date != null)
                {
                    // The background engine is used only when the context is neither agent nor
                    // client and the app manager cannot set the time. That path receives the
                    // original string rather than the parsed Date.
                    if (!Const.isAgentContext() && !Const.isClientContext() && !AbstractAppManager.getManager().engineCanSetTime())
                    {
                        try
                        {
                            result = IBackgroundEngineProvider.getIBackgroundEngine(context).setDeviceDateTime(dateString);
                        }
                        catch (RemoteException e)
                        {
                            // The result stays false, so the error below is also set.
                            Log.e("MclDroidJava", "PGD fail due to remote exception", e);
                        }
                    }
                    else
                    {
                        result = AbstractAppManager.getManager().setDeviceTime(date);
                    }
                }
                // Covers an unparsed or missing date, a RemoteException, and a false return from
                // either setter.
                if (!result)
                {
                    theEnv.SetError(1L, "Device time cannot be changed");
                }
            }
            else
            {
                if (dateVar != null)
                {
                    Log.d("MclDroidJava", "PGD read : " + FORMAT.format(new Date()));
                    dateVar.Set(FORMAT.format(new Date()));
                }
            }
        }
        finally
        {
            // dateVar is only assigned in read mode, so this release applies to that mode and runs
            // even if formatting throws.
            if (dateVar != null)
            {
                dateVar.Release();
            }
        }

    }

}
