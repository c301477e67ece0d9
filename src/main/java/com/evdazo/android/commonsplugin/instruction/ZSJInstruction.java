/*
 * Reads the job arguments when the instruction is built. On execution it checks the trigger and
 * then stores the job through JobDefinitionRepository.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.commonsplugin.instruction.util.JobDefinitionRepository;

/**
 * ZSJ sets a job: 1 job name, 2 MCL application the job starts (empty removes the job), 3 trigger,
 * "S" (default) to start it each time the agent starts, "N" for none.
 */
public class ZSJInstruction extends AbstractInstruction
{
    private String name;
    private String application;
    private String trigger;

    public ZSJInstruction(SmartCollection instruction)
    {
        super(instruction);
        // Argument 1 is read with getString, unlike the optional arguments below, which fall back
        // to defaults.
        name = instruction.getString(1);
        application = instruction.safeGetString(2, null);
        // Upper-cased so that "s" is accepted as "S". The default value is already upper case.
        trigger = instruction.safeGetString(3, JobDefinitionRepository.TRIGGER_ON_STARTUP).toUpperCase();
    }

    @Override
    public void execute(Context context, MclEnvironment theEnv)
    {
        // The trigger is checked only when the instruction runs. An unknown trigger such as "X"
        // sets error 1 and leaves the stored jobs untouched.
        if (!JobDefinitionRepository.TRIGGER_ON_STARTUP.equals(trigger) && !JobDefinitionRepository.TRIGGER_NONE.equals(trigger))
        {
            theEnv.SetError(1L, "Unknown job trigger " + trigger);
            return;
        }
        JobDefinitionRepository.setJob(name, application, trigger);
    }
}
