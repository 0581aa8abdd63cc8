package com.elvevo.core;

import com.elvevo.core.JobHarness.Recorder;
import com.elvevo.core.admin.AndroidTerminal;

import org.junit.After;
import org.junit.Before;

import standin.gateway.GatewayStandIn;

/**
 * The fixture of the core job tests: a started gateway stand-in, and a terminal that has loaded
 * its settings from it as an app does.
 */
abstract class GatewayJobTest {

    protected GatewayStandIn gateway;
    protected Recorder recorder;
    protected AndroidTerminal terminal;

    /** Gives the gateway its data before it starts; nothing by default. */
    protected void prepare(GatewayStandIn gateway) {
    }

    @Before
    public void startGatewayAndTerminal() throws Exception {
        gateway = new GatewayStandIn(JobHarness.API_KEY);
        prepare(gateway);
        gateway.start();
        recorder = new Recorder();
        terminal = JobHarness.readyTerminal(recorder, gateway.url());
    }

    @After
    public void stopGateway() throws Exception {
        gateway.shutdown();
    }
}
