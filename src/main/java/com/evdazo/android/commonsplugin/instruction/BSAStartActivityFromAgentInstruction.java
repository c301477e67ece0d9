/*
 * Builds an Intent from script parameters when the instruction is created, then starts an activity
 * from it on each execute. The parameters are: action at 1, data URI at 2 (after alias
 * substitution), MIME type at 3, package and class at 4, comma-separated categories at 5, flags at
 * 6, a result flag at 7, and extra triples from 8. Short action and category names from the two
 * lists are replaced by the matching Intent constants through reflection. When a result is wanted
 * and a result instruction is registered, the activity is started through ServiceActivity and the
 * result is routed to that instruction.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.SyntaxErrorException;
import com.evdazo.android.commonsplugin.CommonsPlugin;
import com.evdazo.util.InstructionUtil;
import com.evdazo.util.ServiceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BSAStartActivityFromAgentInstruction extends AbstractInstruction
{
    private String action;
    private String packageName;
    private String className;
    private String mimeType;
    private Uri data;
    private List<String> categories = new ArrayList<String>();;
    private int flags;
    private Bundle extras = new Bundle();
    private boolean expectingResult;
    
    public BSAStartActivityFromAgentInstruction(SmartCollection instruction)
    {
        super(instruction);
        this.action = instruction.safeGetString(1, "android.intent.action.VIEW");
        // For example, "SEND" becomes the value of Intent.ACTION_SEND. Full action strings,
        // including the default, are not in the list and pass through unchanged.
        if (knownActions.contains(this.action))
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
        // Empty text leaves data null, so the intent carries no data URI.
        if (dataStr.length() > 0)
        {
            dataStr = InstructionUtil.handleAliases(dataStr);
            this.data = Uri.parse(dataStr);
        }
        this.mimeType = instruction.safeGetString(3, null);
        // Both values come from sub-items of parameter 4: index 0 is the package and index 1 is
        // the class.
        this.packageName = instruction.safeGetString(4, 0, null);
        this.className = instruction.safeGetString(4, 1, null);
        
        String cats = instruction.safeGetString(5, "");
        if (cats.length() > 0)
        {
            resolveCategories(cats.split(","));
        }
        flags = instruction.safeGetInt(6, 0);
        this.expectingResult = instruction.safeGetBoolean(7, false);
        // Each extra takes three flat parameters: key, type code (defaulting to "S") and value.
        for (int i = 8; i < instruction.size(); i+=3)
        {
            InstructionUtil.populateIntent(extras, instruction.getString(i), instruction.safeGetString(i+1, "S"), instruction.safeGetString(i+2, null));
        }
    }

    @Override
    public void execute(Context context, final MclEnvironment theEnv)
    {
        Intent intent = new Intent();
        intent.setAction(action);
        // Intent.setData clears any type, so the combined setter is used whenever a MIME type was
        // given.
        if (mimeType == null)
        {
            intent.setData(data);
        }
        else
        {
            intent.setDataAndType(data, mimeType);
        }
        // A class name without a package name is ignored here.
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
        
        for (String category : categories)
        {
            intent.addCategory(category);
        }

        // The script's flags are OR-ed with NEW_TASK rather than replacing it.
        intent.addFlags(flags);
        //allows starting the activity from a non-activity context such as a service
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (extras.size() > 0)
        {
            intent.putExtras(extras);
        }
        
        // The latest registered result instruction is fetched whether or not this instruction
        // expects a result.
        final BARResultFromAgentInstruction barResultFromAgentInstruction = CommonsPlugin.getInstance().consumeLatestBar();
        
        // If either condition fails, the activity is started directly and any result is not
        // delivered to a script.
        if (expectingResult && barResultFromAgentInstruction != null)
        {
            try
            {
                // The environment's PIN timeout bounds the wait; on timeout the environment's
                // OnPINTimeout runs, and a returned result goes to the result instruction's
                // onActivityResult.
                ServiceActivity.startForResults(context, intent, theEnv.GetPINTimeout(), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        theEnv.OnPINTimeout();
                    }
                },
                new ServiceActivity.OnResultCallback()
                {
                    @Override
                    public void onResult(int resultCode, Intent data)
                    {
                        barResultFromAgentInstruction.onActivityResult(resultCode, data, theEnv);
                    }
                });
            }
            finally
            {
                // Being in finally, the result instruction's variables are released even if
                // startForResults throws.
                barResultFromAgentInstruction.release();
            }
        }
        else
        {
            context.startActivity(intent);
        }
    }
    
    /**
     * Names in knownCategories become Intent.CATEGORY_ constants. Any other name is added
     * verbatim, so full category strings also work.
     */
    private void resolveCategories(String[] categories)
    {
        for (String category : categories)
        {
            if (knownCategories.contains(category))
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

    /**
     * Each name here must match an Intent field of the form ACTION_<name>; otherwise the
     * constructor throws SyntaxErrorException.
     */
    private static final List<String> knownActions = Arrays.asList(
            "MAIN",
            "VIEW",
            "ATTACH_DATA",
            "EDIT",
            "PICK",
            "CHOOSER",
            "GET_CONTENT",
            "DIAL",
            "CALL",
            "SEND",
            "SENDTO",
            "ANSWER",
            "INSERT",
            "DELETE",
            "RUN",
            "SYNC",
            "PICK_ACTIVITY",
            "SEARCH",
            "WEB_SEARCH",
            "FACTORY_TEST"
    );
    /**
     * Each name here must match an Intent field of the form CATEGORY_<name>; otherwise the
     * category resolution throws SyntaxErrorException.
     */
    private static final List<String> knownCategories = Arrays.asList(
            "DEFAULT",
            "BROWSABLE",
            "TAB",
            "ALTERNATIVE",
            "SELECTED_ALTERNATIVE",
            "LAUNCHER",
            "INFO",
            "HOME",
            "PREFERENCE",
            "TEST",
            "CAR_DOCK",
            "DESK_DOCK",
            "LE_DESK_DOCK",
            "HE_DESK_DOCK",
            "CAR_MODE",
            "APP_MARKET"
    );
}
