/*
 * Callback for a retrieved reversal response, with errors through onError.
 */
package com.elvevo.core.common.contracts;

import com.elvevo.core.CoreResponse;

public interface CoreAPIReversalListener extends CoreAPIErrorListener {

    void onReversalRetrieved(CoreResponse reversalResponse);
}
