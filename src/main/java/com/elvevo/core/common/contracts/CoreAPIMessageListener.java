/*
 * Callback for CoreMessage notices, plus the inherited error callback.
 */
package com.elvevo.core.common.contracts;

import com.elvevo.core.common.enums.CoreMessage;

public interface CoreAPIMessageListener extends CoreAPIErrorListener {

    void onMessage(CoreMessage message);
}
