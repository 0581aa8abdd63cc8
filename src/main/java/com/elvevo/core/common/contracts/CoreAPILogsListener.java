/*
 * Callback that receives log message text as a plain string.
 */
package com.elvevo.core.common.contracts;

public interface CoreAPILogsListener {

    void onLogMessage(String message);
}
