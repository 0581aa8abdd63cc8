package com.dorvarex.android.sdk.devices;

/**
 * A sequence of actions. The action running now is currentAction; a step that waits for the
 * caller (for example a signature) leaves the action to run next in nextAction until proceed is
 * called.
 */
public abstract class Workflow {
    protected WorkflowAction nextAction;
    protected WorkflowAction currentAction;

    public abstract void execute();

    /**
     * Cancels the action that is running, if any.
     */
    public void cancel() {
        if (currentAction != null) {
            currentAction.cancel();
        }
    }

    /**
     * Runs the waiting action, which becomes the current one. Does nothing when no action waits.
     */
    public void proceed() {
        if (nextAction != null) {
            currentAction = nextAction;
            nextAction = null;
            currentAction.execute();
        }
    }
}
