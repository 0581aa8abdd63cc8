/*
 * Records log entries from SDK code: each call builds a message and a map of named values, appends
 * `context: payload` at once to every registered StringBuilder buffer, and then hands an SLF4J
 * LoggingEvent to a Logger chosen by the stream's type on AsyncTask's executor. Instances carry
 * only a context string and a logger type. All buffers, Logger registrations and shared event
 * properties are static, so every instance writes to the same destinations. The calling method is
 * found by walking the thread's stack trace. applyConfiguration builds the "default", "device" and
 * "endpoint" Loggers from a terminal's configuration, and getLogger resolves a type name to one of
 * them.
 */
package com.dorvarex.android.sdk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.dorvarex.android.sdk.logging.HTTPSession;
import com.dorvarex.android.sdk.logging.LogConfigurationProperties;
import com.dorvarex.android.sdk.logging.Logger;
import com.dorvarex.android.sdk.logging.TransactionSequenceState;
import com.dorvarex.android.sdk.models.EmvPayload;
import com.dorvarex.android.sdk.util.DeepCopy;
import com.dorvarex.android.sdk.util.HttpUtils;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

import ch.qos.logback.classic.Level;
import org.slf4j.Marker;
import org.slf4j.event.LoggingEvent;

/**
 * Logging class/context/stream. LogStream offers a convenient way to log to a specific
 * destination using the default context or specifiying another context.
 *
 */
public class LogStream {

    /**
     * Passed as the logger name of every event this instance writes. It is also the prefix of each
     * line appended to the buffers.
     */
    public String context;
    /**
     * Name of the Logger that receives this instance's events, resolved case-insensitively by
     * getLogger. Unknown names fall back to the default Logger.
     */
    public String type = "default";
    /**
     * Category names for entries, such as "error" or "payload"; toString yields the lowercase
     * value passed to the constant's constructor.
     */
    private enum LogServerDefaults {
        ERROR ("error"),
        WARNING ("warning"),
        INFO ("info"),
        EVENT ("event"),
        DEBUG ("debug"),
        PAYLOAD ("payload"),
        DEVICE ("device");

        protected String value;

