package com.elvevo.core.admin.rest;

public interface PlatformInterface {
    ///
    /// Gets the name of the operating system.
    ///
    String getOSName();

    ///
    /// Gets the operating system architecture.
    ///
    String getOSArch();

    ///
    /// Gets the operating system version.
    ///
    String getOSVersion();

    ///
    /// Gets the displayed language of the operating system.
    ///
    String getOSLanguage();

    /**
     * The returned text is placed in parentheses at the end of the User-Agent header.
     */
    String getUserAgent();
}
