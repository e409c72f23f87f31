/*
 * Collects device fields through chained setters and turns them into a concrete scale or tracker.
 * Each setter stores one value and returns the builder. Each create method copies the stored
 * values onto a new device, and createDevice chooses the create method by product code. The values
 * stay in the builder after a create call, so one builder can produce several devices with the
 * same data. IxsanexDeviceAdapter drives it during deserialization, calling createSenseScale for
 * scales and createDevice for trackers.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.SwiftPlusTracker;
import ixsanex.app.base.model.tracker.SwiftTracker;
import ixsanex.app.base.model.tracker.TiTracker;

import java.util.List;

public class IxsanexDeviceBuilder {

    private String productCode;
    private String id;
    private String deviceName;
    private String deviceRBName;
    private String version;
    private String firmwareVersion;
    /**
     * Filled by trackerToken and copied by each tracker create method into setStepsTrackerToken.
     */
    private String stepsTrackerToken;
    private String macAddress;
    private String password;
    private String trackerName;
    /**
     * Only createSenseScale reads the user list.
     */
    private List<User> senseUsers;
    /**
     * Boxed so that null can mean the flag was absent from the input; the tracker create methods
     * from createSwiftTracker onward pass it through as it is.
     */
    private Boolean isUpdating;
    private String serialNumber;

    public IxsanexDeviceBuilder(){
        super();
    }

    public IxsanexDeviceBuilder serialNumber(String serial) {
        this.serialNumber = serial;
        return this;
    }

    public IxsanexDeviceBuilder productCode(String productCode){
        this.productCode = productCode;
        return this;
    }

    public IxsanexDeviceBuilder id(String id){
        this.id = id;
        return this;
    }

    public IxsanexDeviceBuilder name(String deviceName){
        this.deviceName = deviceName;
        return this;
    }

    public IxsanexDeviceBuilder version(String version){
        this.version = version;
        return this;
    }

    public IxsanexDeviceBuilder firmwareVersion(String firmwareVersion){
        this.firmwareVersion = firmwareVersion;
        return this;
    }

    /**
     * Stored as stepsTrackerToken, matching the JSON key that the adapter reads it from.
     */
    public IxsanexDeviceBuilder trackerToken(String trackerToken){
        this.stepsTrackerToken = trackerToken;
        return this;
    }

    public IxsanexDeviceBuilder macAddress(String macAddress){
        this.macAddress = macAddress;
        return this;
    }

    public IxsanexDeviceBuilder password(String password){
        this.password = password;
        return this;
    }

    public IxsanexDeviceBuilder usersList(List<User> userList){
        this.senseUsers = userList;
        return this;
    }

    public IxsanexDeviceBuilder isUpdating(Boolean isUpdating){
        this.isUpdating = isUpdating;
        return this;
    }

    /**
     * Copies the seven common fields from an existing device and overwrites any earlier setter
     * values for them. Setters called afterwards override these in turn. The token, MAC address,
     * password, users and updating flag are left as they were.
     */
    public IxsanexDeviceBuilder device(IxsanexDevice device) {
        this.productCode = device.getProductCode();
        this.id = device.getId();
        this.deviceName = device.getDeviceName();
        this.deviceRBName = device.getDeviceRBName();
        this.version = device.getVersion();
        this.firmwareVersion = device.getFirmwareVersion();
        this.serialNumber = device.getSerialNumber();
        return this;
    }

    /**
     * Copies the common fields and the token; createDevice uses this for "Swift-1".
     */
    public TiTracker createTiTracker(){
        TiTracker tracker = new TiTracker();
        tracker.setProductCode(this.productCode);
        tracker.setId(this.id);
        tracker.setDeviceName(this.deviceName);
        tracker.setDeviceRBName(this.deviceRBName);
        tracker.setVersion(this.version);
        tracker.setFirmwareVersion(this.firmwareVersion);
        tracker.setStepsTrackerToken(this.stepsTrackerToken);
        return tracker;
    }

    /**
     * Copies the common fields, the token, the updating flag and the serial number. The six
     * tracker create methods below copy the same set, each into its own class.
     */
    public SwiftTracker createSwiftTracker(){
        SwiftTracker tracker = new SwiftTracker();
        tracker.setProductCode(this.productCode);
        tracker.setId(this.id);
        tracker.setDeviceName(this.deviceName);
        tracker.setDeviceRBName(this.deviceRBName);
        tracker.setVersion(this.version);
        tracker.setFirmwareVersion(this.firmwareVersion);
        tracker.setStepsTrackerToken(this.stepsTrackerToken);
        tracker.setUpdating(isUpdating);
        tracker.setSerialNumber(serialNumber);
        return tracker;
    }
    public SwiftPlusTracker createSwiftPlusTracker(){
        SwiftPlusTracker tracker = new SwiftPlusTracker();
        tracker.setProductCode(this.productCode);
        tracker.setId(this.id);
        tracker.setDeviceName(this.deviceName);
        tracker.setDeviceRBName(this.deviceRBName);
        tracker.setVersion(this.version);
        tracker.setFirmwareVersion(this.firmwareVersion);
        tracker.setStepsTrackerToken(this.stepsTrackerToken);
        tracker.setUpdating(isUpdating);
        tracker.setSerialNumber(serialNumber);
        return tracker;
    }

    public SpurTracker createSpurTracker(){
        SpurTracker tracker = new SpurTracker();
        tracker.setProductCode(this.productCode);
        tracker.setId(this.id);
        tracker.setDeviceName(this.deviceName);
        tracker.setDeviceRBName(this.deviceRBName);
        tracker.setVersion(this.version);
        tracker.setFirmwareVersion(this.firmwareVersion);
        tracker.setStepsTrackerToken(this.stepsTrackerToken);
        tracker.setUpdating(isUpdating);
        tracker.setSerialNumber(serialNumber);
        return tracker;
    }

    public SpurPlusTracker createSpurPlusTracker(){
        SpurPlusTracker tracker = new SpurPlusTracker();
        tracker.setProductCode(this.productCode);
        tracker.setId(this.id);
        tracker.setDeviceName(this.deviceName);
        tracker.setDeviceRBName(this.deviceRBName);
        tracker.setVersion(this.version);
        tracker.setFirmwareVersion(this.firmwareVersion);
        tracker.setStepsTrackerToken(this.stepsTrackerToken);
        tracker.setUpdating(isUpdating);
        tracker.setSerialNumber(serialNumber);
        return tracker;
    }

    public GloTracker createGloTracker(){
        GloTracker tracker = new GloTracker();
        tracker.setProductCode(this.productCode);
        tracker.setId(this.id);
        tracker.setDeviceName(this.deviceName);
        tracker.setDeviceRBName(this.deviceRBName);
        tracker.setVersion(this.version);
        tracker.setFirmwareVersion(this.firmwareVersion);
        tracker.setStepsTrackerToken(this.stepsTrackerToken);
        tracker.setUpdating(isUpdating);
        tracker.setSerialNumber(serialNumber);
        return tracker;
    }

    public SparkTracker createSparkTracker(){
        SparkTracker tracker = new SparkTracker();
        tracker.setProductCode(this.productCode);
        tracker.setId(this.id);
        tracker.setDeviceName(this.deviceName);
        tracker.setDeviceRBName(this.deviceRBName);
        tracker.setVersion(this.version);
        tracker.setFirmwareVersion(this.firmwareVersion);
        tracker.setStepsTrackerToken(this.stepsTrackerToken);
        tracker.setUpdating(isUpdating);
        tracker.setSerialNumber(serialNumber);
        return tracker;
    }

    public SparkPlusTracker createSparkPlusTracker(){
        SparkPlusTracker tracker = new SparkPlusTracker();
        tracker.setProductCode(this.productCode);
        tracker.setId(this.id);
        tracker.setDeviceName(this.deviceName);
        tracker.setDeviceRBName(this.deviceRBName);
        tracker.setVersion(this.version);
        tracker.setFirmwareVersion(this.firmwareVersion);
        tracker.setStepsTrackerToken(this.stepsTrackerToken);
        tracker.setUpdating(isUpdating);
        tracker.setSerialNumber(serialNumber);
        return tracker;
    }

    /**
     * Copies the MAC address, password and user list together with the common fields. The adapter
     * calls this directly for any code containing "AW".
     */
    public SenseScale createSenseScale(){
        SenseScale senseScale = new SenseScale();

        senseScale.setMacAddress(this.macAddress);
        senseScale.setProductCode(this.productCode);
        senseScale.setId(this.id);
        senseScale.setDeviceName(this.deviceName);
        senseScale.setDeviceRBName(this.deviceRBName);
        senseScale.setVersion(this.version);
        senseScale.setPassword(this.password);
        senseScale.setUsers(this.senseUsers);

        return senseScale;
    }

    /**
     * The switch needs an exact, case-sensitive match. A null product code makes the String switch
     * throw NullPointerException, and an unlisted code falls through with d still null.
     */
    public IxsanexDevice createDevice(){
        IxsanexDevice d = null;

        switch(this.productCode){

            // The adapter never reaches this case, because it sends "AW" codes straight to
            // createSenseScale; other callers of createDevice still do.
            case "AW-S100":
                d =  this.createSenseScale();
                break;
            case "Swift-1":
                d = this.createTiTracker();
                break;
            case "AX-A101-2":
                d = this.createSwiftTracker();
                break;
            // Both "AX-A101" and "AX-A101-1" yield a SwiftPlusTracker.
            case "AX-A101":
                d = this.createSwiftPlusTracker();
                break;
            case "AX-A101-1":
                d = this.createSwiftPlusTracker();
                break;
            case "AX-H100":
                d = this.createSpurTracker();
                break;
            case "AX-H100-02":
                d = this.createSpurPlusTracker();
                break;
            case "AX-B100-00":
                d = this.createGloTracker();
                break;
            case "AX-H200-01":
                d = this.createSparkTracker();
                break;
            case "AX-H200-02":
                d = this.createSparkPlusTracker();
                break;
        }

        // Null when no case matched, so callers must check before using the result.
        return d;

    }

}
