/*
 * Holds the variables a script wants filled from an activity's result: a result code, the data URI
 * string, and any number of named extras. Each extra has a type code that selects which Intent
 * getter reads it. execute only registers this object with the plugin instance. The start-activity
 * instruction in this document takes the latest registered object, passes the activity result to
 * onActivityResult, and then calls release. Array extras are stored as tab-joined text.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.Context;
import android.content.Intent;

import com.evdazo.MclDynamicVariable;
import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.commonsplugin.CommonsPlugin;
import com.evdazo.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BARResultFromAgentInstruction extends AbstractInstruction
{
    /**
     * With this constructor both variables stay null and resultStore stays empty, so
     * onActivityResult stores nothing and sets no error.
     */
    public BARResultFromAgentInstruction() {}
    
    /**
     * One entry per extra the script asked for, in parameter order.
     */
    private List<IntentResultStore> resultStore = new ArrayList<IntentResultStore>();
    private MclDynamicVariable resultCodeVar;
    private MclDynamicVariable dataVar;
    
    public BARResultFromAgentInstruction(SmartCollection instruction)
    {
        super(instruction);
        resultCodeVar = instruction.getMclFunctionParams().GetParamAsIMclDynamicVariable(1L, true);
        dataVar = instruction.getMclFunctionParams().GetParamAsIMclDynamicVariable(2L, true);

        // Parameters from index 3 are read as flat triples: label at i, type at i+1 (defaulting to
        // "S"), and the target variable at i+2. For example, a size of 9 yields entries starting
        // at 3 and 6.
        for (int i = 3; i < instruction.size(); i += 3)
        {
            IntentResultStore store = new IntentResultStore();
            store.label = instruction.getString(i);
            store.type = instruction.safeGetString(i+1, "S");
            store.variable = instruction.getMclFunctionParams().GetParamAsIMclDynamicVariable(i+2, true);
            resultStore.add(store);
        }
    }

    @Override
    public void execute(Context context, MclEnvironment theEnv)
    {
        // Nothing is read at this point; the result arrives later through onActivityResult.
        CommonsPlugin.getInstance().registerBar(this);
    }
    
    /**
     * The result code is stored even when the intent is null. A null intent stores "" as data and
     * sets error 1, but only if the script asked for at least one extra.
     */
    public void onActivityResult(int resultCode, Intent intent, MclEnvironment env)
    {
        if (resultCodeVar != null)
        {
            resultCodeVar.Set(resultCode);
        }
        if (dataVar != null)
        {
            // getDataString can itself return null when the intent carries no data URI.
            dataVar.Set((intent == null) ? "" : intent.getDataString());
        }
        if (intent != null)
        {
            parseResults(intent);
        }
        else
        {
            //there was nothing to store; did the script want anything?
            if (resultStore.size() > 0)
            {
                env.SetError(1L, "No results from Activity");
            }
        }
    }

    /**
     * Releases each variable and then drops it: the fields are set to null and the list is
     * cleared. A second call therefore finds nothing to release, and after release a null intent
     * no longer raises the error.
     */
    public synchronized void release()
    {
        if (resultCodeVar != null)
        {
            resultCodeVar.Release();
            resultCodeVar = null;
        }
        if (dataVar != null)
        {
            dataVar.Release();
            dataVar = null;
        }
        if (resultStore.size() > 0)
        {
            for (IntentResultStore store : resultStore)
            {
                if (store.variable != null)
                {
                    store.variable.Release();
                }
            }
            resultStore.clear();
        }
    }
    
    /**
     * Entries without a variable are skipped. A type code that matches no branch leaves its
     * variable unchanged. Missing scalar extras yield the getter defaults: 0, false or a space.
     */
    private void parseResults(Intent intent)
    {
        //iterate through all data to try and scrape the data out of it
        for (IntentResultStore store : resultStore)
        {
            if (store.variable == null)
            {
                continue;
            }

            String type = store.type;
            String key = store.label;
            
            if ("S".equals(type))
            {
                // If no String extra is found, a CharSequence extra under the same key is
                // converted; when both are absent the variable is set to null.
                String value = intent.getStringExtra(key);
                if (value == null)
                {
                    CharSequence prev = intent.getCharSequenceExtra(key);
                    if (prev != null)
                    {
                        value = prev.toString();
                    }
                }
                store.variable.Set(value);
            }
            else if ("SA".equals(type))
            {
                // Array types are stored as tab-joined text, for example {1, 2, 3} becomes
                // "1\t2\t3"; a missing array extra is stored as empty text.
                String[] strArray = intent.getStringArrayExtra(key);
                store.variable.Set(strArray == null ? "" : StringUtil.join(strArray, '\t', 0, strArray.length));
            }
            else if ("L".equals(type))
            {
                store.variable.Set(intent.getLongExtra(key, 0L));
            }
            else if ("LA".equals(type))
            {
                long[] longArray = intent.getLongArrayExtra(key);
                store.variable.Set(longArray == null ? "" : StringUtil.join(longArray, '\t', 0, longArray.length));
            }
            else if ("I".equals(type))
            {
                store.variable.Set(intent.getIntExtra(key, 0));
            }
            else if ("IA".equals(type))
            {
                int[] intArray = intent.getIntArrayExtra(key);
                store.variable.Set(intArray == null ? "" : StringUtil.join(intArray, '\t', 0, intArray.length));
            }
            else if ("C".equals(type))
            {
                store.variable.Set(intent.getCharExtra(key, ' '));
            }
            else if ("CA".equals(type))
            {
                char[] charArray = intent.getCharArrayExtra(key);
                store.variable.Set(charArray == null ? "" : StringUtil.join(charArray, '\t', 0, charArray.length));
            }
            else if ("CS".equals(type))
            {
                // Unlike "S", this reads only a String extra and has no CharSequence fallback.
                store.variable.Set(intent.getStringExtra(key));
            }
            else if ("D".equals(type))
            {
                store.variable.Set(intent.getDoubleExtra(key, 0));
            }
            else if ("DA".equals(type))
            {
                double[] dblArray = intent.getDoubleArrayExtra(key);
                store.variable.Set(dblArray == null ? "" : StringUtil.join(dblArray, '\t', 0, dblArray.length));
            }
            else if ("F".equals(type))
            {
                store.variable.Set(intent.getFloatExtra(key, 0));
            }
            else if ("FA".equals(type))
            {
                float[] floatArray = intent.getFloatArrayExtra(key);
                store.variable.Set(floatArray == null ? "" : StringUtil.join(floatArray, '\t', 0, floatArray.length));
            }
            else if ("B".equals(type))
            {
                store.variable.Set(intent.getByteExtra(key, (byte)0));
            }
            else if ("BA".equals(type))
            {
                byte[] byteArray = intent.getByteArrayExtra(key);
                store.variable.Set(byteArray == null ? "" : StringUtil.join(byteArray, '\t', 0, byteArray.length));
            }
            else if ("b".equals(type))
            {
                store.variable.Set(intent.getBooleanExtra(key, false));
            }
            else if ("bA".equals(type))
            {
                boolean[] boolArray = intent.getBooleanArrayExtra(key);
                store.variable.Set(boolArray == null ? "" : StringUtil.join(boolArray, '\t', 0, boolArray.length));
            }
            else if ("s".equals(type))
            {
                store.variable.Set(intent.getShortExtra(key, (short)0));
            }
            else if ("sA".equals(type))
            {
                short[] shortArray = intent.getShortArrayExtra(key);
                store.variable.Set(shortArray == null ? "" : StringUtil.join(shortArray, '\t', 0, shortArray.length));
            }
        }
    }

    /**
     * A label, type code and variable triple built from one group of constructor parameters.
     */
    private class IntentResultStore
    {
        String label;
        String type;
        MclDynamicVariable variable;
    }
}
