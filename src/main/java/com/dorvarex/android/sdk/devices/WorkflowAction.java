package com.dorvarex.android.sdk.devices;

/**
 * A single step of a workflow.
 */
public abstract class WorkflowAction {

    public WorkflowAction() {
    }

    public abstract void execute();

    public abstract void cancel();
}
