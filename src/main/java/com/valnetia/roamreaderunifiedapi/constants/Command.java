/*
 * Operations that a reader answer can belong to. LandiReader tags every answer and error with one
 * of them, including the many calls it rejects as NOT_SUPPORTED_BY_READER.
 */
package com.valnetia.roamreaderunifiedapi.constants;

/**
 * The reader commands; each answer map names the command it answers under Parameter.Command.
 */
public enum Command {
    ConfigureContactlessTransaction,
    ConfigureContactlessOnlineDOLData,
    ConfigureContactlessResponseDOLData,
    EnableContactless,
    DisableContactless,
    DisplayControl,
    ConfigureUserInterfaceOptions,
    GenerateBeep,
    ReadCapabilities,
    ResetDevice,
    ReadVersion,
    ClearPublicKeys,
    SubmitAIDsList,
    SubmitContactlessAIDsList,
    SubmitPublicKey,
    RevokePulicKey,
    ConfigureAmountDOLData,
    ConfigureOnlineDOLData,
    ConfigureResponseDOLData,
    ClearAIDsList,
    WaitForMagneticCardSwipe,
    StopWaitingForMagneticCardSwipe,
    RetrieveKSN,
    EnergySaverModeTime,
    ShutDownModeTime,
    LoadSessionKey,
    UpdateFirmware,
    BatteryInfo,
    DeviceStatistics,
    EnableFirmwareUpdateMode,
    /**
     * LandiReader uses this for any hex string sent through sendRawcommand, whatever instruction
     * the string holds.
     */
    SendRawCommand
}
