/*
 * Turns a raw scale reading into the public measurement object that apps read and can pass between
 * Android components. convertData copies weight, height, time and encrypted resistances from
 * BleScaleData. It builds the item list from the device model and the eight-electrode flag, then
 * packs the reading into the hmac string with YLPacker. setFatThreshold later unpacks an earlier
 * hmac, installs an EightResistanceAdjustor in the shared ResistanceAdjustManager, recomputes the
 * reading and calls convertData again, so it relies on convertData having run first on the same
 * instance. Only the user and the scalar fields travel through the Parcel; the item list, raw data
 * and device do not.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.config.ResistanceAdjustManager;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.scale.adjust.EightResistanceAdjustor;
import app.scale.core.util.AppConfig;
import app.scale.core.util.ScaleItemBuilder;

/**
 * 称测量数据
 *
 */
public class QNScaleData implements Parcelable {

    /**
     * Written to and read from the Parcel and handed to ScaleMeasuredBean in setFatThreshold;
     * within this class it is otherwise only set through the Parcel constructor or the setter.
     */
    @Deprecated
    private int scaleProtocolType;

    // 数据所属
    private QNUser user;
    // 测量时间
    private Date measureTime;
    // 加密字符串
    private String hmac;
    /**
     * Height, height mode and weight are copied as they are from BleScaleData in convertData;
     * convertDataWithPhysiqueCalculation does not touch them.
     */
    private double height;
    private int heightMode;
    private double weight;
    /**
     * Hold the two values parsed from encryptResistance, not the raw or true resistances; those
     * raw and true values appear only inside the packed hmac.
     */
    private int resistance50;
    private int resistance500;

    /**
     * Filled by setFatThreshold from the hmac it is given and zero until then; convertData writes
     * them back as last_resistance_50_adjust and last_resistance_500_adjust.
     */
    private int resistance50Adjust;
    private int resistance500Adjust;

    /**
     * Cleared and rebuilt by each conversion; getAllItem hands out this same list object.
     */
    private List<QNScaleItemData> items = new ArrayList<>();

    private final String tag = QNScaleData.class.getSimpleName();

    /**
     * Kept so that setFatThreshold can rebuild the bean and rerun convertData; neither is
     * parceled, so an instance created from a Parcel has both null.
     */
    private BleScaleData scaleData;
    private QNBleDevice device;


    public QNScaleData() {
    }

    /**
     * Reads must follow writeToParcel field for field in the same order; a field added to one side
     * and not the other shifts every later read.
     */
    protected QNScaleData(Parcel in) {
        user = in.readParcelable(QNUser.class.getClassLoader());
        long tmpMeasureTime = in.readLong();
        // -1 is the marker writeToParcel uses for a null measureTime.
        measureTime = tmpMeasureTime == -1 ? null : new Date(tmpMeasureTime);
        hmac = in.readString();
        height = in.readDouble();
        heightMode = in.readInt();
        weight = in.readDouble();
        resistance50 = in.readInt();
        resistance500 = in.readInt();
        scaleProtocolType = in.readInt();
    }

    @Deprecated
    protected int getScaleProtocolType() {
        return scaleProtocolType;
    }

    @Deprecated
    protected void setScaleProtocolType(int scaleProtocolType) {
        this.scaleProtocolType = scaleProtocolType;
    }

