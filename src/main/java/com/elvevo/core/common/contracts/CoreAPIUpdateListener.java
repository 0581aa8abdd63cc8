/*
 * Callback for the response to an update request, with errors through onError.
 */
package com.elvevo.core.common.contracts;

import com.elvevo.core.CoreResponse;

public interface CoreAPIUpdateListener extends CoreAPIErrorListener {

    void onRequestUpdateResponse(CoreResponse updateResponse);
}
