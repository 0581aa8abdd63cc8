/*
 * Describes a BBPOS card reader and maps product codes and display names to concrete reader
 * subclasses. createInstance picks a subclass from the models table by the reported product id and
 * builds it reflectively; that subclass's constructor ends up here, where initialize copies
 * device-info entries into fields and derives the detected reader type through
 * getModelFromProductId and modelNames. getModelDisplayName reads modelNamesFromClass by runtime
 * class. The static tables are shared by every instance and subclass, while subclasses can
 * override the capability methods and must supply the transaction workflow.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import android.text.TextUtils;

import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.NotImplementedException;
import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.devices.CardReader;
import com.dorvarex.android.sdk.devices.UnsupportedDeviceException;
import com.dorvarex.android.sdk.devices.Workflow;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.util.ByteArrayTools;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The base class of all BBPOS devices.  All BBPOS devices have a set
 * of common features, and as well as features specific to product
 * models.
 *
 */
public abstract class BBPOSDevice extends CardReader {

    /**
     * initialize runs only after the superclass constructor returns, so every field it writes,
     * inherited ones included, is already set when a subclass constructor body continues.
     */
    protected BBPOSDevice(EnumSet<CardInterface> cardInterfaces, HashMap<String, String> deviceInfo) {
        super(cardInterfaces);
        initialize(deviceInfo);
    }

    /**
     * Model names by product id.
     */
    public static transient Hashtable<String, String> modelNames = new Hashtable<String, String>() {
        {
            // Walker
            put("CHC10", "Walker 1.0");

            // Rambler
            put("SEM3A", "Rambler 2.0");
            put("SEM3B", "Rambler 3.0");

            // Sherpa
            put("WSC11", "Sherpa");
            // Several codes share one display name here, but getModelFromProductId reads only
            // five-character keys of this table, so four-character codes such as WSC1 resolve
            // through the two-letter prefix WS to the Sherpa family instead.
            put("WSC1", "Sherpa");
            put("WSC20", "Sherpa");

            put("WSC3", "Sherpa");
            put("WSC45", "Sherpa");
            put("WSC4", "Sherpa");

            //simplyPrint
            put("SPR10", "SimplyPrint");

            // Walker 2.0 models
            put("CHC13", "Walker 2.0");

            // Walker 2.0 Bluetooth models
            put("CHB10", "Walker 2.0 BT");

            // Walker 2.0 X models
            put("CHC2X", "Walker C2X");

            // Walker 2.0 X Bluetooth models
            put("CHB20", "Walker C2X BT");
            put("CHB22", "Walker C2X BT");
            put("CHB29", "Walker C2X BT");
            put("CHB2A", "Walker C2X BT");
            put("CHB2F", "Walker C2X BT");
            put("CHB30", "Walker C2X BT");

            // Nomad 2 models
            put("WPC22", "WisePad 2");
            put("WPC23", "WisePad 2");

            put("WPC20", "Nomad WP2");
            put("WPC2", "Nomad WP2");
            put("WPP21", "Nomad WP2 Plus");

            // getModelFromProductId keeps only the first five characters, 03000, which is not a
            // key here and not a family prefix, so this eight-character id yields Unidentified
            // there.
            put("03000001", "Nomad 2.0");
            put("WP777", "Nomad 2.0");

            put("WSC51", "WisePOS E");
            put("WSS50", "WisePOS E +");

            put("WPC32", "WisePad 3");
            put("WPS32", "WisePad 3S");
            put("CHB60", "WiseCube");

            put("WSC10", "WisePOS");

        }
    };

