/*
 * Callback for retrieved settings, with errors reported through the inherited onError.
 */
package com.elvevo.core.common.contracts;

import com.elvevo.core.CoreSettings;

public interface CoreAPISettingsListener extends CoreAPIErrorListener {

    void onSettingsRetrieved(CoreSettings settings);
}
