package com.evdazo.android.comm.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

/**
 * <p>
 * Registers a host address under an alias that can then be referenced by the CNxxx instructions,
 * or reads the address registered for an alias into a variable.
 * </p>
 */
public class CNAInstruction extends AbstractInstruction {

    private String alias;
    private boolean isSet;
    private MclVariable var;
    private String address;

    /**
     *
     * @param smartCollection This Instruction has 3 arguments <p/>
     *                        <ul>
     *                        <li>1 - actionSingleLetter: W or S registers the address, anything else reads it</li>
     *                        <li>2 - "hostname" an alias used in CNx instructions</li>
     *                        <li>3 - "url", or the variable receiving it</li>
     *                        </ul>
     */
    public CNAInstruction(SmartCollection smartCollection) {
        super(smartCollection);

        // The alias defaults to "Default" when argument 2 is missing.
        alias = smartCollection.safeGetString(2, "Default");
        // Argument 1 is required; a null value here would fail on equals().
        String actionSingleLetter = smartCollection.getString(1);
        // Only "W" or "S", case-sensitive, registers; any other letter reads.
        isSet = actionSingleLetter.equals("W") || actionSingleLetter.equals("S");
        if(isSet) {
            address = smartCollection.getString(3);
        } else {
            // In read mode argument 3 must be a variable, not a literal.
            var = smartCollection.getMclFunctionParams().GetParamAsIMclVariable(3);
        }
    }

    @Override
    public void execute(Context context, MclEnvironment theEnv) {
        // register the alias, or read its address into the variable
        if(isSet) {
            ((MclAppContext)context).getMclProjectContext().getHostRepository().register(alias, address);
        } else {
            // Stores whatever the repository returns, which may be null for an unregistered alias.
            var.Set((((MclAppContext)context).getMclProjectContext().getHostRepository().getHostAddress(alias)));
        }

    }

}
