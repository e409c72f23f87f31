/*
 * Declares the commands the app sends to a scale: reads of device info, support lists, weight,
 * unit and SN; writes of unit, user records, profile fields, voice, time and fat-measurement
 * settings; and Wi-Fi and OTA triggers. Every method returns void, so no reply comes back through
 * these calls.
 */
package com.dravanex.scale.wsp.send;

import com.dravanex.scale.model.IndicateConfig;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.model.WspSupportFuction;
import com.dravanex.scale.wsp.model.recieve.OverwriteResistanceData;
import com.dravanex.scale.wsp.model.send.UserInfo;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.dravanex.scale.wsp.model.send.VoiceBroadcastConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Users can be removed in three ways: deleteUser with a VisitUser list or with two ints,
 * deleteUserWithDefined, and deleteUserByIndexes with a list of indexes.
 */
public interface WspSend {

    void queryWifiConnectStatus();

    void readWspDeviceInfo();

    void readWeightSupport();

    void readBodySupport();

    void readBody();

    void readWeightUnit();

    void writeWifiScanOver();

    /**
     * 查询SN
     */
    void readSN();

    /**
     * app请求体重
     */
    void readWeight();

    /**
     * 请求修改设备单位：体重
     */
    void writeWeightUnit(int unit);

    /**
     * The index here is an int slot number with no range stated in the signature.
     * ScaleUserGoal.isValid accepts slots 1 to 8.
     */
    void registerUser(int index);

    void setScaleControlIndicate(int loadStatus, IndicateConfig indicate);

    void updateScaleMeasureRecord(int unit, double weight);

    void setScaleUserName(int model, int index, String userName);

    /**
     * 删除指定用户
     * objectList  记录需要删除的 users
     */
    void deleteUser(ArrayList<VisitUser> objectList);

    /**
     * 删除指定用户
     * objectList  记录需要删除的 users
     */
    void deleteUserWithDefined(ArrayList<VisitUser> objectList);

    /**
     * 删除user
     */
    void deleteUser(int isForce, int scaleListUsers);

    /**
     * 通知秤,App从前台到后台，需要断开蓝牙的时间
     */
    void notifyScaleDelayDisconnectTime();

    /**
     * 通知秤切换身份
     */
    void visitUser(int index, int userId);

    /**
     * Each profile setter takes a leading model argument before its value. setScaleUserName and
     * setUserAlgorithm also take a user index between the two.
     */
    void setUserHeight(int model, int height);

    void setUserGender(int model, int gender);

    void setUserAge(int model, int age);

    void setUserBirthDay(int model, Date birthday);

    void setUserAlgorithm(int model, int index, int algorithm);

    void playVoiceBroadcast(int type);

    /**
     * 语音播报设置
     */
    void setUserVoiceBroadcast(VoiceBroadcastConfig voiceBroadcastConfig);

    void setScaleLocationInfo(String mac, String userId);

    /**
     * 回复秤的WiFi指令
     */
    void writeWifiReply(byte replayFlag);

    /**
     * 设置体脂测量开关
     */
    void setFatMeasurementSwitch(boolean isClose, boolean isSupportReset);

    /**
     * 重置用户配重
     */
    void reset();

    /**
     * 是否关闭心率测量
     */
    void isCloseHeartRate(boolean isClose);

    /**
     * 设置体重消隐
     */
    void isHideWeight(boolean isHideWeight);

    void syncUserInfo(UserInfo userInfo);

    /**
     * 同步秤的时间
     */
    void syncTime(Date date);

    /**
     * This is the only call that takes both the user data and the WspSupportFuction capability
     * flags, so the capability set is there when the settings are applied.
     */
    void totalCustomSet(UserInfo userInfo, WspSupportFuction wspSupportFuction);

    /**
     * overwriteResistance takes a resistance type as well as the data, while
     * offerOverwriteResistanceData takes the same data type without one.
     */
    void overwriteResistance(int resistance_type, OverwriteResistanceData overwriteResistanceData);

    void offerOverwriteResistanceData(OverwriteResistanceData overwriteResistanceData);

    /**
     * 向秤控模块发送用户信息
     */
    void scaleControl(UserInfo scaleControlText);

    /**
     * Sends a raw byte array, unlike the typed Wi-Fi calls such as startWifiScan and
     * writeWifiReply.
     */
    void sendWIFIData(byte[] data);

    void startWifiScan(int accpectType);

    /**
     * startOTA and startBleOTA take the same parameters: an int category and a long version.
     */
    void startOTA(int otaCategory, long otaVersion);

    void startBleOTA(int otaCategory, long otaVersion);

    /**
     * 发送访客的调整数据
     */
    void sendWspAdjustVisitorData(ScaleMeasuredBean scaleMeasuredBean);

    void deleteUserByIndexes(List<Integer> indexList);

}
