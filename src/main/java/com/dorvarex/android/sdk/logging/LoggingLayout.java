package com.dorvarex.android.sdk.logging;

import android.text.TextUtils;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.LoggingEvent;

import com.dorvarex.android.sdk.util.ObjectTools;
import com.dorvarex.android.sdk.util.validator.CreditCardValidator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Overridden layout that formats the event as text with metadata and serialized payloads
 */
public class LoggingLayout extends PatternLayout {
    private String terminalMode;
    /**
     * Masking is on unless setPciCompliant(false) is called.
     */
    private boolean pciCompliant = true;

    public LoggingLayout(){
    }

    public LoggingLayout(String terminalMode){
        this.terminalMode = terminalMode;
    }

    @Override
    public String doLayout(ILoggingEvent event) {
        // Logger starts the layout before attaching it; an unstarted layout yields empty lines.
        if (!isStarted()) {
            return "";
        }

        // Format the log timestamp
        String logTimestamp= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).format(event.getTimeStamp());
        StringBuilder formattedLogBuilder = new StringBuilder(logTimestamp);

        // The event must be a LoggingEvent. Its argument array must be non-null, and every element
        // a HashMap; the first must carry "identifier".
        LoggingEvent loggingEvent = (LoggingEvent)event;
        Object[] categoryParams = loggingEvent.getArgumentArray();
        String logLevel = loggingEvent.getLevel().toString();
        // DEBUG becomes d, INFO i, WARN w, ERROR e.
        logLevel = logLevel.substring(0,1).toLowerCase(Locale.ROOT); // message level
        if(logLevel.equalsIgnoreCase("t")){
            logLevel = "v"; // map TRACE to VERBOSE
        }

        // add terminalType
        formattedLogBuilder.append(" [");
        // "Cloud" becomes c; a null or empty mode becomes a.
        formattedLogBuilder.append(!TextUtils.isEmpty(terminalMode) ?  terminalMode.substring(0,1).toLowerCase() : "a");

        // add class identifier
        formattedLogBuilder.append('|');
        // A missing identifier appends "null".
        formattedLogBuilder.append((String)((HashMap)categoryParams[0]).get("identifier"));
        formattedLogBuilder.append('|');
        formattedLogBuilder.append(logLevel);


        // add transactional info if defined
        HashMap<String,Object> params = ((HashMap)categoryParams[0]);
        // Header example: " [c|L|d|pay|42] ", or " [c|L|d|_|42] " without a descriptor.
        if(params.containsKey("transactionID")){
            // looks like transaction based log
            if(params.containsKey("descriptor")){
                // descriptor defined
                formattedLogBuilder.append("|" + ((HashMap) categoryParams[0]).get("descriptor") + "|");
            } else {
                // no descriptor defined
                formattedLogBuilder.append("|_|");
            }
            formattedLogBuilder.append(((HashMap) categoryParams[0]).get("transactionID"));
        }
        formattedLogBuilder.append("] ");

        // add class, method & context info
        for(Object paramObj : categoryParams){
            // iterate each param map
            HashMap<String, Object> metadataHash = (HashMap)paramObj;

            // add context
            if (metadataHash.containsKey("caller")) {
                // caller and context are taken from every map, in array order.
                formattedLogBuilder.append((String)metadataHash.get("caller"));
                formattedLogBuilder.append(" ");
            }

            if (metadataHash.containsKey("context")) {
                formattedLogBuilder.append(" [");
                formattedLogBuilder.append((String)metadataHash.get("context"));
                formattedLogBuilder.append("]");
            }
        }

        // message
        if(!TextUtils.isEmpty(loggingEvent.getFormattedMessage())) {
            formattedLogBuilder.append(": ");
            formattedLogBuilder.append(loggingEvent.getFormattedMessage());
        }

        // add optional payload serialized JSON based on each categoryParam HashMap record
        for(Object paramObj : categoryParams) {
            // iterate each param map
            HashMap<String, Object> metadataHash = (HashMap)paramObj;

            for (Map.Entry<String, Object> metadataItem : metadataHash.entrySet()) {
                String label = metadataItem.getKey();
                Object body = metadataItem.getValue();

                // These keys only shape the header, or are left out entirely; supportKey never
                // reaches the output.
                if(label.equalsIgnoreCase("context") || // internal metadata don't need to be logged in payload
                        label.equalsIgnoreCase("caller") ||
                        label.equalsIgnoreCase("type") ||
                        label.equalsIgnoreCase("identifier") ||
                        label.equalsIgnoreCase("descriptor") ||
                        label.equalsIgnoreCase("transactionID") ||
                        label.equalsIgnoreCase("supportKey") ||
                        label.equalsIgnoreCase("logTransaction")
                        ){
                    // internal metadata used by logging doesn't need to be logged
                    continue;
                }

                // identify primitive wrapper types so they can be appended properly
                boolean isPrimitive = body != null && ObjectTools.isWrapperType(body.getClass());

                // append each metadata item on its own line
                formattedLogBuilder.append(System.getProperty("line.separator")); // add line break
                // A null value is serialized as JSON null. Wrapper values print via
                // toString; anything else is pretty-printed JSON.
                if (isPrimitive) {
                    // display primitive now
                    formattedLogBuilder.append(label);
                    formattedLogBuilder.append(": ");
                    formattedLogBuilder.append(body);
                }else{
                    // object that needs serialization
                    Gson gson = new GsonBuilder().setPrettyPrinting().enableComplexMapKeySerialization().create();
                    String prettyLog = gson.toJson(body);

                    // add metadata
                    formattedLogBuilder.append(label);
                    formattedLogBuilder.append(": ");
                    formattedLogBuilder.append(prettyLog);
                }
            }
            // Each map ends with a line break, and one more closes the line.
            formattedLogBuilder.append(System.getProperty("line.separator")); // add line break
        }

        formattedLogBuilder.append(System.getProperty("line.separator")); // add line break
        String formattedLogLine =  formattedLogBuilder.toString();

        // pci compliance check to remove any probable PANs
        if(pciCompliant) {
            // Matches 13 to 16 digits, optionally separated by spaces or hyphens, such as four
            // groups of four.
            Pattern panRegex = Pattern.compile("\\b(?:\\d[ -]*?){13,16}\\b");
            Matcher panMatch = panRegex.matcher(formattedLogLine);
            // Every match is examined; each one that passes validation becomes ****.
            StringBuffer maskedLog = new StringBuffer();
            while (panMatch.find()) {
                if (CreditCardValidator.validateCardNumber(panMatch.group())) {
                    panMatch.appendReplacement(maskedLog, "****");
                }
            }
            panMatch.appendTail(maskedLog);
            formattedLogLine = maskedLog.toString();
        }

        return formattedLogLine;
    }

    public void setPciCompliant(boolean pciCompliant){
        this.pciCompliant = pciCompliant;
    }
}