    /**
     * For each reader class, lists the product codes belonging to it, the reverse of the code
     * entries in models. WSC40 appears here and in models but not in modelNames, so
     * getModelFromProductId returns Unidentified for it.
     */
    public static transient Hashtable<Object, String[]> productIdsFromClass = new Hashtable<Object, String[]>() {
        {
            String[] walkerOneId = {"CHC10"};
            put(WalkerOne.class, walkerOneId);

            String[] ramblerId = {"SEM3A", "SEM3B"};
            put(Rambler.class, ramblerId);

            String[] sherpaId = {"WSC11", "WSC1", "WSC20", "WSC4", "WSC40", "WSC45", "WSC3"};
            put(Sherpa.class, sherpaId);

            String[] walkerTwoId = {"CHC13"};
            put(WalkerTwo.class, walkerTwoId);

            String[] walkerTwoBtId = {"CHB10"};
            put(WalkerTwoBT.class, walkerTwoBtId);

            String[] walkerC2XId = {"CHC2X"};
            put(WalkerC2X.class, walkerC2XId);

            String[] walkerC2XbtId = {"CHB20", "CHB22", "CHB29", "CHB2A", "CHB2F", "CHB30"};
            put(WalkerC2XBT.class, walkerC2XbtId);

            String[] nombadTwoId = {"03000001", "WP777"};
            put(NomadTwo.class, nombadTwoId);

            String[] nomadWP2Id = {"WPC2", "WPC22", "WPC23", "WPC20"};
            put(NomadWP2.class, nomadWP2Id);

            String[] wisePad3Id = {"WPC32"};
            put(WisePad3.class, wisePad3Id);

            String[] wisePad3sId = {"WPS32"};
            put(WisePad3S.class, wisePad3sId);

            String[] wiseCubeId = {"CHB60"};
            put(WiseCube.class, wiseCubeId);

            String[] nomadWP2PlusId = {"WPP21"};
            put(NomadWP2Plus.class, nomadWP2PlusId);

            String[] wisePOSId = {"WSC10"};
            put(WisePOS.class, wisePOSId);

            String[] wisePOSEId = {"WSC51"};
            put(WisePOSE.class, wisePOSEId);

            String[] wisePOSEPlusId = {"WSS50"};
            put(WisePOSEPlus.class, wisePOSEPlusId);
        }
    };

    /**
     * Display names by exact reader class, read by getModelDisplayName; a class without an entry,
     * such as WisePOS, reports Unknown. Names can differ from modelNames for the same device:
     * Sherpa shows NomadPOS here, and Rambler shows Rambler 3.0 for both of its codes.
     */
    public static transient Hashtable<Class, String> modelNamesFromClass = new Hashtable<Class, String>() {
        {
            put(WalkerOne.class, "Walker 1.0");

            put(Rambler.class, "Rambler 3.0");

            put(Sherpa.class, "NomadPOS");

            put(WalkerTwo.class, "Walker 2.0");

            put(WalkerTwoBT.class, "Walker 2.0 BT");

            put(WalkerC2X.class, "Walker C2X");

            put(WalkerC2XBT.class, "Walker C2X BT");

            put(NomadTwo.class, "WisePad 2");

            put(NomadWP2.class, "Nomad WP2");

            put(NomadWP2Plus.class, "Nomad WP2 Plus");

            put(WisePad3.class, "WisePad 3");

            put(WisePad3S.class, "WisePad 3S");

            put(WiseCube.class, "WiseCube");

            put(WisePOSE.class, "WisePOS E");

            put(WisePOSEPlus.class, "WisePOS E +");



        }
    };