        LogServerDefaults(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Named value used by the trace(MethodParam...) overload. Its toString renders the value
     * through getStringRepresentation, so the result ends with a line separator.
     */
    public static class MethodParam {
        public String paramName;
        public Object paramValue;

        public MethodParam(String name, Object value) {
            this.paramName = name;
            this.paramValue = value;
        }

        @Override
        public String toString() {
            StringBuilder output = new StringBuilder();
            output.append(paramName + ": ");
            output.append(LogStream.getStringRepresentation(paramValue));
            return output.toString();
        }
    }

    /**
     * Guards the buffers list and the streaming settings; held while entries are appended so that
     * adding or removing a buffer cannot interleave with a write.
     */
    private static ReentrantLock crossThreadedLock = new ReentrantLock();
    /**
     * Registered in buffers only once initializeBuffersIfRequired has run, after which every entry
     * is appended to it as well.
     */
    private static StringBuilder serverStreamingBuffer = new StringBuilder();
    private static ArrayList<StringBuilder> buffers = new ArrayList<>();
    private static Timer streamingTimer;
    private static Logger defaultLogger = new Logger("default", 'a');
    private static Logger deviceLogger;
    private static Logger endpointLogger;
    /**
     * Starts with the default Logger so that list lookups and addLogger's duplicate check always
     * see it; removeLogger refuses to remove it.
     */
    private static ArrayList<Logger> loggers = new ArrayList<>(Collections.singletonList(defaultLogger));
    private static Handler writeBuffer;
    /**
     * Merged into the argument map of every event before the call's own parameters, so per-call
     * values with the same key replace these. Access goes through the LogStream.class monitor.
     */
    public static HashMap<String, Object> eventProperties = new HashMap<>();
    public static Boolean isConfigurationApplied = false;
    /**
     * Milliseconds; 10000 is ten seconds. setStreamingInterval never stores less than 1000.
     */
    private static int streamingInterval = 10000;
    /**
     * Created here but started only by initializeBuffersIfRequired, since a thread can be started
     * just once.
     */
    private static HandlerThread writeBufferThread = new HandlerThread("WriteBufferHandlerThread");

    /**
     *
     * @param context The context this LogStream object will pass along with all log entries when invoked.
     */
    protected LogStream(String context) {
        // The logger type stays "default" until withType changes it.
        this.context = context;
    }

    /**
     * Factory for a stream with the given context and the default logger type; chain withType to
     * direct its entries to another Logger.
     */
    public static LogStream withContext(String context) {
        return new LogStream(context);
    }

    /**
     * Mutates and returns this instance, so a shared instance changes the destination for every
     * later call on it.
     */
    public LogStream withType(String type) {
        this.type = type;
        return this;
    }

    // PRIVATE LOG STREAMING SERVICE

    /**
     * Add a buffer for streaming. Use removeBuffer() to clean up the buffer when done with it.
     * @param buffer A previously created buffer intended to log payload.
     */
    public static void addBuffer(StringBuilder buffer) {
        // Duplicates are detected with StringBuilder's equals, which is identity, so the same
        // builder is registered at most once while two builders with equal text can both be added.
        crossThreadedLock.lock();
        try {
            if (!buffers.contains(buffer)) {
                buffers.add(buffer);
            }
        } finally {
            crossThreadedLock.unlock();
        }
    }


    /**
     * Remove a previously added buffer from the external buffers list.
     * @param buffer The previously added buffer from the external buffers list. If the buffer
     *               doesn't exist, it will be ignored (assumed removed already).
     */
    public static void removeBuffer(StringBuilder buffer) {
        crossThreadedLock.lock();
        try {
            // Removing a builder that is not registered leaves the list unchanged.
            buffers.remove(buffer);
        } finally {
            crossThreadedLock.unlock();
        }
    }

    /**
     * Specifies the streaming interval to use
     * @param interval The interval, in milliseconds.
     */
    public static void setStreamingInterval(int interval) {
        // Values below one second are raised to it; for example 250 becomes 1000.
        if (interval < 1000) {
            interval = 1000;
        }



        crossThreadedLock.lock();
        streamingInterval = interval;

        // Any existing timer is cancelled and cleared so that the old interval stops firing; the
        // field is left null afterwards.
        if (streamingTimer != null) {
            streamingTimer.cancel();
            streamingTimer = null;
        }

       // Called with the lock held, so the handler thread is started by only one thread.
       initializeBuffersIfRequired();
        crossThreadedLock.unlock();
    }

    private static void initializeBuffersIfRequired() {
        // The null Handler marks first use; once it is set, later calls skip the start, which
        // would otherwise throw on a second start of the same thread.
        if (writeBuffer == null) {
            writeBufferThread.start();
            // getLooper waits until the started thread has prepared its looper, so the Handler is
            // bound to a live loop.
            writeBuffer = new Handler(writeBufferThread.getLooper());
            buffers.add(serverStreamingBuffer);
        }
    }


    /**
     * Appends a string to the log stream. Used and accessed exclusively by the logging methods.
     * @param value The data to be logged.
     */
    private void write(final int logLevel, LogServerDefaults type, String context, String value) {
        write (logLevel, type.toString(), this.type, context, value, null);
    }

    /**
     * Appends a string to the log stream. Used and accessed exclusively by the logging methods.
     * @param value The data to be logged.
     */
    private void write(final int logLevel, LogServerDefaults type, String context, String value, HashMap<String, Object> parameters) {
        write (logLevel, type.toString(), this.type, context, value, parameters);
    }

    /**
     * Appends a string to the log stream. Used and accessed exclusively by the logging methods.
     * @param parameters The parameters to be logged.
     */
    private void write(final int logLevel, LogServerDefaults type, String context, HashMap<String, Object> parameters) {
        // Parameter-only entries carry an empty message; the data travels in the argument map.
        write (logLevel, type.toString(), this.type, context, "", parameters);
    }
    /**
     * Appends a string to the log stream. Used and accessed exclusively by the logging methods.
     * @param payload The payload to include in the log.
     */

    private static void write(final int logLevel, LogServerDefaults type, final String loggerType, final String context, final String payload) {
        write(logLevel, type.toString(), loggerType, context, payload, null);
    }


    /**
     * Does the work for every logging method: a synchronous append to each buffer under the lock,
     * then an asynchronous dispatch to the Logger named by loggerType. Buffers therefore see
     * entries in call order, even though the Logger receives them later on another thread.
     */
    private static void write(final int logLevel, final String type, final String loggerType, final String context, final String payload, final HashMap<String, Object> parameters) {
        // Every entry is also appended to the added buffers (for example a transaction's trace).
        crossThreadedLock.lock();
        try {
            // Iterates a snapshot of the list, so a buffer added or removed while this loop runs
            // does not change the set being appended to.
            for (StringBuilder buffer : new ArrayList<>(buffers)) {
                buffer.append(context).append(": ").append(payload).append(System.lineSeparator());
            }
        } finally {
            crossThreadedLock.unlock();
        }
        // The Logger lookup and event construction run on AsyncTask's executor, so the caller
        // never waits on logback appenders.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Resolved inside the task, so a Logger replaced by applyConfiguration before the
                // task runs is the one that receives the entry.
                final Logger lgr = getLogger(loggerType);

                LoggingEvent event = new LoggingEvent() {
                    @Override
                    public org.slf4j.event.Level getLevel() {
                        // Maps android.util.Log priorities to SLF4J levels: VERBOSE becomes TRACE,
                        // ASSERT and any unrecognised value become ERROR, and the rest map by
                        // name. For example, payload(label, obj, 42) is logged at ERROR.
                        org.slf4j.event.Level logLevelForEvent = org.slf4j.event.Level.ERROR;
                        switch (logLevel) {
                            case Log.VERBOSE:
                                logLevelForEvent = org.slf4j.event.Level.TRACE;
                                break;
                            case Log.DEBUG:
                                logLevelForEvent = org.slf4j.event.Level.DEBUG;
                                break;
                            case Log.INFO:
                                logLevelForEvent = org.slf4j.event.Level.INFO;
                                break;
                            case Log.WARN:
                                logLevelForEvent = org.slf4j.event.Level.WARN;
                                break;
                            case Log.ERROR:
                                logLevelForEvent = org.slf4j.event.Level.ERROR;
                                break;
                            case Log.ASSERT:
                                logLevelForEvent = org.slf4j.event.Level.ERROR;
                                break;
                            default:
                                logLevelForEvent = org.slf4j.event.Level.ERROR;
                                break;
                        }

                        return logLevelForEvent;
                    }

                    @Override
                    public String getLoggerName() {
                        return context;
                    }

                    @Override
                    public String getMessage() {
                        return payload;
                    }

                    @Override
                    public String getThreadName() {
                        // Evaluated when the event is read, so it names the executor thread rather
                        // than the thread that called the logging method.
                        return Thread.currentThread().getName();
                    }

                    @Override
                    public Object[] getArgumentArray() {
                        try {
                            // Builds one map in a fixed order: event properties, then the call's
                            // parameters, then type, context and identifier. Later puts win, so a
                            // parameter named "context" is replaced by the stream's context. The
                            // map is passed as the single element of the argument array.
                            HashMap<String, Object> args = new HashMap<>();
                            synchronized (LogStream.class) {
                                if (LogStream.eventProperties != null) {
                                    args.putAll(LogStream.eventProperties);
                                }
                            }
                            if (parameters != null) {
                                args.putAll(parameters);
                            }

                            args.put("type", loggerType);
                            args.put("context", context);
                            // Stored as a string by concatenating onto "", whatever type the
                            // identifier has.
                            args.put("identifier", "" + lgr.getIdentifier());
                            return new Object[] {args};
                        } catch (Exception ignored) { }
                        // If building the map throws, the event carries no arguments instead of
                        // failing the log call.
                        return new Object[] {};
                    }

                    @Override
                    public long getTimeStamp() {
                        // Seconds since the epoch, not the milliseconds that
                        // System.currentTimeMillis returns.
                        return System.currentTimeMillis() / 1000;
                    }

                    @Override
                    public Marker getMarker() {
                        return null;
                    }

                    @Override
                    public Throwable getThrowable() {
                        return null;
                    }
                };

                lgr.getLogger().log(event);
            }
        });
    }

    /**
     * Logs the proxy's position within the sequence of endpoint calls.
     * @param message The message describing the proxy's position within the sequence.
     */
    public void setProxyInsertionPoint(String message) {
        // Uses the fixed context "PROXY_INSERTION_POINT" instead of this stream's context, and
        // always logs at ERROR so the entry passes any level filter.
        write(Log.ERROR, LogServerDefaults.PAYLOAD, "PROXY_INSERTION_POINT", message);
    }


    /**
     * Returns a string representation of the MethodParams passed in.
     * @param params One or more MethodParam objects containing named parameters and values to be logged.
     * @return A string representation of the MethodParams passed in.
     */
    private static String getMethodNameWithArgumentsAsString(MethodParam...params) {

        // Chosen over the Object... overload when the arguments are MethodParam values. Each
        // parameter is placed on a new line after the caller text; for MethodParam("id", "7") that
        // gives "Caller L:n with params:" and then "id: 7" with its trailing line separator.
        StringBuilder output = new StringBuilder(getCallingMethodName());
        if (params != null) {
            output.append(" with params:");
            for (MethodParam param : params) {
                output.append(System.lineSeparator() + param.toString());
            }
        }
        else {
            // Reached only when a null array is passed explicitly; an empty varargs call produces
            // an empty array, which takes the branch above and appends nothing after the header.
            output.append("()");
        }
        return output.toString();
    }

    /**
     * Returns a map of the name/value pairs passed in.
     * @return A map of the parameter names to their values.
     */
    private static HashMap<String, Object> getMethodNameWithArgumentsAsMap(Object... parameters) {

        HashMap<String, Object> parameterMap = new HashMap<>();
        if (parameters != null) {
            try {
                // Reads the arguments as key/value pairs: even indexes give keys via toString, odd
                // indexes give values. For ("id", 5, "ok", true) the map is {id=5, ok=true}. An
                // odd count or a null key throws inside the loop; the exception is swallowed and
                // the pairs already read are kept.
                for (int x = 0; x < parameters.length; x += 2) {
                    parameterMap.put(parameters[x].toString(), parameters[x + 1]);
                }
            }
            catch (Exception ex) {
            }
        }
        return parameterMap;
    }


    /**
     * Returns a string representation of the calling method and the parameters passed in.
     * @return A string representation of the method context and parameter hint data.
     */
    private static String getMethodNameWithArgumentsAsString(Object... parameters) {

        // Used when the arguments cannot be read as pairs. It lists each value on its own line
        // after the caller's method name, prefixed by the value's simple class name; for the
        // single argument 7 the text is "method with 1 params:" followed by "Integer: 7".
        StringBuilder output = new StringBuilder();
        try {
            output.append(getCallingMethodNameAsMap().get("method"));
            if (parameters != null && parameters.length > 0) {
                output.append( " with " + parameters.length + " params:");
                int len = parameters.length;
                Class[] classes = new Class[len];
                for (int x = 0; x < len; x++) {
                    // Null values have no class of their own, so they are labelled "Object" and
                    // rendered as "(null)".
                    if (parameters[x] == null) {
                        classes[x] = Object.class;
                    }
                    if (parameters[x] != null) {
                        classes[x] = parameters[x].getClass();
                    }
                }
                for (int x = 0; x < parameters.length; x++) {
                    output.append(System.lineSeparator() + classes[x].getSimpleName() + ": " + getStringRepresentation(parameters[x]));
                }
            }
        }
        catch (Exception ex) {
            // Exceptions are routed to another class's logException, and whatever text was built
            // before the failure is still returned.
            com.dorvarex.android.sdk.Logger.logException(ex);
        }
        return output.toString();
    }

    private static String getCallingMethodName() {
        // Starts three frames down the stack trace and then skips every frame whose text begins
        // with this package's "Log" class prefix. That covers LogStream's own methods and its
        // anonymous HashMap initialisers, so the result names the first frame outside those
        // classes. Example output: "Checkout.pay L:42".
        int parent = 3;

        StackTraceElement[] current = Thread.currentThread().getStackTrace();
        while (current[parent].toString().startsWith("com.dorvarex.android.sdk.Log")) {
            parent++;
        }
        String fileName = current[parent].getFileName().replace(".java", "");
        String methodName = current[parent].getMethodName();
        int lineNumber = current[parent].getLineNumber();

        return fileName + "." + methodName + " L:" + lineNumber;
    }

    /**
     * Same stack walk as getCallingMethodName, but returns the file, method and line as separate
     * string entries of a map.
     */
    private static HashMap<String, String> getCallingMethodNameAsMap() {
        int parent = 3;

        StackTraceElement[] current = Thread.currentThread().getStackTrace();
        while (current[parent].toString().startsWith("com.dorvarex.android.sdk.Log")) {
            parent++;
        }
        String fileName = current[parent].getFileName().replace(".java", "");
        String methodName = current[parent].getMethodName();
        int lineNumber = current[parent].getLineNumber();

        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("file", current[parent].getFileName().replace(".java", ""));
        attributes.put("method", current[parent].getMethodName());
        attributes.put("line", Integer.toString(current[parent].getLineNumber()));

        return attributes;
    }

    /**
     * Gets the Class of the caller. Returns null if the class can't be found.
     * @return The Class of the caller of the function requesting the callingClass.
     */
    private static Class getCallingClass() {
        // Uses the fixed frame index four, with no skipping of logging frames, and returns null
        // when that frame's class cannot be loaded by name.
        int parent = 4;

        StackTraceElement[] current = Thread.currentThread().getStackTrace();
        Class returnClass = null;
        try {
            returnClass = Class.forName(current[parent].getClassName());
        }
        catch (ClassNotFoundException ignored) {}
        return returnClass;
    }

    public static String getStringRepresentation(Object payload) {
        StringBuilder output = new StringBuilder();
        // Renders a value for logging. null becomes "(null)"; String and StringBuilder values are
        // used as is; every other object is serialised by Gson with nulls included. Every result
        // ends with a line separator.
        if (payload == null) {
            output.append("(null)");
        }
        else {
            Class type = payload.getClass();
            // A class obtained from getClass is never primitive, so boxed numbers and booleans
            // fall through to Gson, which prints them as JSON literals.
            if (type.isPrimitive() || payload instanceof String || payload instanceof StringBuilder) {
                output.append(payload.toString());
            }
            else {
                try {
                    // Serialises with the payload's runtime class, so fields declared in
                    // subclasses are included.
                    output.append(new GsonBuilder().serializeNulls().create().toJson(payload, type));
                }
                catch (Exception ex) {
                    // Hashtable is checked before Map because it is also a Map; only the opening
                    // line break differs between the two branches.
                    if (payload instanceof Hashtable) {
                        output.append("{" + System.lineSeparator());
                        Hashtable mapped = ((Hashtable) payload);
                        Object[] values = mapped.keySet().toArray();
                        for (Object key : values) {
                            output.append("    " + key.toString() + ": ");
                            Object value = mapped.get(key);
                            output.append(value == null ? "(null)" : value.toString());
                        }
                        output.append("\r\n}");
                    }
                    else if (payload instanceof Map) {
                        output.append("{\r\n");
                        Map mapped = ((Map) payload);
                        Object[] values = mapped.keySet().toArray();
                        for (Object key : values) {
                            output.append("    " + key.toString() + ": ");
                            Object value = mapped.get(key);
                            output.append(value == null ? "(null)" : value.toString());
                        }
                        output.append(System.lineSeparator() + "}");
                    }
                    else {
                        output.append(payload.toString());
                    }
                }
            }

        }
        // Appended in every case, so callers that join several representations get one per line.
        output.append(System.lineSeparator());
        return output.toString();
    }

    public void warning(final String message) {
        // The double-brace map is an anonymous subclass of LogStream, so the stack walk in
        // getCallingMethodName skips its initialiser frame and reports the code that called
        // warning.
        write(Log.WARN, LogServerDefaults.WARNING, context, message, new HashMap<String, Object>() {{
            put("caller", getCallingMethodName());
        }});
    }

    public void warning(MeaningfulMessage message) {
        this.warning(message.toString());
    }

    public void warnIf(boolean condition, String trueMessage)
    {
        if (condition)
        {
            this.warning(trueMessage);
        }
    }

    public void debug(String message) {
        write(Log.DEBUG, LogServerDefaults.DEBUG, context, message, new HashMap<String, Object>() {{
            put("caller", getCallingMethodName());
        }});
    }

    public void debug(MeaningfulMessage message) {
        write(Log.DEBUG, LogServerDefaults.ERROR, context, message.toString(), new HashMap<String, Object>() {{
            put("caller", getCallingMethodName());
        }});
    }

    public void debugWithParams(String message, HashMap parameters) {
        // Adds "caller" to the map supplied by the caller, so the caller's map is changed and
        // keeps the entry afterwards. A null map throws here before anything is logged.
        parameters.put("caller", getCallingMethodName());
        write(Log.DEBUG, LogServerDefaults.DEBUG, context, message, parameters);
    }

    public void verboseWithParams(String message, Object... parameters) {
        // An even count, including zero, is read as key/value pairs and sent as parameters. An odd
        // count is rendered as text and appended to the message, because the values cannot be
        // paired.
        if ((parameters.length & 1) == 0) {
            final HashMap<String, Object> pairs = getMethodNameWithArgumentsAsMap(parameters);
            pairs.put("caller", getCallingMethodName());
            write(Log.VERBOSE, LogServerDefaults.DEBUG, context, message, pairs);
        }
        else {
            write(Log.VERBOSE, LogServerDefaults.DEBUG, context, message + " " + getMethodNameWithArgumentsAsString(parameters), new HashMap<String, Object>() {{
                put("caller", getCallingMethodName());
            }});
        }
    }

    public void infoWithParams(String message, Object... parameters) {
        if ((parameters.length & 1) == 0) {
            final HashMap<String, Object> pairs = getMethodNameWithArgumentsAsMap(parameters);
            pairs.put("caller", getCallingMethodName());
            write(Log.INFO, LogServerDefaults.INFO, context, message, pairs);
        }
        else {
            write(Log.INFO, LogServerDefaults.INFO, context, message + " " + getMethodNameWithArgumentsAsString(parameters), new HashMap<String, Object>() {{
                put("caller", getCallingMethodName());
            }});
        }
    }

    public void warningWithParams(String message, Object... parameters) {
        if ((parameters.length & 1) == 0) {
            final HashMap<String, Object> pairs = getMethodNameWithArgumentsAsMap(parameters);
            pairs.put("caller", getCallingMethodName());
            write(Log.WARN, LogServerDefaults.WARNING, context, message, pairs);
        }
        else {
            write(Log.WARN, LogServerDefaults.WARNING, context, message + " " + getMethodNameWithArgumentsAsString(parameters), new HashMap<String, Object>() {{
                put("caller", getCallingMethodName());
            }});
        }
    }

    /**
     * Like debugWithParams(String, HashMap), this puts "caller" into the caller's own map before
     * writing.
     */
    public void infoWithParams(String message, HashMap parameters) {
        parameters.put("caller", getCallingMethodName());
        write(Log.INFO, LogServerDefaults.INFO, context, message, parameters);
    }

    public void debugWithParams(String message, Object... parameters) {
        if ((parameters.length & 1) == 0) {
            final HashMap<String, Object> pairs = getMethodNameWithArgumentsAsMap(parameters);
            pairs.put("caller", getCallingMethodName());
            write(Log.DEBUG, LogServerDefaults.DEBUG, context,  message, pairs);
        }
        else {
            write(Log.DEBUG, LogServerDefaults.DEBUG, context, message + " " + getMethodNameWithArgumentsAsString(parameters), new HashMap<String, Object>() {{
                put("caller", getCallingMethodName());
            }});
        }
    }

    public void debugIf(boolean condition, String trueMessage) {
        if (condition) {
            debug(trueMessage);
        }
    }

    public void verboseIf(boolean condition, String trueMessage) {
        if (condition) {
            verbose(trueMessage);
        }
    }

    public void error(final String message) {
        write(Log.ERROR, LogServerDefaults.ERROR, context, message , new HashMap<String, Object>() {{
            put("caller", getCallingMethodName());
        }});
    }

    public void error(MeaningfulMessage message) {
        write(Log.ERROR, LogServerDefaults.ERROR, context, message.toString(), new HashMap<String, Object>() {{
            put("caller", getCallingMethodName());
        }});
    }

    public void errorWithParams(String message, Object... parameters) {
        if ((parameters.length & 1) == 0) {
            final HashMap<String, Object> pairs = getMethodNameWithArgumentsAsMap(parameters);
            pairs.put("caller", getCallingMethodName());
            write(Log.ERROR, LogServerDefaults.ERROR, context,  message, pairs);
        }
        else {
            write(Log.ERROR, LogServerDefaults.ERROR, context, message + " " + getMethodNameWithArgumentsAsString(parameters), new HashMap<String, Object>() {{
                put("caller", getCallingMethodName());
            }});
        }
    }

    /**
     * With an even count the entry has an empty message and carries only the pairs. With an odd
     * count the rendered values become the message.
     */
    public void errorWithParams(Object... parameters) {
        if ((parameters.length & 1) == 0) {
            final HashMap<String, Object> pairs = getMethodNameWithArgumentsAsMap(parameters);
            pairs.put("caller", getCallingMethodName());
            write(Log.ERROR, LogServerDefaults.ERROR, context,  pairs);
        }
        else {
            write(Log.ERROR, LogServerDefaults.ERROR, context, getMethodNameWithArgumentsAsString(parameters), new HashMap<String, Object>() {{
                put("caller", getCallingMethodName());
            }});
        }
    }

    public void errorIf(boolean condition, String trueMessage) {
        if (condition) {
            error(trueMessage);
        }
    }

    public void exception(Throwable ex) {
        exception(null, ex);
    }

    public void exception(String message, Throwable ex) {
        StringBuilder summary = new StringBuilder();
        // A null message prints as "null", so exception(ex) yields text such as "null:
        // java.io.IOException timeout".
        summary.append(message + ": " + ex.getClass().getName() + " " + ex.getMessage());
        String stackTrace = Log.getStackTraceString(ex);
        // The summary and the full stack trace are written as two separate ERROR entries, summary
        // first, so each buffer receives them as two lines in that order.
        write(Log.ERROR, LogServerDefaults.ERROR, context, summary.toString());
        write(Log.ERROR, LogServerDefaults.ERROR, context, stackTrace);
    }

    public void trace() {
        // Logs only the caller, at VERBOSE, with an empty message.
        write(Log.VERBOSE, LogServerDefaults.DEBUG, context, new HashMap<String, Object>() {{
            put("caller", getCallingMethodName());
        }});
    }

    public void trace(MethodParam... parameters) {
        // The rendered MethodParam list becomes the message text, and the caller is also sent as a
        // separate parameter.
        write(Log.VERBOSE, LogServerDefaults.DEBUG, context, getMethodNameWithArgumentsAsString(parameters), new HashMap<String, Object>() {{
            put("caller", getCallingMethodName());
        }});
    }

    public void trace(Object... parameters) {
        if ((parameters.length & 1) == 0) {
            final HashMap<String, Object> pairs = getMethodNameWithArgumentsAsMap(parameters);
            pairs.put("caller", getCallingMethodName());
            write(Log.VERBOSE, LogServerDefaults.DEBUG, context, pairs);
        }
        else {
            write(Log.VERBOSE, LogServerDefaults.DEBUG, context, getMethodNameWithArgumentsAsString(parameters), new HashMap<String, Object>() {{
                put("caller", getCallingMethodName());
            }});
        }
    }

    public void event() {
        write(Log.DEBUG, LogServerDefaults.EVENT, context, new HashMap<String, Object>() {{
            put("caller", getCallingMethodName());
        }});
    }

    public void eventByName(String name) {
        write(Log.DEBUG, LogServerDefaults.EVENT, context, name);
    }

    public void eventByNameWithParams(String name, Object... parameters) {
        // The name and the rendered values are joined by a hyphen into one EVENT message at DEBUG
        // level; no caller parameter is attached.
        write(Log.DEBUG, LogServerDefaults.EVENT, context, name + "-" + getMethodNameWithArgumentsAsString(parameters));
    }

    public void eventWithParams(Object... parameters) {
        write(Log.DEBUG, LogServerDefaults.EVENT, context, getMethodNameWithArgumentsAsString(parameters));
    }

    public void verbose(String message) {
        write(Log.VERBOSE, LogServerDefaults.INFO, context, message, new HashMap<String, Object>() {{
            put("caller", getCallingMethodName());
        }});
    }

    public void info(String message) {
        write(Log.INFO, LogServerDefaults.INFO, context,  message, new HashMap<String, Object>() {{
            put("caller", getCallingMethodName());
        }});
    }

    public void payload(String label, Object payload) {
        // The label sits on its own line above the rendered payload; payload entries are logged at
        // INFO.
        write(Log.INFO, LogServerDefaults.PAYLOAD, context, label + System.lineSeparator() +  getStringRepresentation(payload));
    }

    public void verbosPayload(String label, Object payload) {
        write(Log.VERBOSE, LogServerDefaults.PAYLOAD, context, label + System.lineSeparator() +  getStringRepresentation(payload));
    }

    public void payload(String label, Object payload, int logLevel) {
        // logLevel is an android.util.Log priority; the static write maps any value it does not
        // recognise to ERROR.
        write(logLevel, LogServerDefaults.PAYLOAD, context, label + System.lineSeparator() +  getStringRepresentation(payload));
    }

    public void emvTags(String label, EmvPayload payload) {
        write(Log.INFO, LogServerDefaults.PAYLOAD, context, label + System.lineSeparator() +  getStringRepresentation(payload));
    }

    public void request(String url, String requestBody) {
        // The method is inferred from the body: a null or empty body logs as GET and anything else
        // as POST.
        request(url, TextUtils.isEmpty(requestBody) ? "GET" : "POST", requestBody);
    }

    public void request(String url, String method, String body) {
        try {
            // A null body is appended as the text "null".
            StringBuilder logMessage = new StringBuilder(method + " " + url + System.lineSeparator()).append(body );
            write(Log.INFO, LogServerDefaults.PAYLOAD, context, logMessage.toString());
        } catch (Exception ex) {
            write(Log.ERROR, LogServerDefaults.PAYLOAD, context, "Payload logging failed: " + ex.getMessage());
        }
    }

    public void response(String url, String responseBody) {
        // "???" stands in the status position when the caller has no status code.
        response(url, "???", responseBody);
    }

    public void response(String url, int responseStatus, String responseBody) {
        response(url, Integer.toString(responseStatus), responseBody);
    }

    public void response(String url, String responseStatus, String responseBody) {
        try {
            // Builds three parts: the URL line, the status line with the code and its description
            // from HttpUtils, then the body. A failure while building is logged as an ERROR
            // payload entry instead of being thrown.
            StringBuilder logMessage = new StringBuilder("Response from " + url + System.lineSeparator())
                    .append("HTTP " + responseStatus + " (" + HttpUtils.httpStatusCodeToString(responseStatus) + ")" + System.lineSeparator())
                    .append(responseBody);
            write(Log.INFO, LogServerDefaults.PAYLOAD, context, logMessage.toString());
        } catch (Exception ex) {
            write(Log.ERROR, LogServerDefaults.PAYLOAD, context, "Payload logging failed: " + ex.getMessage());
        }
    }

    public void recordHttpSession(HTTPSession currentSession) {
        recordHttpSession(currentSession, null);
    }

    public void recordHttpSession(HTTPSession session, TransactionSequenceState descriptor) {

        // A null session is ignored without logging anything.
        if (session == null) {
            return;
        }

        Logger lgr = getLogger(this.type);

        // The detail recorded depends on the logback level of the Logger for this stream's type.
        // Levels are compared by identity, which works because logback's Level constants are
        // shared instances. If the Logger has no level of its own, getLevel returns null and no
        // entry is written.
        Level level = lgr.getLogger().getLevel();
        // At INFO, POSTs to "/logs" and GETs to "/messages" are skipped; at DEBUG only the "/logs"
        // POSTs are. TRACE records all sessions.
        if (level == Level.INFO && session.url.contains("/logs") && session.method.equalsIgnoreCase("POST")) {
            return;
        }

        if (level == Level.INFO && session.url.contains("/messages") && session.method.equalsIgnoreCase("GET")) {
            return;
        }
        if (level == Level.DEBUG && session.url.contains("/logs") && session.method.equalsIgnoreCase("POST")) {
            return;
        }

        StringBuilder httpSessionBuilder = new StringBuilder("\n");
        // The first line is method, URL and protocol; each null part is written as an empty
        // string.
        httpSessionBuilder.append((session.method != null ? session.method : "")).append(" ").append((session.url != null ? session.url : "")).append(" ").append((session.protocol != null ? session.protocol : "")).append(System.lineSeparator());

        // Request headers and body are included only at DEBUG and TRACE.
        if (level == Level.DEBUG || level == Level.TRACE) {
            if (session.requestHeaders != null) {
                for (Map.Entry<String, String> entry : session.requestHeaders.entrySet()) {
                    httpSessionBuilder.append(entry.getKey()).append(": ").append(entry.getValue()).append(System.lineSeparator());
                }
            }
            if (!TextUtils.isEmpty(session.requestBody)) {
                httpSessionBuilder.append(session.requestBody).append(System.lineSeparator());
            }
        }

        // The response section is written only when a response code exists, so a session without a
        // reply records just the request.
        if (session.responseCode != null) {

            httpSessionBuilder.append("---------------------------\n");
            httpSessionBuilder.append("Response: ").append(session.responseCode).append(" ").append((session.url != null ? session.url : "")).append("\n");


            if (level == Level.INFO) {
                // At INFO only Content-Length is reported from the response headers, and it is
                // written with no trailing line break.
                httpSessionBuilder.append(session.responseHeaders != null && session.responseHeaders.get("Content-Length") != null ? "Content-Length: " + session.responseHeaders.get("Content-Length") : "");
            }

            if (level == Level.DEBUG || level == Level.TRACE) {
                if (session.responseHeaders != null) {
                    for (Map.Entry<String, String> entry : session.responseHeaders.entrySet()) {
                        httpSessionBuilder.append(entry.getKey()).append(": ").append(entry.getValue()).append(System.lineSeparator());
                    }
                }
                if (!TextUtils.isEmpty(session.response)) {
                    httpSessionBuilder.append(session.response);
                }
            }
        }

        httpSessionBuilder.append(System.lineSeparator());

        // DEBUG, TRACE and INFO map to debug, verbose and info. Any other level, such as WARN or
        // ERROR, builds the text but writes nothing. A descriptor is passed as a "descriptor"
        // pair, which is even-length, so it reaches the event as a parameter.
        if (level == Level.DEBUG) {
            if (descriptor != null) {
                debugWithParams(httpSessionBuilder.toString(), "descriptor", descriptor.getValue());
            } else {
                debug(httpSessionBuilder.toString());
            }
        } else if (level == Level.TRACE) {
            if (descriptor != null) {
                verboseWithParams(httpSessionBuilder.toString(), "descriptor", descriptor.getValue());
            } else {
                verbose(httpSessionBuilder.toString());
            }
        } else if (level == Level.INFO) {
            if (descriptor != null) {
                infoWithParams(httpSessionBuilder.toString(), "descriptor", descriptor.getValue());
            } else {
                info(httpSessionBuilder.toString());
            }
        }
    }



    /**
     * Applies a Config to the LogStream using a CloudPosTerminal's configuration.
     * @param terminal The terminal whose configuration is applied.
     */
    public synchronized static void applyConfiguration(CloudPosTerminal terminal) {

        // Shares the LogStream.class monitor with the eventProperties blocks, so event argument
        // maps are not built while this runs. Without a terminal or configuration it changes
        // nothing and leaves isConfigurationApplied unchanged.
        if (terminal != null && terminal.getConfiguration() != null) {
            LogConfigurationProperties logging = terminal.getAppliedConfigurationPropertyAs("logging", null,LogConfigurationProperties.class);

            // If the logging configuration is missing, use the default configuration.
            if (logging == null) {
                // A missing "logging" section falls back to the default configuration, so all
                // three Loggers are still configured.
                logging = new LogConfigurationProperties();
                logging.applyDefaultConfig();
            }

            // Set the supportKey and mode as a custom entry to preserve in logs.
            logging.addCustomField("supportKey", AnyPay.getSavedSupportKey());
            // The custom fields are added before the copies are made below, so the device and
            // endpoint configurations carry them as well.
            logging.addCustomField("mode", terminal.getAppliedConfigurationPropertyAs("terminalMode", "App",String.class));

            Logger defaultLogger = getLogger("default");
            defaultLogger.applyConfiguration(logging);

            // The device and endpoint configurations start as deep copies of the default, so
            // applying their overrides leaves the default Logger's settings untouched.
            LogConfigurationProperties endpointLogging = (LogConfigurationProperties) DeepCopy.copy(logging);
            LogConfigurationProperties deviceLogging = (LogConfigurationProperties) DeepCopy.copy(logging);

            LogConfigurationProperties deviceConfigOverride = terminal.getAppliedConfigurationPropertyAs("cardReader.logging", null, LogConfigurationProperties.class);
            LogConfigurationProperties endpointConfigOverride = terminal.getAppliedConfigurationPropertyAs("endpoint.logging", null, LogConfigurationProperties.class);

            if (deviceConfigOverride != null) {
                LogStream.copyNonDefaultLogConfiguration(deviceLogging, deviceConfigOverride);
            }

            // The old Logger is removed, which stops it, before the new one is added, because
            // addLogger rejects a second Logger of the same type.
            removeLogger("device");
            // The field is updated along with the list because getLogger checks the fields before
            // scanning the list.
            deviceLogger = new Logger("device", deviceLogging);
            addLogger(deviceLogger);

            if (endpointConfigOverride != null) {
                LogStream.copyNonDefaultLogConfiguration(endpointLogging, endpointConfigOverride);
            }

            removeLogger("endpoint");
            endpointLogger = new Logger("endpoint", endpointLogging);
            addLogger(endpointLogger);

            // Set only after all three Loggers are configured.
            isConfigurationApplied = true;
        }
    }

    // Copies the values of the partial configuration that are set or differ from their defaults.
    private static void copyNonDefaultLogConfiguration(LogConfigurationProperties defaultConfig, LogConfigurationProperties newPartialConfig) {

        // Merges an override into a full configuration. Nullable fields are copied when set; int
        // fields are copied when they differ from 15, 180 and 50000.
        if (newPartialConfig == null) {
            return;
        }


        if (newPartialConfig.logLevel != null) {
            defaultConfig.logLevel = newPartialConfig.logLevel;
        }

        if (newPartialConfig.streamLogTo != null) {
            defaultConfig.streamLogTo = newPartialConfig.streamLogTo;
        }

        if (newPartialConfig.remoteLoggingEnabled != null) {
            defaultConfig.remoteLoggingEnabled = newPartialConfig.remoteLoggingEnabled;
        }

        if (newPartialConfig.realtimeLoggingEnabled != null) {
            defaultConfig.realtimeLoggingEnabled = newPartialConfig.realtimeLoggingEnabled;
        }

        if (newPartialConfig.skipSequentialDuplicates != null) {
            defaultConfig.skipSequentialDuplicates = newPartialConfig.skipSequentialDuplicates;
        }

        if (newPartialConfig.batchingEnabled != null) {
            defaultConfig.batchingEnabled = newPartialConfig.batchingEnabled;
        }

        // Because a value equal to 15 is treated as unset, an override cannot bring
        // batchingInterval back to 15. For example, a base of 30 with an override of 15 stays 30.
        // The next two fields follow the same rule with 180 and 50000.
        if (newPartialConfig.batchingInterval != 15) {
            defaultConfig.batchingInterval = newPartialConfig.batchingInterval;
        }

        if (newPartialConfig.realtimeLoggingTimeoutInterval != 180) {
            defaultConfig.realtimeLoggingTimeoutInterval = newPartialConfig.realtimeLoggingTimeoutInterval;
        }

        if (newPartialConfig.maxPayloadSize != 50000) {
            defaultConfig.maxPayloadSize = newPartialConfig.maxPayloadSize;
        }
    }

    /**
     * Checks the three named fields first. Before applyConfiguration, the device and endpoint
     * fields are null, so those names fall through to the case-insensitive list scan. When nothing
     * matches, the default Logger is returned, so a call never yields null.
     */
    public static Logger getLogger(String type) {
        Logger lgr = null;
        if (type.equalsIgnoreCase("default"))
            lgr = defaultLogger;
        else if (type.equalsIgnoreCase("device"))
            lgr = deviceLogger;
        else if (type.equalsIgnoreCase("endpoint"))
            lgr = endpointLogger;

        if (lgr != null)
            return lgr;

        for (Logger logger : loggers) {
            if (logger.getType().equalsIgnoreCase(type)) {
                return logger;
            }
        }
        return defaultLogger;
    }

    /**
     * Consults only the list, not the named fields, and falls back to the default Logger's logback
     * logger.
     */
    private static ch.qos.logback.classic.Logger getLoggerByType(String type) {
        for (Logger logger : loggers) {
            if (logger.getType().equalsIgnoreCase(type)) {
                return logger.getLogger();
            }
        }
        return defaultLogger.getLogger();
    }



    public static boolean addLogger(Logger lgr) {
        for (Logger logger : loggers) {
            // A Logger is rejected if its type matches one already in the list, ignoring case, or
            // if its identifier does; false tells the caller nothing was added.
            if (logger.getType().equalsIgnoreCase(lgr.getType()) || logger.getIdentifier() == lgr.getIdentifier()) {
                return false;
            }
        }
        loggers.add(lgr);
        return true;
    }

    public static boolean removeLogger(String type) {
        // The default Logger can never be removed, so every lookup always has a fallback.
        if (type.equalsIgnoreCase("default")) {
            return false;
        }

        for (Logger lgr : loggers) {
            if (type.equalsIgnoreCase(lgr.getType())) {
                lgr.stop();
                // The method returns right after removing the entry, so the loop never continues
                // over the list after it has been changed. Only the first Logger with the given
                // type is stopped and removed.
                loggers.remove(lgr);
                return true;
            }
        }
        return false;
    }

    public static boolean removeLogger(Logger lgr) {
        return removeLogger(lgr.getType());
    }

    public static void addEventProperty(String name, Object value) {
        synchronized (LogStream.class) {
            // Replaces any existing value; taking the class monitor keeps the map consistent with
            // the copy made in getArgumentArray.
            if (eventProperties.containsKey(name)) {
                eventProperties.remove(name);
            }
            eventProperties.put(name, value);
        }
    }

    public static void removeEventProperty(String name) {
        synchronized (LogStream.class) {
            eventProperties.remove(name);
        }
    }
}
