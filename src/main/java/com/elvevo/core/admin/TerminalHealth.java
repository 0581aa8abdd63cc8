/*
 * Keeps one static periodic health probe that switches the terminal's offline flag from server
 * reachability. Static fields hold the timeout, interval and attempt count, and the two setters
 * change them only with valid values. Starting checks the configuration, the terminal's settings
 * and URL, and manual offline mode, then replaces any running checker with a new timer. Each tick
 * calls RestConnector.healthCheck. A run of failed probes reaching the attempt limit sets the
 * terminal offline, and a successful probe sets it online. Manually setting offline mode stops the
 * probe.
 */
package com.elvevo.core.admin;

import com.elvevo.core.admin.rest.RestConnector;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.LogLevel;

import java.util.Timer;
import java.util.TimerTask;

public class TerminalHealth {

    /**
     * Only one checker exists for the whole process; starting a check for any terminal replaces
     * it.
     */
    private static TerminalHealthChecker checker;

    private static int MINIMUN_CHECKER_INTERVAL = 10000;
    private static int MINIMUN_CHECKER_TIMEOUT = 5000;

    /**
     * Interval is the Timer period in milliseconds; the defaults probe every 20000 ms with a 5000
     * timeout.
     */
    private static int CHECKER_INTERVAL = 20000;
    private static int CHECKER_TIMEOUT = 5000;

    /**
     * Number of consecutive failed probes needed before the terminal is set offline, kept within 1
     * to 5 by setAttempts.
     */
    private static int ATTEMPTS = 1;

    /**
     * This action controls the terminal offline mode when this changed manually.
     */
    static boolean terminalOfflineModeManuallyChanged(TerminalBase terminal, boolean offlineModeState) {
        if (!isValidTerminal(terminal)) {
            return false;
        }
        if (offlineModeState) {
            AdminLogger.getInstance().log("Terminal manually set to offline mode", LogLevel.LEVEL_INFO);
            if((checker != null) && checker.isChecking){
                stopTerminalHealthCheck(terminal, null);
            }
            AdminLogger.getInstance().log("The health check for the terminal has stopped.", LogLevel.LEVEL_INFO);
        }
        return true;
    }

    public static boolean configureTerminalHealthChecker(int timeout, int interval){
        // Interval must be strictly greater than timeout and both must meet the minimums;
        // otherwise the old values stay. For example, timeout 5000 with interval 5000 is rejected,
        // while timeout 5000 with interval 10000 is accepted.
        if ((interval > timeout) && (interval >= MINIMUN_CHECKER_INTERVAL) && (timeout >= MINIMUN_CHECKER_TIMEOUT)){
            CHECKER_INTERVAL = interval;
            CHECKER_TIMEOUT = timeout;
            AdminLogger.getInstance().log("Terminal Health Checker was configured with timeout: " + timeout
                    + " and interval: " + interval, LogLevel.LEVEL_INFO);
            return true;
        }
        return false;
    }

    public static boolean setAttempts(int attempts){
        if (attempts >= 1 && attempts <= 5) {
            ATTEMPTS = attempts;
            return true;
        }
        return false;
    }

    public static void startTerminalHealthCheck(TerminalBase terminal, TerminalBase.TerminalHealthListener listener) {
        // Checks run in a fixed order, so the listener gets only the first error found:
        // configuration, then settings or URL, then manual offline mode.
        if ((CHECKER_INTERVAL <= CHECKER_TIMEOUT) || (CHECKER_INTERVAL < MINIMUN_CHECKER_INTERVAL) || (CHECKER_TIMEOUT < MINIMUN_CHECKER_TIMEOUT)) {
            AdminLogger.getInstance().log("Terminal Health Checker has wrong configuration. Please check its timeout/terminal and try again.", LogLevel.LEVEL_INFO);
            if (listener != null) {
                listener.onError(CoreError.INCORRECT_CHECKER_TIMEOUT_OR_INTERVAL);
            }
        } else if(!isValidTerminal(terminal)) {
            AdminLogger.getInstance().log("Terminal settings missing.", LogLevel.LEVEL_INFO);
            if (listener != null) {
                listener.onError(CoreError.SETTINGS_MISSING);
            }
        } else if (terminal.getOfflineMode()) {
            AdminLogger.getInstance().log("Terminal was manually set to offline mode. Please turn the offline mode off and try again.", LogLevel.LEVEL_INFO);
            if (listener != null) {
                listener.onError(CoreError.CHECKER_NOT_STARTED_OR_TERMINAL_MANUALLY_SET_TO_OFFLINE);
            }
        }else {
            // A running checker is stopped first so that two timers never probe at once.
            if ((checker != null) && checker.isChecking) {
                checker.stopTerminalHealthCheck();
            }
            checker = new TerminalHealthChecker(terminal);
            checker.startTerminalHealthCheck(CHECKER_TIMEOUT, CHECKER_INTERVAL, ATTEMPTS);
            AdminLogger.getInstance().log("Started checking terminal ", LogLevel.LEVEL_INFO);
            if (listener != null) {
                listener.onHealthCheckStarted();
            }
        }
    }

