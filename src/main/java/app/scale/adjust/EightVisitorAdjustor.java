/*
 * Recomputes an eight-electrode visitor measurement from a packed string that is fetched from a
 * weakly held event receiver. calcEightVisitorData asks the receiver's data listener for the last
 * data string for the device and user. applyHmacData unpacks that string into JSON holding a
 * weight plus 20 and 100 resistances for five body segments, then recalculates the bean from those
 * values. Every failure is caught and logged, and the same bean object is always returned.
 */
package app.scale.adjust;

import android.text.TextUtils;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.EightVisitorAdjust;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.listener.QNUserScaleDataListener;
import com.qn.device.listener.QNWspScaleDataListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleEventReceiver;
import com.qn.device.out.QNUser;
import com.yl.pack.YLPacker;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 默认8电极体脂秤访客数据校准处理
 */

public class EightVisitorAdjustor implements EightVisitorAdjust {

    /**
     * Weak, so this adjustor does not keep the event receiver alive; it is checked for null before
     * each use.
     */
    WeakReference<QNScaleEventReceiver> deviceRef;

    public EightVisitorAdjustor(QNScaleEventReceiver device) {
        super();
        deviceRef = new WeakReference(device);
    }

    /**
     * 根据hamc加密数据，计算访客数据
     *
     * @param bleScaleData     蓝牙秤返回的实体数据
     * @param isSingleResTable 为 true 时按单频八电极类别计算
     */
    private ScaleMeasuredBean applyHmacData(String hamc, ScaleMeasuredBean bleScaleData, boolean isSingleResTable) {
        try {
            // getDouble throws when a key is missing or not numeric, so any absent value stops the
            // calculation before the bean is touched.
            JSONObject jsonObject = new JSONObject(YLPacker.unpack(hamc));
            double weight = jsonObject.getDouble("weight");
            double right_arm_r20 = jsonObject.getDouble("res20_right_arm");
            double left_arm_r20 = jsonObject.getDouble("res20_left_arm");
            double trunk_r20 = jsonObject.getDouble("res20_trunk");
            double right_leg_r20 = jsonObject.getDouble("res20_right_leg");
            double left_leg_r20 = jsonObject.getDouble("res20_left_leg");
            double right_arm_r100 = jsonObject.getDouble("res100_right_arm");
            double left_arm_r100 = jsonObject.getDouble("res100_left_arm");
            double trunk_r100 = jsonObject.getDouble("res100_trunk");
            double right_leg_r100 = jsonObject.getDouble("res100_right_leg");
            double left_leg_r100 = jsonObject.getDouble("res100_left_leg");

            // 通过加密数据携带的阻抗数据计算测量结果

            EightResistanceData eightResistanceData = new EightResistanceData();
            eightResistanceData.setWeight(weight);
            eightResistanceData.setResistanceRH20(right_arm_r20);
            eightResistanceData.setResistanceLH20(left_arm_r20);
            eightResistanceData.setResistanceT20(trunk_r20);
            eightResistanceData.setResistanceRF20(right_leg_r20);
            eightResistanceData.setResistanceLF20(left_leg_r20);

            eightResistanceData.setResistanceRH100(right_arm_r100);
            eightResistanceData.setResistanceLH100(left_arm_r100);
            eightResistanceData.setResistanceT100(trunk_r100);
            eightResistanceData.setResistanceRF100(right_leg_r100);
            eightResistanceData.setResistanceLF100(left_leg_r100);

            // The category calculation runs first and the unpacked resistances are applied after
            // it. If the second call throws, the first recalculation stays in place.
            bleScaleData.getData().calcEightData(bleScaleData.getUser(),
                    isSingleResTable ? BleScaleData.CATEGORY_SINGLE_BLE_EIGHT : BleScaleData.CATEGORY_DOUBLE_EIGHT);
            bleScaleData.getData().calcEightDataNotChangeRes(bleScaleData.getUser(), eightResistanceData);
        } catch (Exception e) {
            // The log tells an empty input apart from a malformed one.
            if (TextUtils.isEmpty(hamc)) {
                QNLogUtils.logAndWrite("DefaultEightVisitorAdjustor", "adjustVisitorData,hmac 传入为空");
            } else {
                QNLogUtils.logAndWrite("DefaultEightVisitorAdjustor", "adjustVisitorData, hmac 传入的加密字符串有错误\nhamc: " + hamc);
            }
        }

        // The caller gets the same bean whether or not the recalculation succeeded.
        return bleScaleData;
    }

    @Override
    public ScaleMeasuredBean calcEightVisitorData(String cacheEightHamc, ScaleMeasuredBean bleScaleData, boolean isSingleResTable) {
        // Stays empty when the receiver is gone or when its listener is neither of the two types
        // checked below.
        String lastDataHmac = "";
        if (deviceRef != null && deviceRef.get() != null) {
            QNLogUtils.logAndWrite("DefaultEightVisitorAdjustor", "目前存在DataEventReceiver引用");
            // 可通过 HMAC 解出上一次的支持单频阻抗和双频阻抗的体脂数据
            QNBleDevice qnBleDevice = deviceRef.get().getDevices().get(cacheEightHamc);
            QNUser qnUser = deviceRef.get().getUser();
            QNScaleDataListener dataListener = deviceRef.get().getListener();
            // The WSP listener type is checked first, so a listener implementing both interfaces
            // is asked only through wspGetLastDataHmac.
            if (dataListener instanceof QNWspScaleDataListener) {
                lastDataHmac = ((QNWspScaleDataListener) dataListener).wspGetLastDataHmac(qnBleDevice, qnUser);
            } else if (dataListener instanceof QNUserScaleDataListener) {
                lastDataHmac = ((QNUserScaleDataListener) dataListener).getLastDataHmac(qnBleDevice, qnUser);
            }
            QNLogUtils.logAndWrite("DefaultEightVisitorAdjustor", "lastHamc: " + lastDataHmac);
        }
        return applyHmacData(lastDataHmac, bleScaleData, isSingleResTable);
    }
}