    /**
     * Maps both product codes and display names to the class createInstance builds, so CHB2A and
     * Walker C2X BT both resolve to WalkerC2XBT. Each class listed needs a public constructor
     * taking a single HashMap, since createInstance finds that constructor by reflection.
     */
    public static transient Hashtable<String, Class> models = new Hashtable<String, Class>() {
        {
            // Add a collection of device types and names that need to be supported
            // on the target platform.
            put("CHC10", WalkerOne.class);
            put("Walker 1.0", WalkerOne.class);

            put("SEM3A", Rambler.class);
            put("SEM3B", Rambler.class);
            put("Rambler", Rambler.class);
            put("Rambler 2.0", Rambler.class);
            put("Rambler 3.0", Rambler.class);


            put("WSC1", Sherpa.class);
            put("WSC11", Sherpa.class);
            put("WSC20", Sherpa.class);
            put("WSC2", Sherpa.class);
            put("WSC3", Sherpa.class);
            put("WSC4", Sherpa.class);
            put("WSC40", Sherpa.class);
            put("WSC45", Sherpa.class);
            put("Sherpa", Sherpa.class);

            // Walker 2.0 devices
            put("CHC13", WalkerTwo.class);
            put("Walker 2.0", WalkerTwo.class);

            // Walker 2.0 bluetooth devices
            put("CHB10", WalkerTwoBT.class);
            put("Walker 2.0 BT", WalkerTwoBT.class);

            // Walker 2.0 x devices
            put("CHC2X", WalkerC2X.class);
            put("Walker C2X", WalkerC2X.class);

            // Walker 2.0 x bluetooth devices
            put("CHB20", WalkerC2XBT.class);
            put("CHB22", WalkerC2XBT.class);
            put("CHB29", WalkerC2XBT.class);
            put("CHB2A", WalkerC2XBT.class);
            put("CHB2F", WalkerC2XBT.class);
            put("CHB30", WalkerC2XBT.class);
            put("Walker C2X BT", WalkerC2XBT.class);

            // Nomad 2.0 devices
            put("WPC22", NomadTwo.class);
            put("WPC23", NomadTwo.class);
            put("WP777", NomadTwo.class);
            put("03000001", NomadTwo.class);
            put("WisePad 2", NomadTwo.class);
            put("Nomad 2", NomadTwo.class);
            put("Nomad 2.0", NomadTwo.class);

            // Nomad WP2 Models
            put("WPC20", NomadWP2.class);
            put("WPC2", NomadWP2.class);
            put("Nomad WP2", NomadWP2.class);

            // Nomad WP2 Plus
            put("WPP21", NomadWP2Plus.class);
            put("Nomad WP2 Plus", NomadWP2Plus.class);

            //Wisepad 3
            put("WPC32", WisePad3.class);
            put("WisePad 3", WisePad3.class);

            put("WPS32", WisePad3S.class);
            put("WisePad 3S", WisePad3S.class);

            put("WiseCube", WiseCube.class);
            put("CHB60", WiseCube.class);

            put("WSC10", WisePOS.class);

            put("WisePOS", WisePOS.class);
            put("NomadPOS", WisePOS.class);

            put("WisePOS E", WisePOSE.class);
            put("WSC51", WisePOSE.class);

            put("WisePOS E +", WisePOSEPlus.class);
            put("WSS50", WisePOSEPlus.class);
        }
    };

    /**
     * Raw strings copied by initialize from device-info entries with matching keys; each stays
     * null when its key is absent, and flag-like values are kept as text, not parsed.
     */
    public String serialNumber;
    public String uid;
    public String bootloaderVersion;
    public String hardwareVersion;
    /**
     * Written together with name by setDetectedReaderType; stays null if no product id or API
     * Version entry was seen, and becomes null for an empty id.
     */
    public String detectedReaderType;
    /**
     * Filled from any of five version keys; when several are present the one iterated last wins.
     */
    public String firmwareConfigurationVersion;
    public String name;

    public String vendorID;
    public String isCharging;
    public String isSupportedTrack3;
    public String isSupportedTrack2;
    public String isSupportedTrack1;
    public String bID;
    public String isUsbConnected;
    public String isSupportedNfc;

    /**
     * A factory method for generating an instance of a BBPOSDevice model.
     *
     * @param deviceInfo Device info
     * @return **BBPOSDevice** instance representing a BBPOS model.
     */
    public static BBPOSDevice createInstance(Hashtable<String, String> deviceInfo) {
        // Only keys spelled productId or product id, in any case, are tried; Hashtable iteration
        // order is unspecified, so with both spellings present either may go first.
        for (String key : deviceInfo.keySet()) {
            if (!key.equalsIgnoreCase("productId") && !key.equalsIgnoreCase("product id")) {
                continue;
            }
            String productId = deviceInfo.get(key);

            // The product ID may be reported hex encoded.
            if (models.get(productId) == null) {
                // An id that is not a models key as given is decoded with
                // ByteArrayTools.hexToString and looked up again inside the try below.
                productId = ByteArrayTools.hexToString(productId);
            }

            try {
                // Finds the public constructor taking exactly HashMap and passes it a HashMap copy
                // of the Hashtable. If the decoded id is still unknown, models.get returns null
                // and the NullPointerException is caught like any reflection failure.
                return (BBPOSDevice) models.get(productId).getConstructor(new HashMap<String, String>().getClass())
                        .newInstance(new HashMap<String, String>(deviceInfo));
            }
            catch (Exception e) {
                // Failures are only logged, so the loop can still try another product-id key.
                Logger.logError("Cannot instantiate BBPOSDevice for model " + productId);
                Logger.logException(e);
            }
        }
        // Reached when there is no product-id key or every matching key failed to build a device.
        throw new UnsupportedDeviceException();
    }

