/*
 * Callback for the result of a secure card request, with errors through onError.
 */
package com.elvevo.core.common.contracts;

import com.elvevo.core.CoreSecureCardResponse;

public interface CoreAPISecureCardListener extends CoreAPIErrorListener {

    void onSecureCardResponse(CoreSecureCardResponse secureCardResponse);
}
