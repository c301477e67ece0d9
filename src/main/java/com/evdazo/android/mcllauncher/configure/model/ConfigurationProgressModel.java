/*
 * Holds what the progress dialog needs for one configuration: its title, the decoded payload, the
 * function name and whether the run may be cancelled. The constructor fills the step list once,
 * with a single step labelled by the title. As a result totalSteps is 1 and index 0 is the only
 * valid step. Callers read steps through a read-only view or through the bounds-checked getStep.
 */
package com.evdazo.android.mcllauncher.configure.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A configuration to run, as shown by the progress dialog: its title, its payload, the function
 * that runs it and its steps.
 */
public class ConfigurationProgressModel {

    /**
     * The states a step can be shown in; no step in this class stores a state.
     */
    public enum STEP_STATE {
        TODO, SUCCESS, FAILED, IN_PROGRESS, WARNING, NOT_SUPPORTED
    }

    public static class Step {
        private final String label;

        /**
         * Package-private, so steps can only be created inside this package.
         */
        Step(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private final String configurationTitle;
    private final ConfigurationPayload payload;
    private final String function;
    private final boolean cancellable;
    private final List<Step> steps = new ArrayList<Step>();

    /**
     * @param function the function running the configuration: DPR, STG, LPR, DWN, SET, APP, CPF,
     *                 UNPAIRING or MANUAL_PAIRING; it is the one step of the configuration
     */
    public ConfigurationProgressModel(String title, ConfigurationPayload payload, String function, boolean cancellable) {
        this.configurationTitle = title;
        this.payload = payload;
        this.function = function;
        this.cancellable = cancellable;
        // The title doubles as the label of the only step.
        steps.add(new Step(title));
    }

    public String getConfigurationTitle() {
        return configurationTitle;
    }

    public ConfigurationPayload getPayload() {
        return payload;
    }

    public String getFunction() {
        return function;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public int totalSteps() {
        return steps.size();
    }

    public List<Step> allSteps() {
        // Read-only view, so callers cannot add or remove steps.
        return Collections.unmodifiableList(steps);
    }

    /**
     * @return the step at that index, or null
     */
    public Step getStep(int index) {
        // An index such as -1 or 1 gives null rather than throwing IndexOutOfBoundsException.
        return index >= 0 && index < steps.size() ? steps.get(index) : null;
    }
}