    /**
     * Each device model can override this method to define a "marketing" name
     * for the given device.
     *
     * @return Display name for this model of reader.
     */
    @Override
    public String getModelDisplayName() {
        // Matches the exact runtime class, so a subclass of a listed model with no entry of its
        // own gets Unknown.
        if (modelNamesFromClass.containsKey(this.getClass())) {
            return modelNamesFromClass.get(this.getClass());
        }
        return "Unknown";
    }

    /**
     * Traces: CHB22A1 becomes CHB22, a modelNames key, giving Walker C2X BT; WSC4 has four
     * characters, so only WS is kept and the result is Sherpa; a one-character id gives
     * Unidentified; null or empty gives null.
     */
    public static String getModelFromProductId(String productID) {
        if (TextUtils.isEmpty(productID)) {
            return null;
        }

        // The model is looked up by the five character product code; otherwise
        // a family name is derived from the code prefix.
        String possibleModel = "";
        // Five or more characters keep the first five, two to four keep the first two; uppercasing
        // lets lowercase ids match too.
        if (productID.length() > 4) {
            possibleModel = productID.substring(0, 5).toUpperCase();
        } else if (productID.length() > 1) {
            possibleModel = productID.substring(0, 2).toUpperCase();
        }

        // a known five character model code
        if (possibleModel.length() == 5
                && (modelNames.containsKey(possibleModel))) {
            return modelNames.get(possibleModel);
        }

        // possibleModel is only ever empty, two or five characters long, so this returns
        // Unidentified only for a one-character id.
        if (possibleModel.length() != 2
                && possibleModel.length() != 5) {
            return "Unidentified";
        }

        // A five-character code reaching here never equals a two-letter prefix, so an unknown code
        // such as WSC40 ends as Unidentified even though it starts with WS.
        String family = "Unidentified";
        if (possibleModel.equals("CH")) {
            family = "Walker";
        } else if (possibleModel.equals("SE")) {
            family = "Rambler";
        } else if (possibleModel.equals("WS")) {
            family = "Sherpa";
        } else if (possibleModel.equals("SP")) {
            family = "SimplyPrint";
        } else if (possibleModel.equals("WP")) {
            family = "WisePad/Nomad";
        }
        return family;
    }

    /**
     * Indicates if this type of device supports Secure Card Reader Pin (SCRP).
     * Basically, this enables PIN entry on the device.
     *
     * @return flag indicating if SCRP is supported.
     */
    public boolean isSCRPSupported() {
        // Default answer; a model subclass can override it to return true.
        return false;
    }

    /**
     * Indicates if this type of device supports Account Selection.
     *
     * @return flag indicating if account selection is supported.
     */
    public boolean isAccountSelectionAllowed() {
        return false;
    }

    /**
     * A model without an override throws NotImplementedException to whoever asks for the update
     * workflow.
     */
    public Workflow getFirmwareUpdateWorkflow() {
        throw new NotImplementedException();
    }


