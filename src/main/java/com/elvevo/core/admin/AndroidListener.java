package com.elvevo.core.admin;

import android.os.Handler;

import com.elvevo.core.common.contracts.CoreAPIListener;

class AndroidListener extends AdminListenerBase {

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be created on a thread that has one.
     */
    private final Handler mHandler = new Handler();

    AndroidListener(CoreAPIListener adminEventListener) {
        super(adminEventListener);
    }

    AndroidListener() {

    }

    /*Posted to the handler so the event is handled on the handler's thread*/
    class UIUpdater implements Runnable {

        Event event;

        UIUpdater(Event event) {
            this.event = event;
        }

        public void run() {
            updateResultsInUi(event);
        }
    }

    @Override
    void handle(Event event) {
        // The event is processed later on the handler's thread, not on the caller's thread.
        mHandler.post(new UIUpdater(event));
    }

    private void updateResultsInUi(Event event) {
        // Null events are dropped.
        if (event != null) {
            // send the event back to the base handler for processing
            super.handle(event);
        }
    }
}
