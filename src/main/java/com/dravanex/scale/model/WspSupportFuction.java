/*
 * Holds boolean flags for the optional scale functions a device reports, plus three router-mode
 * constants. Each flag is a plain field with a getter and setter that does no checking, and every
 * flag reads false until it is set. An instance is passed with a UserInfo to
 * WspSend.totalCustomSet.
 */
package com.dravanex.scale.model;

/**
 * Flags do not depend on each other: any mix of true and false can be stored, so callers must set
 * each capability on its own.
 */
public class WspSupportFuction {

    /**
     * 默认路由器
     */
    public static int ROUTER_MODE_DEFAULT = 0;

    /**
     * 中国路由器
     */
    public static int ROUTER_MODE_CHINA = 1;

    /**
     * 日本路由器
     */
    public static int ROUTER_MODE_JAPAN = 2;

    private boolean isSupportST;

    /*
     *支持关闭心率测量
     */
    private boolean isSupportCloseHeartRate;

    /*
     *    是否支持重置用户配重
     */
    private boolean isSupportReset;

    /*
     * 支持配重时禁用代谢
     */
    private boolean isSupportDisSwitch;

    /*
     * 支持体脂测量控制
     */
    private boolean isSupportMeasureFatControl;

    /*
     * 支持消隐体重
     */
    private boolean isSupportHideWeight;

    /*
     * 支持日本路由器
     */
    private boolean isSupportJapanRouter;

    /**
     * Getters return the stored flag as is. A flag never set stays at the Java default of false,
     * so a missing capability and an unread one look the same.
     */
    public boolean isSupportCloseHeartRate() {
        return isSupportCloseHeartRate;
    }

    public boolean isSupportDisSwitch() {
        return isSupportDisSwitch;
    }

    public boolean isSupportHideWeight() {
        return isSupportHideWeight;
    }

    public boolean isSupportJapanRouter() {
        return isSupportJapanRouter;
    }

    public boolean isSupportMeasureFatControl() {
        return isSupportMeasureFatControl;
    }

    public boolean isSupportReset() {
        return isSupportReset;
    }

    public boolean isSupportST() {
        return isSupportST;
    }

    public void setSupportCloseHeartRate(boolean supportCloseHeartRate) {
        isSupportCloseHeartRate = supportCloseHeartRate;
    }

    public void setSupportDisSwitch(boolean supportDisSwitch) {
        isSupportDisSwitch = supportDisSwitch;
    }

    public void setSupportHideWeight(boolean supportHideWeight) {
        isSupportHideWeight = supportHideWeight;
    }

    public void setSupportJapanRouter(boolean supportJapanRouter) {
        isSupportJapanRouter = supportJapanRouter;
    }

    public void setSupportMeasureFatControl(boolean supportMeasureFatControl) {
        isSupportMeasureFatControl = supportMeasureFatControl;
    }

    public void setSupportReset(boolean supportReset) {
        isSupportReset = supportReset;
    }

    public void setSupportST(boolean supportST) {
        isSupportST = supportST;
    }
}
