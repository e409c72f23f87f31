/*
 * Bridges the QNBleApi Bluetooth scale SDK to React Native JavaScript. JS calls initializeSDK,
 * then initialize to install the discovery, data and connection listeners and start scanning, then
 * connectDevice with a MAC and a user profile, and later stopScanBle or disconnectedDevice. Each
 * SDK callback that reaches JS becomes a WritableMap emitted under the single event name "Sense2",
 * with a "status" key or another distinct key telling the kinds apart. Discovered devices are
 * cached by MAC so connectDevice can turn the string JS sends back into a QNBleDevice. mQNBleApi
 * is created only by initializeSDK or initialize, and the other SDK helpers dereference it, so one
 * of those must run first.
 */
package com.dorvoFen;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNWspScaleDataListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleItemData;
import com.qn.device.out.QNScaleStoreData;
import com.qn.device.out.QNUser;
import com.qn.device.out.QNWspConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactNativeIxsanexSense2Module extends ReactContextBaseJavaModule {

  /**
   * Kept so QNBleApi.getInstance can be given the application context.
   */
  private final ReactApplicationContext reactContext;
  /**
   * Shared SDK handle; it stays null until initializeSDK or initialize runs.
   */
  private QNBleApi mQNBleApi;
  /**
   * Rebuilt on each connect from the profile JS sends, then set as the current user of the WSP
   * config.
   */
  private QNUser mUser;
  /**
   * Set by connectToDevice and read by doDisconnect, so disconnecting targets the most recently
   * connected device.
   */
  private QNBleDevice selectedDevice;
  /**
   * Replaced with a fresh array for each scale result before it is put into the event.
   */
  private WritableArray mDatas = new WritableNativeArray();
  /**
   * Passed as the delete-users list of every WSP config built in connectToDevice.
   */
  private List<Integer> deleteUserLists = new ArrayList<>();
  /**
   * Keyed by MAC; only the first QNBleDevice seen for a MAC is stored, and later sightings do not
   * replace it.
   */
  private Hashtable<String, QNBleDevice> scanDevices = new Hashtable<>();

  public ReactNativeIxsanexSense2Module(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  /**
   * Every event goes out through RCTNativeAppEventEmitter, so JS must subscribe to that emitter
   * under the given name; params may be null.
   */
  private void sendEvent(String eventName, @Nullable WritableMap params) {
    getReactApplicationContext()
      .getJSModule(RCTNativeAppEventEmitter.class)
      .emit(eventName, params);
  }

  void setDiscoveryListener() {
    mQNBleApi.setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {
      @Override
      public void onDeviceDiscover(QNBleDevice bleDevice) {  // Device scanning
        Log.d("ScanActivity", "onDeviceDiscover: " + bleDevice.getMac());
        // Put only when absent, so the cached object is the one from the first sighting of this
        // MAC.
        if (scanDevices.get(bleDevice.getMac()) == null) {
          scanDevices.put(bleDevice.getMac(), bleDevice);
        }
        // Sent for every discovery callback, repeats included, so JS can receive the same MAC many
        // times during one scan.
        WritableMap params = new WritableNativeMap(); 
        params.putString("status", "scanning");
        params.putString("scanDevices", bleDevice.getMac());
        sendEvent("Sense2", params);
      }

      @Override
      public void onStartScan() {
        Log.d("ScanActivity", "onStartScan");
      }

      @Override
      public void onStopScan() {
        Log.d("ScanActivity", "onStopScan");
        WritableMap params = new WritableNativeMap(); 
        // This event carries the key "onStopScan" instead of "status", so JS must check for that
        // key separately.
        params.putString("onStopScan", "stopped");
        sendEvent("Sense2", params);
      }

      @Override
      public void onScanFail(int errorCode) {
        Log.d("ScanActivity", "onScanFail:" + errorCode);
      }

      @Override
      public void onBroadcastDeviceDiscover(QNBleBroadcastDevice bleBroadcastDevice) {
        Log.d("ScanActivity", "onBroadcastDeviceDiscover:");
      }

      @Override
      public void onKitchenDeviceDiscover(QNBleKitchenDevice bleKitchenDevice) {
        Log.d("ScanActivity", "onKitchenDeviceDiscover:");
      }
    });
  }

  /**
   * Detaches discovery callbacks; called from stopScanBle and after a disconnect.
   */
  void setDiscoveryListenerNull() {
    mQNBleApi.setBleDeviceDiscoveryListener(null);
  }

  private void startScan() {
    mQNBleApi.startBleDeviceDiscovery(new QNResultCallback() {
      @Override
      public void onResult(int code, String msg) {
        // The SDK result code is emitted under "errorScanDevices" whatever its value, leaving JS
        // to interpret it.
        Log.d("ScanActivity", "start was startedcode:" + code + ";msg:" + msg);
        WritableMap params = new WritableNativeMap(); 
        params.putInt("errorScanDevices", code);
        sendEvent("Sense2", params);
      }
    });
  }

  private void stopScan() {
    mQNBleApi.stopBleDeviceDiscovery(new QNResultCallback() {
      @Override
      public void onResult(int code, String msg) {
        Log.d("ScanActivity", "stop scan was startedcode:" + code + ";msg:" + msg);
      }
    });
  }

  void setDataListener() {
    mQNBleApi.setDataListener(new QNWspScaleDataListener() {

      @Override
      public void onGetUnsteadyWeight(QNBleDevice qnBleDevice, double weight) {
        Log.d("WspScaleActivity", "unsteady weight：" + weight);
        WritableMap params = new WritableNativeMap();
        params.putString("status", "unsteadyWeight");
        params.putDouble("weight", weight);
        sendEvent("Sense2", params);
      }

      @Override
      public void onGetScaleData(QNBleDevice qnBleDevice, QNScaleData qnScaleData) {
        Log.d("WspScaleActivity", "scale data：" + qnScaleData.getAllItem());
        // A new array per result means each event carries only the items of this one measurement.
        mDatas = null;
        mDatas = new WritableNativeArray();
        // Each item goes item, then JSONObject, then WritableMap; an item whose conversion throws
        // is logged and skipped while the others are still sent.
        for (QNScaleItemData data : qnScaleData.getAllItem()) {
          try {
            Log.d("WspScaleActivity", "scale data json：" + QNScaleItemDataAsJsonObject(data));
            JSONObject jsonObject = QNScaleItemDataAsJsonObject(data);
            mDatas.pushMap(convertJsonToMap(jsonObject));
          } catch (JSONException e) {
            e.printStackTrace();
            Log.d("WspScaleActivity", "error parse data json");
          }
        }
        Log.d("WspScaleActivity", "scale temp data：" + mDatas);
        WritableMap params = new WritableNativeMap();
        params.putString("status", "scaleData");
        params.putArray("scaleData", mDatas);
        // The hmac string from the scale data is sent alongside the items.
        params.putString("hmac", qnScaleData.getHmac());
        sendEvent("Sense2", params);
      }

      @Override
      public void onGetStoredScale(QNBleDevice qnBleDevice, List<QNScaleStoreData> list) {
        Log.d("WspScaleActivity", "stored data：");
      }

      @Override
      public void onGetElectric(QNBleDevice qnBleDevice, int i) {
        Log.d("WspScaleActivity", "get electric：+ i");
      }

      @Override
      public void onScaleStateChange(QNBleDevice qnBleDevice, int scaleState) {
        Log.d("WspScaleActivity", "scale state change" + scaleState);
        WritableMap params = new WritableNativeMap();
        // States -1 and 0 are both reported as "disconnected" and 9 as "measureCompleted"; any
        // other state emits nothing.
        if (scaleState == -1 || scaleState == 0) {
          params.putString("status", "disconnected");
          sendEvent("Sense2", params);
        }
        else if (scaleState == 9) {
          params.putString("status", "measureCompleted");
          sendEvent("Sense2", params);
        }
      }

      @Override
      public void onScaleEventChange(QNBleDevice qnBleDevice, int i) {
        Log.d("WspScaleActivity", "scale event change：+ i");
      }

      @Override
      public void wspRegisterUserComplete(QNBleDevice qnBleDevice, QNUser qnUser) {
        Log.d("WspScaleActivity", "register user complete: " + qnUser.getIndex() + qnUser.getBirthDay());
      }

      @Override
      public void wspLocationSyncStatus(QNBleDevice qnBleDevice, boolean b) {
        Log.d("WspScaleActivity", "location sync status");
      }

      @Override
      public void wspReadSnComplete(QNBleDevice qnBleDevice, String s) {
        Log.d("WspScaleActivity", "read sn complete");
      }

      @Override
      public String wspGetLastDataHmac(QNBleDevice qnBleDevice, QNUser qnUser) {
        Log.d("WspScaleActivity", "wspGetLastDataHmac");
        return "";
      }

      @Override
      public void wspRestoreFactorySettings(QNBleDevice qnBleDevice, boolean b) {
        Log.d("WspScaleActivity", "wspRestoreFactorySettings");
      }
      @Override
      public void readSnComplete(QNBleDevice qnBleDevice, String s) {
        Log.d("WspScaleActivity", "readSnComplete");
      }
    });
  }

  void setDataListenerNull() {
    mQNBleApi.setDataListener(null);
  }

  /**
   * Flattens one measurement item into the four fields type, value, valueType and name, which
   * convertJsonToMap then turns into a JS object.
   */
  JSONObject QNScaleItemDataAsJsonObject(QNScaleItemData qnScaleItemData) throws JSONException {
    final JSONObject jsonObject = new JSONObject();
    jsonObject.put("type", qnScaleItemData.getType());
    jsonObject.put("value", qnScaleItemData.getValue());
    jsonObject.put("valueType", qnScaleItemData.getValueType());
    jsonObject.put("name", qnScaleItemData.getName());
    return jsonObject;
  }

  /**
   * Snapshot of the device's properties that is attached to the "connected" event.
   */
  JSONObject QNBleDeviceAsJsonObject(QNBleDevice qnBleDevice) throws JSONException {
    final JSONObject jsonObject = new JSONObject();
    jsonObject.put("mac", qnBleDevice.getMac());
    jsonObject.put("name", qnBleDevice.getName());
    jsonObject.put("modeId", qnBleDevice.getModeId());
    jsonObject.put("bluetoothName", qnBleDevice.getBluetoothName());
    jsonObject.put("RSSI", qnBleDevice.getRssi());
    jsonObject.put("screenOn", qnBleDevice.isScreenOn());
    jsonObject.put("supportWifi", qnBleDevice.isSupportWifi());
    jsonObject.put("deviceType", qnBleDevice.getDeviceType());
    jsonObject.put("maxUserNum", qnBleDevice.getMaxUserNum());
    jsonObject.put("registeredUserNum", qnBleDevice.getRegisteredUserNum());
    jsonObject.put("isSupportEightElectrodes", qnBleDevice.isSupportEightElectrodes());
    return jsonObject;
  }

  /**
   * Recurses into nested JSONObjects and keeps Boolean, Integer, Double and String types; anything
   * else, such as a Long or a JSONArray, becomes its toString text. For {"type":3,"value":62.5} it
   * calls putInt("type",3) and putDouble("value",62.5).
   */
  private static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
    WritableMap map = new WritableNativeMap();

    Iterator<String> iterator = jsonObject.keys();
    while (iterator.hasNext()) {
      String key = iterator.next();
      Object value = jsonObject.get(key);
      if (value instanceof JSONObject) {
        map.putMap(key, convertJsonToMap((JSONObject) value));
      } else if (value instanceof  Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof  Integer) {
        map.putInt(key, (Integer) value);
      } else if (value instanceof  Double) {
        map.putDouble(key, (Double) value);
      } else if (value instanceof String)  {
        map.putString(key, (String) value);
      } else {
        map.putString(key, value.toString());
      }
    }
    return map;
  }

  void connectStatusListener() {
    mQNBleApi.setBleConnectionChangeListener(new QNBleConnectionChangeListener() {
      @Override
      public void onConnecting(QNBleDevice qnBleDevice) {
        Log.d("WspScaleActivity", "onConnecting");
      }

      @Override
      public void onConnected(QNBleDevice qnBleDevice) {
        Log.d("WspScaleActivity", "onConnected");
        try {
          // If building the device JSON throws, the trace is printed and no "connected" event is
          // sent.
          JSONObject deviceObject = QNBleDeviceAsJsonObject(qnBleDevice);
          WritableMap params = new WritableNativeMap();
          params.putString("status", "connected");
          params.putMap("device", convertJsonToMap(deviceObject));
          sendEvent("Sense2", params);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onServiceSearchComplete(QNBleDevice qnBleDevice) {
        Log.d("WspScaleActivity", "onServiceSearchComplete");
      }

      @Override
      public void onDisconnecting(QNBleDevice qnBleDevice) {
        Log.d("WspScaleActivity", "onDisconnecting");
      }

      // After emitting "disconnected" it detaches all three listeners, so initialize must run
      // again before further scan, data or connection events reach JS.
      @Override
      public void onDisconnected(QNBleDevice qnBleDevice) {
        WritableMap params = new WritableNativeMap(); 
        params.putString("status", "disconnected");
        sendEvent("Sense2", params);
        setDiscoveryListenerNull();
        setDataListenerNull();
        connectStatusListenerNull();
      }

      @Override
      public void onConnectError(QNBleDevice qnBleDevice, int i) {
        Log.d("WspScaleActivity", "onConnectError");
        WritableMap params = new WritableNativeMap(); 
        params.putString("status", "connectError");
        sendEvent("Sense2", params);
      }

      @Override
      public void onStartInteracting(QNBleDevice qnBleDevice) {
        Log.d("WspScaleActivity", "onStartInteracting");
      }
    });
  }

  void connectStatusListenerNull() {
    mQNBleApi.setBleConnectionChangeListener(null);
  }

  /**
   * Parses the birthday as yyyy-MM-dd in an English locale, so "1990-04-12" works; on
   * ParseException it only logs, and no user is built and no connection is attempted.
   */
  void connectToDevice(String deviceMac, boolean isRegist, boolean isChange, boolean isVisitor, String userName, int height, boolean isMale, String birthdayDate) {

	Log.d("ConnectActivity", "birthday: " + birthdayDate);
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	try {
      Date date = simpleDateFormat.parse(birthdayDate);
      Log.d("ConnectActivity", "birthday date: " + date);
      // buildUser receives the sex as the text "male" or "female" chosen from the boolean.
      String sex = isMale? "male": "female";
      mUser = mQNBleApi.buildUser(userName, height, sex, date, new QNResultCallback() {
        @Override
        public void onResult(int i, String s) {
          Log.d("ConnectActivity", "build user:" + s);
        }
      });
      // The MAC must be one already reported by this module's discovery, since the device object
      // comes only from scanDevices; the same lookup also sets selectedDevice for doDisconnect.
      QNBleDevice qnBleDevice = selectedDevice = scanDevices.get(deviceMac); 
      // The register, change and visitor flags pass straight from the JS arguments into the
      // config.
      QNWspConfig config = new QNWspConfig();
      config.setRegist(isRegist);
      config.setChange(isChange);
      config.setVisitor(isVisitor);
      config.setDeleteUsers(deleteUserLists);
      config.setCurUser(mUser);
      mQNBleApi.connectWspDevice(qnBleDevice, config, new QNResultCallback() {
        @Override
        public void onResult(int code, String msg) {
          Log.d("WspScaleActivity", "connectWSPDevice code:" + code + ",msg:" + msg);
        }
      });
    } catch (ParseException e) {
      Log.e("date parse error", "set time parse exception: " + e.getLocalizedMessage());
    }
  }

  void initSDK() {
	  // Passes an app id and the path of an asset file to the SDK; the result is only logged, not
	  // sent to JS.
	  mQNBleApi.initSdk("YOUR_APP_ID", "file:///android_asset/YOUR_APP_ID.qn", new QNResultCallback() {
		  @Override
		  public void onResult(int code, String msg) {
			  Log.d("BaseApplication", "init QNSDK" + msg);
		  }
	  });
  }

  private void doDisconnect() {
    // Acts on selectedDevice from the last connectToDevice call; the outcome is only logged.
    mQNBleApi.disconnectDevice(selectedDevice, new QNResultCallback() {
      @Override
      public void onResult(int i, String s) {
        Log.d("WspScaleActivity", "doDisconnect:" + s + i);
      }
    });
  }

  /**
   * Echoes both arguments back through the callback, then emits status "Connected" with a capital
   * C, unlike the lowercase "connected" sent by the connection listener.
   */
  @ReactMethod
  public void sampleMethod(String stringArgument, int numberArgument, Callback callback) {
    callback.invoke("Received numberArgument: " + numberArgument + " stringArgument: " + stringArgument);

    WritableMap params = new WritableNativeMap(); 
    params.putString("status", "Connected");
    sendEvent("Sense2", params);
  }

  /**
   * Creates the SDK handle when needed and initialises the SDK, but installs no listeners and
   * starts no scan.
   */
  @ReactMethod
  public void initializeSDK() {

    if (mQNBleApi == null) {
      mQNBleApi = QNBleApi.getInstance(reactContext);
    }

    initSDK();
  }

  /**
   * As an override of the module's initialize hook, it can be run by React Native when it sets up
   * the module as well as by JS.
   */
  @Override
  @ReactMethod
  public void initialize() {
    if (mQNBleApi == null) {
      mQNBleApi = QNBleApi.getInstance(reactContext);
    }

    // Listeners are installed before startScan so early discoveries and results are not missed.
    setDiscoveryListener();
    setDataListener();
    connectStatusListener();
    startScan();
  }

  @ReactMethod
  public void connectDevice(String deviceMac, boolean isRegist, boolean isChange, boolean isVisitor, String userName, int height, boolean isMale, String birthdayDate) {
    // Scanning is stopped before connecting; the stop result is only logged.
    stopScan();
    connectToDevice(deviceMac, isRegist, isChange, isVisitor, userName, height, isMale, birthdayDate);
  }

  /**
   * Besides stopping discovery, it detaches the data and connection listeners, so later scale data
   * and connection changes emit nothing.
   */
  @ReactMethod
  public void stopScanBle() {
    stopScan();
    setDiscoveryListenerNull();
    setDataListenerNull();
    connectStatusListenerNull();
  }

  @ReactMethod
  public void disconnectedDevice() {
    doDisconnect();
  }

  @Override
  public String getName() {
    // JS looks the module up in NativeModules by this name.
    return "ReactNativeActxaSense2";
  }
}