    /**
     * 把原始数据BleScaleData，转换成对外的需要的QNScaleData
     *
     * @param device       测量时所使用的设备
     * @param oriData      原始数据
     * @param qnUser       用户
     * @return 一个含有体成分数据的称测量数据
     */
    public QNScaleData convertData(QNBleDevice device, BleScaleData oriData, QNUser qnUser) {
        // Selfhood is set from the measurement method on the object that clone returns, and that
        // object becomes this reading's user.
        this.user = qnUser.clone();
        this.user.setSelfhood(oriData.getMethod());
        this.measureTime = oriData.getMeasureTime();
        this.scaleData = oriData;
        this.device = device;

        this.height = oriData.getHeight();
        this.heightMode = oriData.getHeightMode();
        this.weight = oriData.getWeight();
        // 加密后的电阻值为逗号分隔的两个整数
        String encryptStr = oriData.encryptResistance(oriData.getWeight(), oriData.getResistance50(), oriData.getResistance500());
        String[] cells = encryptStr.split(",");
        // With any other cell count both resistance fields keep what they held before, which is 0
        // on a fresh instance.
        if (cells.length == 2) {
            this.resistance50 = Integer.valueOf(cells[0]);
            this.resistance500 = Integer.valueOf(cells[1]);
        }

        // Clearing matters because setFatThreshold calls convertData a second time on the same
        // instance; without it every item would appear twice.
        items.clear();

        // Weight and BMI are added unconditionally; every item below depends on the device model,
        // the eight-electrode flag, or both.
        QNScaleItemData weightItem = new QNScaleItemData();
        weightItem.setName("weight");
        weightItem.setType(1);
        weightItem.setValue(oriData.getWeight());
        weightItem.setValueType(0);
        items.add(weightItem);

        QNScaleItemData bmiItem = new QNScaleItemData();
        bmiItem.setName("BMI");
        bmiItem.setType(2);
        bmiItem.setValue(oriData.getBmi());
        bmiItem.setValueType(0);
        items.add(bmiItem);

        FileData.ModelsBean currentModel;
        // A null device falls back to the default model and is logged, and it also leaves
        // model_id, category and user_scale_flag out of the hmac below.
        if(device == null){
            currentModel = AppConfig.getDefaultModel();
            QNLogUtils.log("QNScaleData","构建测量数据时，当前设备为null");
        }else{
            currentModel = AppConfig.getModel(device.getModeId());
        }

        // Each optional item is gated by isNeedShow using the same number that becomes its type,
        // so the model's list decides which of types 3 to 17 appear.
        if (currentModel.isNeedShow(3)) {
            QNScaleItemData bodyfatItem = new QNScaleItemData();
            bodyfatItem.setName("body fat rate");
            bodyfatItem.setType(3);
            bodyfatItem.setValue(oriData.getBodyfat());
            bodyfatItem.setValueType(0);
            items.add(bodyfatItem);
        }
        if (currentModel.isNeedShow(4)) {
            QNScaleItemData subfatItem = new QNScaleItemData();
            subfatItem.setName("subcutaneous fat");
            subfatItem.setType(4);
            subfatItem.setValue(oriData.getSubfat());
            subfatItem.setValueType(0);
            items.add(subfatItem);
        }
        if (currentModel.isNeedShow(5)) {
            QNScaleItemData visfatItem = new QNScaleItemData();
            visfatItem.setName("visceral fat");
            visfatItem.setType(5);
            visfatItem.setValue(oriData.getVisfat());
            // Value type 1 is set here and on BMR, body type, metabolic age and heart rate; all
            // the other items built directly in this method use 0.
            visfatItem.setValueType(1);
            items.add(visfatItem);

        }
        if (currentModel.isNeedShow(6)) {
            QNScaleItemData waterItem = new QNScaleItemData();
            waterItem.setName("body water rate");
            waterItem.setType(6);
            waterItem.setValue(oriData.getWater());
            waterItem.setValueType(0);
            items.add(waterItem);
        }
        if (currentModel.isNeedShow(7)) {
            QNScaleItemData muscleItem = new QNScaleItemData();
            muscleItem.setName("muscle rate");
            muscleItem.setType(7);
            muscleItem.setValue(oriData.getMuscle());
            muscleItem.setValueType(0);
            items.add(muscleItem);
        }
        if (currentModel.isNeedShow(8)) {
            QNScaleItemData boneItem = new QNScaleItemData();
            boneItem.setName("bone mass");
            boneItem.setType(8);
            boneItem.setValue(oriData.getBone());
            boneItem.setValueType(0);
            items.add(boneItem);
        }
        if (currentModel.isNeedShow(9)) {
            QNScaleItemData bmrItem = new QNScaleItemData();
            bmrItem.setName("BMR");
            bmrItem.setType(9);
            bmrItem.setValue(oriData.getBmr());
            bmrItem.setValueType(1);
            items.add(bmrItem);
        }
        if (currentModel.isNeedShow(10)) {
            QNScaleItemData bodyShapeItem = new QNScaleItemData();
            bodyShapeItem.setName("body type");
            bodyShapeItem.setType(10);
            bodyShapeItem.setValue(oriData.getBodyShape());
            bodyShapeItem.setValueType(1);
            items.add(bodyShapeItem);

        }
        if (currentModel.isNeedShow(11)) {
            QNScaleItemData proteinItem = new QNScaleItemData();
            proteinItem.setName("protein");
            proteinItem.setType(11);
            proteinItem.setValue(oriData.getProtein());
            proteinItem.setValueType(0);
            items.add(proteinItem);
        }

        if (currentModel.isNeedShow(12)) {
            QNScaleItemData lbmItem = new QNScaleItemData();
            lbmItem.setName("lean body weight");
            lbmItem.setType(12);
            lbmItem.setValue(oriData.getLbm());
            lbmItem.setValueType(0);
            items.add(lbmItem);
        }
        if (currentModel.isNeedShow(13)) {
            QNScaleItemData muscleMassItem = new QNScaleItemData();
            muscleMassItem.setName("muscle mass");
            muscleMassItem.setType(13);
            muscleMassItem.setValue(oriData.getMuscleMass());
            muscleMassItem.setValueType(0);
            items.add(muscleMassItem);
        }
        if (currentModel.isNeedShow(14)) {
            QNScaleItemData bodyAgeItem = new QNScaleItemData();
            bodyAgeItem.setName("metabolic age");
            bodyAgeItem.setType(14);
            bodyAgeItem.setValue(oriData.getBodyAge());
            bodyAgeItem.setValueType(1);
            items.add(bodyAgeItem);

        }
        if (currentModel.isNeedShow(15)) {
            QNScaleItemData scoreItem = new QNScaleItemData();
            scoreItem.setName("health score");
            scoreItem.setType(15);
            scoreItem.setValue(oriData.getScore());
            scoreItem.setValueType(0);
            items.add(scoreItem);
        }
        // Heart rate is added whenever the scale sent a non-negative value, even if the model
        // hides it; negative values become 0. For example, -1 with a model that shows 16 gives an
        // item of value 0.
        if (oriData.getHeartRate() >= 0 || currentModel.isNeedShow(16)) {
            QNScaleItemData HeartRateItem = new QNScaleItemData();
            HeartRateItem.setName("heart rate");
            HeartRateItem.setType(16);
            HeartRateItem.setValue(oriData.getHeartRate() >= 0 ? oriData.getHeartRate() : 0);
            HeartRateItem.setValueType(1);
            items.add(HeartRateItem);
        }
        if (currentModel.isNeedShow(17)) {
            QNScaleItemData heartIndexItem = new QNScaleItemData();
            heartIndexItem.setName("heart index");
            heartIndexItem.setType(17);
            heartIndexItem.setValue(oriData.getHeartIndex());
            heartIndexItem.setValueType(0);
            items.add(heartIndexItem);
        }

        if (currentModel.isNeedShow(19)) {
            QNScaleItemData standardWeightItem = ScaleItemBuilder.createItem(this.user, oriData, 33);
            items.add(standardWeightItem);
        }
        if (currentModel.isNeedShow(19)) {
            QNScaleItemData standardWeightItem = ScaleItemBuilder.createItem(this.user, oriData, 34);
            items.add(standardWeightItem);
        }

        // The fat-mass item comes from ScaleItemBuilder and is added for eight-electrode data or
        // when the model shows 18.
        if (oriData.isEightData() || currentModel.isNeedShow(18)) {
            QNScaleItemData fatMassItem = ScaleItemBuilder.createItem(this.user, oriData, 32);
            items.add(fatMassItem);
        }

        // Eight-electrode data adds the segment items 101 to 110 straight from BleScaleData
        // getters, then items 111 to 117 built by ScaleItemBuilder.
        if (oriData.isEightData()) {
            QNScaleItemData muscleRHItem = new QNScaleItemData();
            muscleRHItem.setName("right upper limb muscle weight");
            muscleRHItem.setType(101);
            muscleRHItem.setValue(oriData.getMuscleRH());
            muscleRHItem.setValueType(0);
            items.add(muscleRHItem);

            QNScaleItemData muscleLHItem = new QNScaleItemData();
            muscleLHItem.setName("left upper limb muscle weight");
            muscleLHItem.setType(102);
            muscleLHItem.setValue(oriData.getMuscleLH());
            muscleLHItem.setValueType(0);
            items.add(muscleLHItem);

            QNScaleItemData muscleTItem = new QNScaleItemData();
            muscleTItem.setName("trunk muscle weight");
            muscleTItem.setType(103);
            muscleTItem.setValue(oriData.getMuscleT());
            muscleTItem.setValueType(0);
            items.add(muscleTItem);

            QNScaleItemData muscleRGItem = new QNScaleItemData();
            muscleRGItem.setName("lower right muscle weight");
            muscleRGItem.setType(104);
            muscleRGItem.setValue(oriData.getMuscleRF());
            muscleRGItem.setValueType(0);
            items.add(muscleRGItem);

            QNScaleItemData muscleLGItem = new QNScaleItemData();
            muscleLGItem.setName("lower left muscle weight");
            muscleLGItem.setType(105);
            muscleLGItem.setValue(oriData.getMuscleLF());
            muscleLGItem.setValueType(0);
            items.add(muscleLGItem);

            QNScaleItemData fatRHItem = new QNScaleItemData();
            fatRHItem.setName("right upper limb fat");
            fatRHItem.setType(106);
            fatRHItem.setValue(oriData.getFatRH());
            fatRHItem.setValueType(0);
            items.add(fatRHItem);

            QNScaleItemData fatLHItem = new QNScaleItemData();
            fatLHItem.setName("left upper limb fat");
            fatLHItem.setType(107);
            fatLHItem.setValue(oriData.getFatLH());
            fatLHItem.setValueType(0);
            items.add(fatLHItem);

            QNScaleItemData fatTItem = new QNScaleItemData();
            fatTItem.setName("trunk fat");
            fatTItem.setType(108);
            fatTItem.setValue(oriData.getFatT());
            fatTItem.setValueType(0);
            items.add(fatTItem);

            QNScaleItemData fatRGItem = new QNScaleItemData();
            fatRGItem.setName("right leg fat");
            fatRGItem.setType(109);
            fatRGItem.setValue(oriData.getFatRF());
            fatRGItem.setValueType(0);
            items.add(fatRGItem);

            QNScaleItemData fatLGItem = new QNScaleItemData();
            fatLGItem.setName("left leg fat");
            fatLGItem.setType(110);
            fatLGItem.setValue(oriData.getFatLF());
            fatLGItem.setValueType(0);
            items.add(fatLGItem);

            QNScaleItemData item = ScaleItemBuilder.createItem(this.user, oriData, 111);
            items.add(item);
            QNScaleItemData item2 = ScaleItemBuilder.createItem(this.user, oriData, 112);
            items.add(item2);
            QNScaleItemData item3 = ScaleItemBuilder.createItem(this.user, oriData, 113);
            items.add(item3);
            QNScaleItemData item4 = ScaleItemBuilder.createItem(this.user, oriData, 114);
            items.add(item4);
            QNScaleItemData item5 = ScaleItemBuilder.createItem(this.user, oriData, 115);
            items.add(item5);
            QNScaleItemData item6 = ScaleItemBuilder.createItem(this.user, oriData, 116);
            items.add(item6);
            QNScaleItemData item7 = ScaleItemBuilder.createItem(this.user, oriData, 117);
            items.add(item7);
        }
        // For eight-electrode data, or when the model enables the added items, this block adds
        // eleven more items; four of them go through createEightAwareItem, which is also given the
        // eight-electrode flag.
        if (oriData.isEightData() || currentModel.isAddedShow()) {
            QNScaleItemData fatRateItem = ScaleItemBuilder.createEightAwareItem(this.user, oriData, 22, oriData.isEightData());
            items.add(fatRateItem);
            QNScaleItemData muscleMassItem = ScaleItemBuilder.createItem(this.user, oriData, 26);
            items.add(muscleMassItem);
            QNScaleItemData weightRateItem = ScaleItemBuilder.createEightAwareItem(this.user, oriData, 27, oriData.isEightData());
            items.add(weightRateItem);
            QNScaleItemData muscleRateItem = ScaleItemBuilder.createItem(this.user, oriData, 31);
            items.add(muscleRateItem);
            QNScaleItemData waterRateItem = ScaleItemBuilder.createItem(this.user, oriData, 21);
            items.add(waterRateItem);
            QNScaleItemData boneRateItem = ScaleItemBuilder.createItem(this.user, oriData, 25);
            items.add(boneRateItem);
            QNScaleItemData proteinRateItem = ScaleItemBuilder.createItem(this.user, oriData, 24);
            items.add(proteinRateItem);
            QNScaleItemData visfatLevelItem = ScaleItemBuilder.createItem(this.user, oriData, 23);
            items.add(visfatLevelItem);
            QNScaleItemData subfatRateItem = ScaleItemBuilder.createEightAwareItem(this.user, oriData, 28, oriData.isEightData());
            items.add(subfatRateItem);
            QNScaleItemData bmiExtItem = ScaleItemBuilder.createEightAwareItem(this.user, oriData, 29, oriData.isEightData());
            items.add(bmiExtItem);
            QNScaleItemData extraItem = ScaleItemBuilder.createEightAwareItem(this.user, oriData, 30, oriData.isEightData());
            items.add(extraItem);
        }

        // Everything put into this object is packed into hmac at the end; setFatThreshold reads
        // back the keys resistance_50_adjust, resistance_500_adjust, eight_flag, weight,
        // measure_time, category and the ten res20 and res100 keys.
        JSONObject jsonObject = new JSONObject();

        // This pattern must match the one setFatThreshold uses to parse measure_time back into a
        // timestamp.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 如果是8电极数据，添加标记
        final boolean eightData = oriData.isEightData();

        try {
            // 对设备端修改后的阻抗数据进行加密
            jsonObject.put("resistance_50_adjust", oriData.getResistance50());
            jsonObject.put("resistance_500_adjust", oriData.getResistance500());

            int t50 = oriData.getTrueResistance50();
            int t500 = oriData.getTrueResistance500();

            jsonObject.put("resistance_50", t50);
            jsonObject.put("resistance_500", t500);

            // Zero unless setFatThreshold has stored adjust values on this instance before this
            // conversion.
            jsonObject.put("last_resistance_50_adjust", resistance50Adjust);
            jsonObject.put("last_resistance_500_adjust", resistance500Adjust);

            jsonObject.put("weight", weight);
            // measureTime comes from oriData above and is formatted here.
            jsonObject.put("measure_time", dateFormat.format(measureTime));
            jsonObject.put("mac", oriData.getMac());
            jsonObject.put("heart_rate", oriData.getHeartRate());
            if (device != null) {
                jsonObject.put("model_id", device.getModeId());
            }
            jsonObject.put("eight_flag", eightData ? 1 : 0);
            if (this.device != null) {
                // Category is 1 when the device does not support WiFi. setFatThreshold reads it
                // back from this object's own hmac and treats a missing key as false.
                jsonObject.put("category", !this.device.isSupportWifi() ? 1 : 0);
                jsonObject.put("user_scale_flag", this.device.isUserScale() ? 1 : 0);
            }
            jsonObject.put("method", oriData.getMethod());
            // Only eight-electrode readings carry the ten segment resistances; setFatThreshold
            // reads exactly these ten keys when eight_flag is 1.
            if (eightData) {
                jsonObject.put("res20_left_arm", oriData.getResistanceLH20());
                jsonObject.put("res20_left_leg", oriData.getResistanceLF20());
                jsonObject.put("res20_right_arm", oriData.getResistanceRH20());
                jsonObject.put("res20_right_leg", oriData.getResistanceRF20());
                jsonObject.put("res20_trunk", oriData.getResistanceT20());

                jsonObject.put("res100_left_arm", oriData.getResistanceLH100());
                jsonObject.put("res100_left_leg", oriData.getResistanceLF100());
                jsonObject.put("res100_right_arm", oriData.getResistanceRH100());
                jsonObject.put("res100_right_leg", oriData.getResistanceRF100());
                jsonObject.put("res100_trunk", oriData.getResistanceT100());

                String originResistances = "";
                JSONObject splainJson = null;
                // hmac still holds the string packed by this instance's previous conversion, if
                // any. When setFatThreshold reruns convertData, origin_resistances is therefore
                // carried over from the first conversion instead of being rebuilt.
                if (!TextUtils.isEmpty(YLPacker.unpack(hmac))) {
                    splainJson = new JSONObject(YLPacker.unpack(hmac));
                    if (splainJson.has("origin_resistances")) {
                        originResistances = splainJson.getString("origin_resistances");
                    }
                }
                // 如果从 hmac 没能解析出 origin_resistances
                if (TextUtils.isEmpty(originResistances)) {
                    StringBuilder builder = new StringBuilder();
                    // The fallback lists the 20 resistances in the order left arm, right arm, left
                    // leg, right leg, trunk, then the 100 resistances in the same order, then
                    // weight: eleven values. This differs from the order of the res keys above.
                    if (!TextUtils.isEmpty(oriData.getOriginResistances())) {
                        builder.append(oriData.getOriginResistances() + "," + oriData.getWeight());
                    } else {
                        builder.append(oriData.getResistanceLH20()+",");
                        builder.append(oriData.getResistanceRH20()+",");
                        builder.append(oriData.getResistanceLF20()+",");
                        builder.append(oriData.getResistanceRF20()+",");
                        builder.append(oriData.getResistanceT20()+",");

                        builder.append(oriData.getResistanceLH100()+",");
                        builder.append(oriData.getResistanceRH100()+",");
                        builder.append(oriData.getResistanceLF100()+",");
                        builder.append(oriData.getResistanceRF100()+",");
                        builder.append(oriData.getResistanceT100()+",");

                        builder.append(oriData.getWeight());
                    }
                    // A newly built string is logged as new; a value taken from the previous hmac
                    // is logged as reused.
                    jsonObject.put("origin_resistances", builder);
                    QNLogUtils.logAndWrite("Eight", "生成全新的origin_resistances");
                } else {
                    jsonObject.put("origin_resistances", originResistances);
                    QNLogUtils.logAndWrite("Eight", "延用旧有的origin_resistances");
                }


            }
            // Replaces the previous hmac only after the whole object was built without a
            // JSONException.
            hmac = YLPacker.pack(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return this;
        }

        QNLogUtils.logAndWrite(tag, "resistance50=" + resistance50 + ",resistance500=" + resistance500);

        return this;
    }

    /**
     * 只生成体重、BMI、体脂率、去脂体重、肌肉量、体水分几项数据
     */
    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData oriData) {
        // Builds a fixed set of six items, with no model check. It leaves the user, time,
        // resistances and hmac as they were.
        items.clear();

        QNScaleItemData weightItem = new QNScaleItemData();
        weightItem.setName("weight");
        weightItem.setType(1);
        weightItem.setValue(oriData.getWeight());
        weightItem.setValueType(0);
        items.add(weightItem);

        QNScaleItemData bmiItem = new QNScaleItemData();
        bmiItem.setName("BMI");
        bmiItem.setType(2);
        bmiItem.setValue(oriData.getBmi());
        bmiItem.setValueType(0);
        items.add(bmiItem);

        QNScaleItemData bfrItem = new QNScaleItemData();
        bfrItem.setName("body fat rate");
        bfrItem.setType(3);
        bfrItem.setValue(oriData.getBodyfat());
        bfrItem.setValueType(0);
        items.add(bfrItem);

        QNScaleItemData lbmItem = new QNScaleItemData();
        lbmItem.setName("lean body weight");
        lbmItem.setType(12);
        lbmItem.setValue(oriData.getLbm());
        lbmItem.setValueType(0);
        items.add(lbmItem);

        QNScaleItemData muscleMassItem = new QNScaleItemData();
        muscleMassItem.setName("muscle mass");
        muscleMassItem.setType(13);
        muscleMassItem.setValue(oriData.getMuscleMass());
        muscleMassItem.setValueType(0);
        items.add(muscleMassItem);

        QNScaleItemData moistureItem = new QNScaleItemData();
        moistureItem.setName("body water rate");
        moistureItem.setType(6);
        moistureItem.setValue(oriData.getWater());
        moistureItem.setValueType(0);
        items.add(moistureItem);

        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        // -1 stands for a null measureTime, and the Parcel constructor turns it back into null.
        dest.writeLong(this.measureTime != null ? this.measureTime.getTime() : -1);
        dest.writeString(this.hmac);
        dest.writeDouble(this.height);
        dest.writeInt(this.heightMode);
        dest.writeDouble(this.weight);
        dest.writeInt(this.resistance50);
        dest.writeInt(this.resistance500);
        dest.writeInt(this.scaleProtocolType);
    }