    public static void stopTerminalHealthCheck(TerminalBase terminal, TerminalBase.TerminalHealthListener listener) {
        if(!isValidTerminal(terminal)) {
            if (listener != null) {
                listener.onError(CoreError.SETTINGS_MISSING);
            }
        } else if ((checker != null) && (!checker.isChecking)) {
            AdminLogger.getInstance().log("Terminal Health Checker not started ", LogLevel.LEVEL_INFO);
            if (listener != null) {
                listener.onError(CoreError.CHECKER_NOT_STARTED_OR_TERMINAL_MANUALLY_SET_TO_OFFLINE);
            }
        } else if (checker != null) {
            checker.stopTerminalHealthCheck();
            AdminLogger.getInstance().log("Stopped checking terminal ", LogLevel.LEVEL_INFO);
            if (listener != null) {
                listener.onHealthCheckStopped();
            }
        }
    }

    public static boolean isTerminalBeingChecked(TerminalBase terminal) {
        // Settings and URL are also checked, so a terminal that lost them reports false even while
        // the timer still runs.
        return isValidTerminal(terminal) && (checker != null) && checker.isChecking;
    }

    private static boolean isValidTerminal(TerminalBase terminal) {
        if (terminal.getSettings() == null) {
            AdminLogger.getInstance().log("Terminal not valid - Retrieve terminal settings and try again", LogLevel.LEVEL_INFO);
            return false;
        }
        if (terminal.getTerminalUrl() == null || terminal.getTerminalUrl().trim().equals("")) {
            AdminLogger.getInstance().log("Terminal not valid - Check terminal URL and try again", LogLevel.LEVEL_INFO);
            return false;
        }
        return true;
    }

    private static class TerminalHealthChecker {
        public TerminalBase terminal;
        boolean isChecking;
        /**
         * 1-based position within the current run of failures; it is reset to 1 after every
         * decision.
         */
        int attempt = 1;
        private Timer healthTimer;

        TerminalHealthChecker(TerminalBase terminal) {
            this.terminal = terminal;
        }

        void startTerminalHealthCheck(final int timeout, int interval, final int attempts) {
            isChecking = true;
            AdminLogger.getInstance().log("Terminal Health Checker started successfully. Timeout: " + timeout
                    + " and interval: " + interval, LogLevel.LEVEL_INFO);
            attempt = 1;
            healthTimer = new Timer();
            // The first probe runs immediately and then repeats every interval on the Timer's own
            // thread.
            healthTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AdminLogger.getInstance().log("Attempt: " + attempt, LogLevel.LEVEL_INFO);
                    boolean terminalOnline = RestConnector.healthCheck(terminal, timeout);
                    // With attempts = 3, two failures raise attempt to 3, and a third failure sets
                    // the terminal offline and resets attempt to 1. A success at any point sets it
                    // online and resets attempt to 1.
                    if (!terminalOnline && attempt < attempts) {
                        attempt++;
                    } else {
                        attempt = 1;
                        if (!terminalOnline) {
                            terminal.setOffline(true);
                            AdminLogger.getInstance().log("Server " + terminal.getUrl() + " is not responding. Terminal " +
                                    " was automatically set to offline mode", LogLevel.LEVEL_INFO);
                        } else {
                            terminal.setOffline(false);
                            AdminLogger.getInstance().log("Terminal is online", LogLevel.LEVEL_INFO);
                        }
                    }
                }
            }, 0, interval);
        }

        void stopTerminalHealthCheck() {
            stopChecker();
        }

        private void stopChecker() {
            isChecking = false;
            // A cancelled Timer cannot be reused, so each start creates a fresh one.
            healthTimer.cancel();
            healthTimer = null;
        }
    }
}
