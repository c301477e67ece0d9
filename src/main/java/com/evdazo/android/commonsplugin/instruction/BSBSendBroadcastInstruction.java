/*
 * Builds an Intent from script parameters when the instruction is created and sends it as a
 * broadcast on each execute. Short action and category names use the lists held by
 * StartServiceInstructionBSS. It differs from the start-activity instruction in four ways: the
 * data text gets no alias substitution, each extra is one nested parameter, a lone class name is
 * paired with the launcher package, and no NEW_TASK flag is added. A SecurityException from
 * sending becomes error 1.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.SyntaxErrorException;
import com.evdazo.intent.Const;
import com.evdazo.util.InstructionUtil;

import java.util.ArrayList;
import java.util.List;

public class BSBSendBroadcastInstruction extends AbstractInstruction
{
    private static final String TAG = "MclDroidJava-BSB";
    private String action;
    private String packageName;
    private String className;
    private String mimeType;
    private Uri data;
    private List<String> categories = new ArrayList<String>();;
    private int flags;
    private Bundle extras = new Bundle();
    
    public BSBSendBroadcastInstruction(SmartCollection instruction)
    {
        super(instruction);
        this.action = instruction.safeGetString(1, "android.intent.action.VIEW");
        if (StartServiceInstructionBSS.knownActions.contains(this.action))
        {
            try {
                this.action = (String) Intent.class.getField("ACTION_" + action).get(Intent.class);
            } catch (IllegalAccessException e) {
                throw new SyntaxErrorException(1, action + " cannot be resolved");
            } catch (NoSuchFieldException e) {
                throw new SyntaxErrorException(1, action + " cannot be resolved");
            }
        }
        String dataStr = instruction.safeGetString(2, "");
        if (dataStr.length() > 0)
        {
            // The text is parsed as given, without alias handling.
            this.data = Uri.parse(dataStr);
        }
        this.mimeType = instruction.safeGetString(3, null);
        this.packageName = instruction.safeGetString(4, 0, null);
        this.className = instruction.safeGetString(4, 1, null);
        String cats = instruction.safeGetString(5, "");
        if (cats.length() > 0)
        {
            resolveCategories(cats.split(","));
        }
        flags = instruction.safeGetInt(6, 0);
        // Parameters from index 7 are extras, each a nested group read by sub-index: key at 0,
        // type at 1 (defaulting to "S") and value at 2. For example, a size of 9 gives two extras,
        // from parameters 7 and 8.
        for (int i = 7; i < instruction.size(); i++)
        {
            InstructionUtil.populateIntent(extras, instruction.getString(i, 0), instruction.safeGetString(i, 1, "S"), instruction.safeGetString(i, 2, null));
        }
    }

    @Override
    public void execute(Context context, MclEnvironment theEnv)
    {
        Intent intent = new Intent();
        intent.setAction(action);
        if (mimeType == null)
        {
            intent.setData(data);
        }
        else
        {
            intent.setDataAndType(data, mimeType);
        }
        if (packageName != null)
        {
            if (className != null)
            {
                intent.setComponent(new ComponentName(packageName, className));
            }
            else
            {
                intent.setPackage(packageName);
            }
        }
        else if (className != null)
        {
            intent.setComponent(new ComponentName(Const.getLauncherPackageName(), className));
        }
        for (String category : categories)
        {
            intent.addCategory(category);
        }

        // The script's flags are added as given; nothing else is forced on.
        intent.addFlags(flags);

        if (extras.size() > 0)
        {
            intent.putExtras(extras);
        }
        
        // Only SecurityException is caught; any other failure propagates to the caller.
        try
        {
            context.sendBroadcast(intent);
        }
        catch(SecurityException e)
        {
        	Log.e(TAG, "Broadcast not allowed", e);
        	theEnv.SetError(1L, "Broadcast not allowed");
        }
    }

    /**
     * Same resolution as the action: known names become Intent.CATEGORY_ constants and others are
     * kept verbatim.
     */
    private void resolveCategories(String[] categories)
    {
        for (String category : categories)
        {
            if (StartServiceInstructionBSS.knownCategories.contains(category))
            {
                try {
                    category = (String) Intent.class.getField("CATEGORY_" + category).get(Intent.class);
                } catch (IllegalAccessException e) {
                    throw new SyntaxErrorException(1, "category " + category + " cannot be resolved");
                } catch (NoSuchFieldException e) {
                    throw new SyntaxErrorException(1, "category " + category + " cannot be resolved");
                }
            }
            this.categories.add(category);
        }
    }

}
