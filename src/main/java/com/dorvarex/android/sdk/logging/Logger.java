package com.dorvarex.android.sdk.logging;

import android.text.TextUtils;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;
import com.dorvarex.android.sdk.util.CryptoUtility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.LoggerFactory;

/**
 * Custom Logger class with logback implementation
 */
public class Logger {
    /**
     * Also the logback logger name: every Logger built with the same type shares one logback
     * logger, and so shares its appenders.
     */
    private String type; // class of message source
    private char identifier;
    private ch.qos.logback.classic.Logger logger; // class that extends underlying logging package
    private LogConfigurationProperties configuration = new LogConfigurationProperties(); // configuration of logging for analytics
    private Timer rtDisableTimer;
    /**
     * Chooses SyncHTTPBatchAppender (true) or AsyncHTTPBatchAppender when the HTTP appender is
     * created. It must not change afterwards, because applyHTTPConfig and the realtime timer cast
     * the existing appender by the current value and throw ClassCastException on a mismatch.
     */
    private boolean remoteSync = true;

    /**
     * Create logger class instance
     * @param type class instance of logger
     */
    public Logger(String type){
        this.type = type; // set the origin class name from which logging is executed by wrapper
        // charAt(0) throws StringIndexOutOfBoundsException on an empty string, so type must be
        // non-empty.
        identifier = type.charAt(0); // automatically set initial identifier to 1st char of type
        setDefaultLogger();
    }

    /**
     * Create logger instance with custom identifier
     * @param type class instance of logger
     * @param identifier character representing the type
     */
    public Logger(String type, char identifier){
        this.type = type;
        // Passing '\0' makes getIdentifier fall back to the first character of type.
        this.identifier = identifier;
        setDefaultLogger();
    }

    /**
     * Create logger instance with class type and configuration
     * @param type class instance of logger
     * @param configuration class with logger configuration properties
     */
    public Logger(String type, LogConfigurationProperties configuration){
        this.type = type; // set the origin class name from which logging is executed by wrapper
        this.identifier = type.charAt(0); // automatically set initial identifier to 1st char of type
        // The logcat appender is attached first, so output still reaches logcat if
        // applyConfiguration fails; that method swallows its own exceptions.
        setDefaultLogger();
        applyConfiguration(configuration);
    }

    /**
     * Create logger instance with custom identifier and particular logger
     * @param type class instance of logger
     * @param identifier character representing the type
     * @param configuration class with logger configuration properties
     */
    public Logger(String type, char identifier, LogConfigurationProperties configuration){
        this.type = type;
        this.identifier = identifier;
        setDefaultLogger();
        applyConfiguration(configuration);
    }

