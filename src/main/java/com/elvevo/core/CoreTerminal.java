package com.elvevo.core;

import com.elvevo.core.admin.rest.PlatformInterface;
import com.elvevo.core.common.enums.CoreMode;
import com.elvevo.core.common.enums.Currency;
import com.elvevo.core.common.enums.TerminalType;

/**
 * Holds what every gateway request needs: terminal id, API key, gateway URL, integration id,
 * currency, device type and terminal type, with the mode and the offline flags.
 */
public class CoreTerminal {

    /**
     * LIVE until setMode is called, so the URL and logger choices made before that read LIVE.
     */
    protected CoreMode mode = CoreMode.LIVE;
    protected boolean offlineMode;
    /**
     * No setter exists, so the comms-down fallback to offline processing stays off.
     */
    protected boolean processOfflineWhenCommsDown;

    private String terminalId;
    private String apiKey;
    private String url;
    private String integrationId;
    private String deviceType;
    private Currency currency;
    /**
     * CHP (cardholder present) until set, so the first settings request passes the terminal
     * validation.
     */
    private TerminalType terminalType = TerminalType.CHP;
    private PlatformInterface platformInterface;

    public CoreTerminal(String terminalId, PlatformInterface platformInterface) {
        this.terminalId = terminalId;
        this.platformInterface = platformInterface;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The gateway base URL with a trailing "/", for paths such as "common/healthCheck". Null
     * while no URL is set.
     */
    public String getTerminalUrl() {
        if (url == null || url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public void setIntegrationId(String integrationId) {
        this.integrationId = integrationId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public TerminalType getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    public CoreMode getMode() {
        return mode;
    }

    public boolean getOfflineMode() {
        return offlineMode;
    }

    public boolean getProcessOfflineWhenCommsDown() {
        return processOfflineWhenCommsDown;
    }
}
