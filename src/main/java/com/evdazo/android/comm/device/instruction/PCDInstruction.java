/*
 * Registers an auxiliary device in the project's repository under an alias with a type, a
 * parameter and a charset, so later instructions can find it by that alias. Argument 1 selects the
 * mode: "R" makes execute do nothing, and any other value registers.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

public class PCDInstruction extends AbstractInstruction {
    private boolean isRead= false;
    private String deviceAlias;
    private String deviceType;
    private String deviceParam;
    private String deviceCharset;

    public PCDInstruction(SmartCollection smartCollection) {
        super(smartCollection);
        // "R" matches in either case; a missing argument defaults to "W", which registers.
        this.isRead= "R".equalsIgnoreCase(smartCollection.safeGetString(1, "W"));
        this.deviceAlias = smartCollection.getString(2);
        this.deviceType = smartCollection.getString(3);
        this.deviceParam = smartCollection.safeGetString(4, null);
        this.deviceCharset = smartCollection.safeGetString(5, "ANSI");
    }

    @Override
    public void execute(Context context, MclEnvironment env) {
        if (!this.isRead) {
            if (!((MclAppContext) context).getMclProjectContext().getAuxRepository().registerAux(this.deviceAlias, this.deviceType, this.deviceParam, this.deviceCharset)) {
                env.SetError(1L, "Invalid Aux parameters");
            }
        }
    }
}