    /**
     * Update configuration at runtime
     * @param configuration class with logger configuration properties
     */
    public synchronized void applyConfiguration(LogConfigurationProperties configuration){
        try {
            // Replaced before any appender work. If a later step throws, the new configuration
            // stays with appenders only partly updated.
            this.configuration = configuration;
            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
            // Returns the same logger setDefaultLogger fetched, since logback keeps one logger per
            // name.
            logger = loggerContext.getLogger(type);
            // Used only by LoggingLayout and the WebSocket appender. A missing key means "Cloud",
            // which the layout prints as "c".
            String terminalMode = (String)configuration.getCustomFields().getOrDefault("mode", "Cloud");

            /*
            Start: File Appender
             */
            // check to see if appender config or override requires redefinition
            RollingFileAppender<ILoggingEvent> fileAppender = (RollingFileAppender) logger.getAppender("FILE_APPENDER");
            // The file and WebSocket appenders are looked up under fixed names; only the HTTP
            // appender name includes type.
            if(fileAppender != null){
                // A null logToFile counts as false: an attached file appender is removed and none
                // is created.
                if(this.configuration.logToFile == null || !this.configuration.logToFile){
                    // stop existing file logging
                    fileAppender.stop();
                    logger.detachAppender(fileAppender);
                }
            }else{
                if(this.configuration.logToFile != null && this.configuration.logToFile){
                    // file appender needed ...
                    PatternLayoutEncoder appenderEncoder = new PatternLayoutEncoder();
                    appenderEncoder.setContext(loggerContext);
                    appenderEncoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
                    appenderEncoder.start();

                    LoggingLayout appenderLayout = new LoggingLayout(terminalMode);
                    appenderLayout.setContext(loggerContext);
                    // PatternLayout will not start without a pattern, and an unstarted
                    // LoggingLayout returns empty lines. The pattern is set for that reason, even
                    // though doLayout builds its own format.
                    appenderLayout.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
                    appenderLayout.start();

                    fileAppender = SyncRollingFileAppender.getInstance();
                    fileAppender.setAppend(true);
                    fileAppender.setContext(loggerContext);
                    fileAppender.setName("FILE_APPENDER");

                    TimeBasedRollingPolicy rollingPolicy = new TimeBasedRollingPolicy();
                    // %d with no format rolls daily, so archives are named app.<yyyy-MM-dd>.log in
                    // the app files directory.
                    rollingPolicy.setFileNamePattern(SDKManager.getAppContext().getFilesDir() + "/app.%d.log");
                    // Keeps seven rolled periods, which is seven days with the daily pattern;
                    // older archives are removed.
                    rollingPolicy.setMaxHistory(7);
                    // The policy takes the active file name from its parent, so it is linked
                    // before it and the appender start.
                    rollingPolicy.setParent(fileAppender);
                    rollingPolicy.setContext(loggerContext);
                    rollingPolicy.start();

                    fileAppender.setRollingPolicy(rollingPolicy);
                    fileAppender.setFile(SDKManager.getAppContext().getFileStreamPath("app.log").getAbsolutePath());
                    fileAppender.setEncoder(appenderEncoder);
                    // setLayout after setEncoder replaces the encoder with one wrapping
                    // LoggingLayout, so file lines come from LoggingLayout. Swapping these two
                    // calls would write the plain pattern instead.
                    fileAppender.setLayout(appenderLayout);
                    fileAppender.start();

                    // attach file logging
                    logger.addAppender(fileAppender);
                }
            }
            /*
            Stop: File Appender
             */

            /*
            Start: Remote Log HTTPAppender
             */
            if(!TextUtils.isEmpty(this.configuration.streamLogTo)){
                // streamLogTo defined ... check to see if appender config or override requires redefinition
                AbstractHTTPAppender<ILoggingEvent> remoteAppender =
                        (AbstractHTTPAppender) logger.getAppender(type + "_HTTP_APPENDER"); // get existing appender if available
                // This block runs only when streamLogTo is non-empty; otherwise an existing HTTP
                // appender is left untouched.
                int realtimeInterval = 5; // batching interval used while realtime is enabled
                // An existing appender is updated even if remoteLoggingEnabled is now false; only
                // creation checks that flag.
                if(remoteAppender != null){
                    // log config with remote log appender already exists ... merge appender & config
                    if(this.configuration.realtimeLoggingEnabled != null){
                        // get current value of remote logging config
                        int configRTInterval = !this.configuration.realtimeLoggingEnabled ? this.configuration.batchingInterval : realtimeInterval; // set batching interval if not enabled or to realtime interval if enabled
                        // Example: realtime true gives 5; false with batchingInterval 60 gives 60;
                        // null keeps the appender's current interval.
                        remoteAppender.setBatchingInterval(configRTInterval);
                    }
                    applyHTTPConfig(remoteAppender);
                    // Called after reconfiguring, so counting starts over under the new interval.
                    remoteAppender.reset(); // reset internal event count
                } else if(this.configuration.remoteLoggingEnabled != null && this.configuration.remoteLoggingEnabled){
                    // remote logging enabled by config
                    if(remoteSync){
                        // The class picked here must keep matching remoteSync for the casts
                        // elsewhere.
                        remoteAppender = new SyncHTTPBatchAppender();
                    }else {
                        remoteAppender = new AsyncHTTPBatchAppender();
                    }
                    if(this.configuration.realtimeLoggingEnabled != null){
                        // batching interval should reflect realtime if enabled or non-rt interval if not enabled
                        int configRTInterval = !this.configuration.realtimeLoggingEnabled ? this.configuration.batchingInterval : realtimeInterval; // set batching interval if not enabled or to realtime interval if enabled
                        remoteAppender.setBatchingInterval(configRTInterval);
                    }

                    // apply configuration to appender
                    applyHTTPConfig(remoteAppender);

                    // attach appender & start
                    remoteAppender.setContext(loggerContext);
                    // The per-type name gives each type its own HTTP appender and lets the lookup
                    // above find it on the next call.
                    remoteAppender.setName(type + "_HTTP_APPENDER");
                    remoteAppender.start();
                    logger.addAppender(remoteAppender);
                }

                // make sure realtime is set accordingly on timeout
                if(remoteAppender != null && this.configuration.realtimeLoggingEnabled != null && this.configuration.realtimeLoggingEnabled){
                    // timer to disable real-time to non-rt since set to enabled
                    if (rtDisableTimer != null) {
                        rtDisableTimer.cancel(); // a reconfigured appender gets a fresh timeout
                    }
                    rtDisableTimer = new Timer();
                    final LogConfigurationProperties scheduledConfiguration = this.configuration;
                    // One-shot task. With realtimeLoggingTimeoutInterval 30 it fires after
                    // 30000 ms and returns the appender to batchingInterval. It is scheduled
                    // again whenever an appender is created or reconfigured with realtime on.
                    rtDisableTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (Logger.this) {
                                // Skipped when a later configuration has been applied since
                                // this task was scheduled.
                                if (Logger.this.configuration != scheduledConfiguration) {
                                    return;
                                }
                                // Runs on the Timer thread and looks the appender up again, since
                                // it may have been detached or replaced meanwhile.
                                AbstractHTTPAppender<ILoggingEvent> httpAppender = (AbstractHTTPAppender) logger.getAppender(type + "_HTTP_APPENDER");
                                // Writes to the configuration that scheduled it, which is still
                                // current here.
                                Logger.this.configuration.realtimeLoggingEnabled = false; // set realtime logging to false
                                if (httpAppender != null) {
                                    // disable realtime on appender
                                    if(remoteSync){
                                        ((SyncHTTPBatchAppender)httpAppender).setRealtimeEnabled(false);
                                    }else{
                                        ((AsyncHTTPBatchAppender)httpAppender).setRealtimeEnabled(false);
                                    }
                                    httpAppender.setBatchingInterval(Logger.this.configuration.batchingInterval); // set output back to standard interval
                                    httpAppender.reset(); // reset internal event count
                                }
                            }
                        }
                    }, this.configuration.realtimeLoggingTimeoutInterval * 1000); // apply timer setting in ms
                }
            }

            /*
            Stop: Remote Log HTTPAppender
             */

            /*
            Start: Support Key WebSocket Appender
             */
            String transactionTimestampString = Long.toString(System.currentTimeMillis());
            HashMap<String, Object> metadata = configuration.getCustomFields();
            // attempt to build the security headers set for connection
            Object supportKeyObject = metadata.getOrDefault("supportKey", null);
            String supportKeyString = null;
            String terminalKeyString = null;
            String signatureString = null;
            // The cast throws ClassCastException if supportKey is not a String; the outer catch
            // absorbs it.
            if (!TextUtils.isEmpty((String)supportKeyObject)) {
                // support key is available so assume secure remote logging is enabled
                supportKeyString = (String) supportKeyObject;
                // With key K and time T (milliseconds as decimal text): TerminalKey = SHA256hex(K
                // + ":" + SHA256hex(K) + ":" + T), and Hash = SHA256hex(TerminalKey + ":" + T +
                // ":" + K). Both change on every call because T does.
                terminalKeyString = CryptoUtility.getSha256HashInHex(supportKeyString + ":" + CryptoUtility.getSha256HashInHex(supportKeyString) + ":" + transactionTimestampString);
                signatureString = CryptoUtility.getSha256HashInHex(terminalKeyString + ":" + transactionTimestampString + ":" + supportKeyString);
            }

            WebSocketAppender wsLoggingAppender = (WebSocketAppender) logger.getAppender("WS_APPENDER");
            if(wsLoggingAppender != null){
                // log config with remote log appender already exists
                if (!TextUtils.isEmpty(supportKeyString)) {
                    // Compared case-insensitively. Headers are recomputed with the fresh timestamp
                    // only when the URL, that is the key, differs.
                    boolean socketChange =
                            !wsLoggingAppender.getConnectionUrl().equalsIgnoreCase(CloudAPI.LOG_API_BASE_URL.replace("https://", "wss://") + "supportKey/" + supportKeyString + "/logging");
                    if (socketChange) {
                        wsLoggingAppender.stopWSConnection(); // stop socket listener
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Timestamp", transactionTimestampString);
                        headers.put("TerminalKey", terminalKeyString);
                        headers.put("Hash", signatureString);
                        wsLoggingAppender.setConnectionHeaders(headers); // set security headers
                        wsLoggingAppender.setConnectionUrl(CloudAPI.LOG_API_BASE_URL.replace("https://", "wss://") + "supportKey/" + supportKeyString + "/logging"); // merge in new appender configuration

                        // start socket connection
                        wsLoggingAppender.startWSConnection();
                    }
                }

                // Checked after any reconnect, so a key change with remote logging off reconnects
                // and then stops.
                if (this.configuration.remoteLoggingEnabled == null || !this.configuration.remoteLoggingEnabled) {
                    // stop existing ws connection since remote logging disabled
                    wsLoggingAppender.stop();
                    logger.detachAppender(wsLoggingAppender);
                }
            }else{
                // Creation needs remote logging on and a non-empty support key. The timestamp
                // check always passes, since it is a number's text.
                if (this.configuration.remoteLoggingEnabled != null && this.configuration.remoteLoggingEnabled) {
                    // validation
                    if (!TextUtils.isEmpty(supportKeyString) && !TextUtils.isEmpty(transactionTimestampString) &&
                            !TextUtils.isEmpty(terminalKeyString) && !TextUtils.isEmpty(signatureString)) {
                        // create new appender for remote logging
                        wsLoggingAppender = WebSocketAppender.getInstance();
                        try {
                            wsLoggingAppender.setConnectionUrl(CloudAPI.LOG_API_BASE_URL.replace("https://", "wss://") + "supportKey/" + supportKeyString + "/logging"); // merge in new appender configuration

                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("Timestamp", transactionTimestampString);
                            headers.put("TerminalKey", terminalKeyString);
                            headers.put("Hash", signatureString);
                            wsLoggingAppender.setConnectionHeaders(headers); // set security headers
                            wsLoggingAppender.setTerminalMode(terminalMode); // set remote mode
                            wsLoggingAppender.setContext(loggerContext);
                            wsLoggingAppender.setName("WS_APPENDER");
                            wsLoggingAppender.start();

                            // attach appender
                            logger.addAppender(wsLoggingAppender);
                        } catch (Exception e) {
                            // An exception here leaves the appender unattached; the log level is
                            // still applied below.
                            logger.error("WebSocket appender setup failed", e);
                        }
                    }
                }
            }
            /*
            Stop: Support Key WebSocket Appender
             */

            // set common configurations
            logger.setLevel(mapLogLevel(this.configuration.logLevel)); // apply log level mapping

        } catch (Exception e) {
            // logging configuration error
        }
    }

    /**
     * Attaches WS_APPENDER only when none is attached and the current configuration has remote
     * logging on; an attached appender is kept even if the key differs. Unlike applyConfiguration
     * it catches nothing, so exceptions reach the caller.
     */
    public void applyWebsocketAppender(String supportKeyString, String terminalMode) {
        WebSocketAppender wsLoggingAppender = (WebSocketAppender) logger.getAppender("WS_APPENDER");
        if(wsLoggingAppender == null){
            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
            String transactionTimestampString = Long.toString(System.currentTimeMillis());
            String terminalKeyString = null;
            String signatureString = null;
            if(!TextUtils.isEmpty(supportKeyString)){
                // Same derivation as in applyConfiguration.
                terminalKeyString = CryptoUtility.getSha256HashInHex(supportKeyString + ":" + CryptoUtility.getSha256HashInHex(supportKeyString) + ":" + transactionTimestampString);
                signatureString =  CryptoUtility.getSha256HashInHex(terminalKeyString + ":" + transactionTimestampString + ":" + supportKeyString);
            }
            // validation
            if (!(configuration.remoteLoggingEnabled != null && configuration.remoteLoggingEnabled) || TextUtils.isEmpty(supportKeyString) || TextUtils.isEmpty(transactionTimestampString) ||
                    TextUtils.isEmpty(terminalKeyString) || TextUtils.isEmpty(signatureString)) {
                // With a missing key or remote logging off, nothing is attached.
                return; // didn't pass pre-build validation
            } else {
                // create new appender for remote logging
                wsLoggingAppender = WebSocketAppender.getInstance();

                wsLoggingAppender.setConnectionUrl(CloudAPI.LOG_API_BASE_URL.replace("https://", "wss://") + "supportKey/" + supportKeyString + "/logging"); // merge in new appender configuration

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Timestamp", transactionTimestampString);
                headers.put("TerminalKey", terminalKeyString);
                headers.put("Hash", signatureString);
                wsLoggingAppender.setConnectionHeaders(headers); // set security headers
                wsLoggingAppender.setTerminalMode(terminalMode); // set remote mode
                wsLoggingAppender.setContext(loggerContext);
                wsLoggingAppender.setName("WS_APPENDER");
                wsLoggingAppender.start();

                // attach appender
                logger.addAppender(wsLoggingAppender);
            }
        }
    }

    /**
     * Apply HTTP settings to appender from instance config- handles common HTTP appender settings.
     */
    private void applyHTTPConfig(AbstractHTTPAppender appender){
        // An empty streamLogTo keeps the appender's current endpoint.
        if(!TextUtils.isEmpty(configuration.streamLogTo)){
            appender.setEndpointUrl(configuration.streamLogTo);
        }
        // The cast follows the current remoteSync, which must match the class the appender was
        // created with.
        if(remoteSync) {
            ((SyncHTTPBatchAppender) appender).setRealtimeEnabled(configuration.realtimeLoggingEnabled != null ? configuration.realtimeLoggingEnabled : false); // disable if not defined
        }else{
            ((AsyncHTTPBatchAppender) appender).setRealtimeEnabled(configuration.realtimeLoggingEnabled != null ? configuration.realtimeLoggingEnabled : false);
        }
    }

    /**
     * Default Logback logger will display to Android logcat when no configuration is specified using LogcatAppender
     */
    private void setDefaultLogger(){
        // A LogcatAppender is added only when the logger shared by this type has none yet.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        logger = loggerContext.getLogger(type);
        if (logger.getAppender("LOGCAT_APPENDER") == null) {
            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setContext(loggerContext);
            encoder.setPattern("%-5level - %msg%n");
            encoder.start();
            LogcatAppender logcatAppender = new LogcatAppender();
            logcatAppender.setContext(loggerContext);
            logcatAppender.setName("LOGCAT_APPENDER");
            logcatAppender.setEncoder(encoder);
            logcatAppender.start();
            logger.addAppender(logcatAppender);
        }
        // Non-additive, so events do not also go to root logger appenders.
        logger.setAdditive(false);
    }

    /**
     * Get current logger context type
     * @return logging context instance class that created this logger source
     */
    public String getType() {
        return type;
    }

    /**
     * Get current identifier
     * @return 1st character by default or preset with override having occurred at instantiation
     */
    public char getIdentifier() {
        // 0x00 occurs only when the char constructor was given '\0'.
        return (identifier == 0x00) ?  type.charAt(0) : identifier;
    }

    /**
     * Return actual logger (slf4j)
     * @return logback logger instance
     */
    public ch.qos.logback.classic.Logger getLogger() {
        return logger;
    }

    public boolean isRemoteSync() {
        return remoteSync;
    }

    public void setRemoteSync(boolean remoteSync) {
        this.remoteSync = remoteSync;
    }

    public LogConfigurationProperties getConfiguration(){
        return configuration;
    }

    /**
     * Set log level of logger
     * @param level string to map into logback level due to logback TRACE rather than VERBOSE
     */
    public void setLogLevel(String level){
        // Stored so the value is kept with the configuration. A later applyConfiguration replaces
        // the whole configuration object, including this level.
        configuration.logLevel = level;
        logger.setLevel(mapLogLevel(level));
    }

    /**
     * Logger level mapping logback equivalent of android logging levels
     * @param level string to map into logback level due to logback TRACE rather than VERBOSE
     * @return logback level corresponding to android
     */
    private Level mapLogLevel(String level){
        // Unknown names map to ERROR. A null level throws NullPointerException, which
        // applyConfiguration catches after the appenders are set, leaving the level unchanged.
        Level mappedLoggingLevel = Level.ERROR; // no match defaults to ERROR

        /*
         * Case mapping of Logging context level to Android constants
         */
        switch (level.toUpperCase(Locale.ROOT)){
            // VERBOSE is accepted as the Android name; logback calls it TRACE.
            case "VERBOSE":
            case "TRACE":
                mappedLoggingLevel = Level.TRACE;
                break;
            case "DEBUG":
                mappedLoggingLevel = Level.DEBUG;
                break;
            case "INFO":
                mappedLoggingLevel = Level.INFO;
                break;
            case "WARN":
                mappedLoggingLevel = Level.WARN;
                break;
            case "ERROR":
                mappedLoggingLevel = Level.ERROR;
                break;
            // ALL lets every event through.
            case "ALL":
                mappedLoggingLevel = Level.ALL;
                break;
        }
        return mappedLoggingLevel;
    }

    /**
     * Stop logging & cleanup
     */
    public void stop(){
        // Cancelled first, so the realtime task cannot run against appenders being torn down.
        if (rtDisableTimer != null) {
            rtDisableTimer.cancel();
            rtDisableTimer = null;
        }
        // Removes the logcat appender too. Because the logger is shared by type, other Logger
        // instances with the same type lose output as well.
        logger.detachAndStopAllAppenders();
    }
}
