/*
 * Callback for the result of a refund, with errors through onError.
 */
package com.elvevo.core.common.contracts;

import com.elvevo.core.CoreResponse;

public interface CoreAPIRefundListener extends CoreAPIErrorListener {

    void onRefundResponse(CoreResponse refundResponse);
}