    /**
     * Create a transaction workflow for the given transaction.
     *
     * @param transaction the transaction the workflow will process.
     * @return the transaction workflow for this device.
     */
    @Override
    public abstract BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction);

    /**
     * Copies recognised entries into fields by case-insensitive key, with several spellings per
     * field; the first matching branch handles a key, continue skips the rest, and unrecognised
     * keys are ignored. A null map leaves every field at its default. Fields such as batteryLevel,
     * productID and the KSN values are inherited.
     */
    private void initialize(HashMap<String, String> tmpDeviceInfo) {

        if (tmpDeviceInfo == null) {
            return;
        }


        StringBuilder str = new StringBuilder();
        str.append("{");
        for (String key : tmpDeviceInfo.keySet()) {

            str.append("\r\n    \"" + key + "\" : \"" + tmpDeviceInfo.get(key) + "\",");

            if (key.equalsIgnoreCase("bootloaderVersion")) {
                this.bootloaderVersion = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("hardwareVersion")) {
                this.hardwareVersion = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("serialNumber")) {
                this.serialNumber = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("uid")) {
                this.uid = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("isCharging")) {
                this.isCharging = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("isSupportedTrack3")) {
                this.isSupportedTrack3 = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("isSupportedTrack2")) {
                this.isSupportedTrack2 = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("isSupportedTrack1")) {
                this.isSupportedTrack1 = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("batteryLevel")) {
                this.batteryLevel = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("bID")) {
                this.bID = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("isUsbConnected")) {
                this.isUsbConnected = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("vendorID")) {
                this.vendorID = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("isSupportedNfc")) {
                this.isSupportedNfc = tmpDeviceInfo.get(key);
                continue;
            }

            // Either spelling fills batteryPercentage, a field separate from batteryLevel above.
            if (key.equalsIgnoreCase("Battery") || key.equalsIgnoreCase("BatteryPercentage")) {
                this.batteryPercentage = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("EMV Ksn") || key.equalsIgnoreCase("emvKSN")) {
                this.emvKsn = tmpDeviceInfo.get(key);
                continue;
            }

            // A bare Ksn key is taken as the track KSN.
            if (key.equalsIgnoreCase("Track Ksn") || key.equalsIgnoreCase("trackKSN") || key.equalsIgnoreCase("Ksn")) {
                this.trackKsn = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("Pin Ksn") || key.equalsIgnoreCase("pinKSN")) {
                this.pinKsn = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("Mac Ksn") || key.equalsIgnoreCase("macKSN")) {
                this.macKsn = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("Firmware") || key.equalsIgnoreCase("firmwareVersion")) {
                this.firmwareVersion = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("device setting version")
                    || key.equalsIgnoreCase("deviceSettingVersion")
                    || key.equalsIgnoreCase("terminal setting version")
                    || key.equalsIgnoreCase("terminalSettingVersion")
                    || key.equalsIgnoreCase("version")) {
                this.firmwareConfigurationVersion = tmpDeviceInfo.get(key);
                continue;
            }

            if (key.equalsIgnoreCase("productid") || key.equalsIgnoreCase("product id")) {
                productID = tmpDeviceInfo.get(key);

                // Only ids of ten or more characters are hex-decoded here, unlike createInstance,
                // which decodes whenever the id is not a models key; a five-character id such as
                // CHC13 is used as is.
                if (productID.length() >= 10) {
                    productID = ByteArrayTools.hexToString(productID);
                }
                // The result, possibly null, becomes both detectedReaderType and name.
                this.setDetectedReaderType(this.getModelFromProductId(productID));
                continue;
            }

            // an API version entry identifies the reader as SEM3B
            if (key.equalsIgnoreCase("API Version")) {
                // Traced: SEM3B is a five-character modelNames key, so the detected type and name
                // become Rambler 3.0. If a productId entry is also present, whichever of the two
                // is iterated later decides the final productID.
                this.productID = "SEM3B";
                this.setDetectedReaderType(this.getModelFromProductId(productID));
                // OTA firmware update is not supported for this reader
                this.supportsOTAFirmwareUpdate = false;
                continue;
            }
        }
        if (str.length() > 2) {
            str.delete(str.length() - 1, str.length());
        }
        str.append("\r\n}");
    }

    /**
     * Public, so callers can replace the value initialize derived; null is stored as given.
     */
    public void setDetectedReaderType(String readerType) {
        this.detectedReaderType = readerType;
        this.name = readerType;
    }
}