    /**
     * 返回所有的测量数据项目
     */
    public List<QNScaleItemData> getAllItem() {
        // Returns the live list, so changes made by a caller show in getItem and getItemValue and
        // are lost at the next conversion.
        return items;
    }

    public double getHeight() {
        return height;
    }

    public int getHeightMode() {
        return heightMode;
    }

    public String getHmac() {
        return hmac;
    }

    /**
     * Returns the first item with the given type, or null when no item has it.
     */
    public QNScaleItemData getItem(int itemType) {
        for (QNScaleItemData item : items) {
            if (item.getType() == itemType) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns 0 both for a missing type and for an item whose value is 0; getItem tells the two
     * apart.
     */
    public Double getItemValue(int itemType) {
        double value = 0;
        for (QNScaleItemData item : items) {
            if (item.getType() == itemType) {
                value = item.getValue();
                return value;
            }
        }
        return value;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public QNUser getQnUser() {
        return user;
    }

    public int getResistance50() {
        return resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * 设置脂肪差异化
     */
    public void setFatThreshold(String hmac, Double weight, QNResultCallback callback) {
        // The callback is used on every path, so it must not be null; an empty hmac returns at
        // once with the illegal-argument code.
        if (TextUtils.isEmpty(hmac)) {
            QNLogUtils.logAndWrite(tag, "setFatThreshold,hmac 传入为空");
            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            return;
        }
        try {
            // Any missing key or unparsable hmac throws, and the catch at the end reports the
            // illegal-argument code.
            JSONObject object = new JSONObject(YLPacker.unpack(hmac));
            resistance50Adjust = object.getInt("resistance_50_adjust");
            resistance500Adjust = object.getInt("resistance_500_adjust");
            // Only the 50 adjust value is checked for zero; the 500 value is taken as it is.
            if (resistance50Adjust == 0) {
                QNLogUtils.logAndWrite(tag, "hmac 上一次传入值为0");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            //判断下是否包含8电极原始阻抗信息，包含的话，取出来，进行差异化处理
            EightResistanceAdjustor adjustor = new EightResistanceAdjustor(resistance50Adjust, resistance500Adjust, weight);
            // If eight_flag is absent or not 1, only the two adjust values and the passed weight
            // reach the adjustor.
            if (object.has("eight_flag")) {
                int eightFlag = object.getInt("eight_flag");
                double adjustAfterWeight = object.getDouble("weight");
                if (eightFlag == 1) {
                    double res20RH, res20LH, res20T, res20RF, res20LF, res100RH, res100LH, res100T, res100RF, res100LF;
                    res20RH = object.getDouble("res20_right_arm");
                    res20LH = object.getDouble("res20_left_arm");
                    res20T = object.getDouble("res20_trunk");
                    res20RF = object.getDouble("res20_right_leg");
                    res20LF = object.getDouble("res20_left_leg");
                    res100RH = object.getDouble("res100_right_arm");
                    res100LH = object.getDouble("res100_left_arm");
                    res100T = object.getDouble("res100_trunk");
                    res100RF = object.getDouble("res100_right_leg");
                    res100LF = object.getDouble("res100_left_leg");
                    adjustor.setResistanceRH20(res20RH);
                    adjustor.setResistanceLH20(res20LH);
                    adjustor.setResistanceT20(res20T);
                    adjustor.setResistanceRF20(res20RF);
                    adjustor.setResistanceLF20(res20LF);
                    adjustor.setResistanceRH100(res100RH);
                    adjustor.setResistanceLH100(res100LH);
                    adjustor.setResistanceT100(res100T);
                    adjustor.setResistanceRF100(res100RF);
                    adjustor.setResistanceLF100(res100LF);
                    adjustor.setWeight(adjustAfterWeight);

                    // 只有8电极数据才取测量时间
                    try {
                        // getTime divided by 1000 turns milliseconds into whole seconds (1500 ms
                        // becomes 1). A parse failure is ignored and leaves the timestamp unset.
                        String date = object.getString("measure_time");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long timeStamp = format.parse(date).getTime() / 1000;
                        adjustor.setTimestamp(timeStamp);
                    }catch (Exception e){

                    }
                }
            }

            // The adjuster is held by a process-wide singleton, so it must be cleared on every
            // path once this call is done, as the two places below do.
            ResistanceAdjustManager.getInstance().setResistanceAdapter(adjustor);
            ScaleMeasuredBean bean = new ScaleMeasuredBean();
            // The bean is built from this instance's scaleData, user and device, which only
            // convertData sets. Without a prior conversion a null dereference lands in the catch
            // below and reports the illegal-argument code.
            bean.setScaleProtocolType(getScaleProtocolType());
            bean.setData(scaleData);
            bean.setUser(user.createBleUser(user, device != null && device.isUserScale()));
            ResistanceAdjust upd = ResistanceAdjustManager.getInstance().getAdjustAdapter();
            // The adjuster was installed just above, so this test normally holds unless the
            // manager returns another instance.
            if (upd != null && upd instanceof EightResistanceAdjustor) {
                boolean category = false;
                try{
                    // Category comes from this instance's own hmac, built by the earlier
                    // convertData, not from the hmac argument. A missing key leaves category
                    // false.
                    JSONObject introJson = new JSONObject(YLPacker.unpack(getHmac()));
                    int category_temp = introJson.getInt("category");
                   if(category_temp == 1){
                       category = true;
                   }
                }catch (Exception e){

                }
                // Eight-electrode readings are adjusted through the adjuster with the category
                // flag; other readings call generate on the bean while the adjuster is installed.
                if (scaleData.isEightData()){
                    if (category){
                        upd.eightElectrodesAdjustResistance(bean,true);
                    }else{
                        upd.eightElectrodesAdjustResistance(bean,false);
                    }
                } else {
                    bean.generate();
                }
                // Rebuilds items and hmac from the same scaleData, device and user. The new hmac
                // now carries the adjust values from the argument as last_resistance_50_adjust and
                // last_resistance_500_adjust.
                this.convertData(device, scaleData, user);
                // The shared adapter is cleared so the adjustment does not carry over to later
                // measurements. If an exception is thrown earlier, the catch below clears it.
                ResistanceAdjustManager.getInstance().setResistanceAdapter(null);
            }
            // Success is reported after the rerun, and also when the manager did not return an
            // EightResistanceAdjustor, in which case nothing was recomputed.
            callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        } catch (Exception e) {
            // Clears the shared adjuster only when it is of the type this method installs.
            if (ResistanceAdjustManager.getInstance().getAdjustAdapter() instanceof EightResistanceAdjustor) {
                ResistanceAdjustManager.getInstance().setResistanceAdapter(null);
            }
            QNLogUtils.logAndWrite(tag, "hmac 传入的加密字符串有错误");
            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
        }
    }

    /**
     * Required by Parcelable; each instance it creates comes from the Parcel constructor, so its
     * items, scaleData and device start empty or null.
     */
    public static final Creator<QNScaleData> CREATOR = new Creator<QNScaleData>() {
        @Override
        public QNScaleData createFromParcel(Parcel source) {
            return new QNScaleData(source);
        }

        @Override
        public QNScaleData[] newArray(int size) {
            return new QNScaleData[size];
        }
    };
}
