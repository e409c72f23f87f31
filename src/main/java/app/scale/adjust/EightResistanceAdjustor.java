/*
 * Provides the scale's resistance-adjust hook. adjustResistance clamps the 50 and 500 resistance
 * readings of a measurement so that each stays within 20 × tolerance of the reference values given
 * to the constructor. It changes the bean's data in place and returns the same bean.
 * eightElectrodesAdjustResistance recomputes the measurement from a weight and ten segment
 * resistances stored earlier through the setters, so those setters must run before it.
 * shouldOfferEightResData always returns false.
 */
package app.scale.adjust;

import app.sdk.core.util.NumberUtils2;

import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.model.ScaleMeasuredBean;

public class EightResistanceAdjustor implements ResistanceAdjust {

    /**
     * Centres of the allowed bands for the 50 and 500 readings.
     */
    private int resistance50Ref;
    private int resistance500Ref;
    /**
     * Scaled by 20 to give the half-width of both bands.
     */
    private Double tolerance;
    private long timestamp;
    private double weight;
    /**
     * Together with weight, these ten values are stored by the setters and copied by
     * eightElectrodesAdjustResistance; any value never set stays 0.
     */
    private double resistanceRH20;
    private double resistanceLH20;
    private double resistanceT20;
    private double resistanceRF20;
    private double resistanceLF20;
    private double resistanceRH100;
    private double resistanceLH100;
    private double resistanceT100;
    private double resistanceRF100;
    private double resistanceLF100;

    public EightResistanceAdjustor(int resistance50Ref, int resistance500Ref, Double tolerance) {
        this.resistance50Ref = resistance50Ref;
        this.resistance500Ref = resistance500Ref;
        this.tolerance = tolerance;
    }

    @Override
    public ScaleMeasuredBean adjustResistance(ScaleMeasuredBean scaleMeasuredBean) {
        // 根据传入的默认参考值，计算上下阈值；
        // 如果实际阻抗值超出阈值范围，则替换成阈值内的范围值；

        BleScaleData bleScaleData = scaleMeasuredBean.getData();
        int originalResistance50 = bleScaleData.getResistance50();
        int originalResistance500 = bleScaleData.getResistance500();
        // A zero 50 reading returns the bean untouched, and the 500 reading is then not clamped
        // either, even when it is outside its band.
        if (originalResistance50 == 0) {
            return scaleMeasuredBean;
        }
        // For example, a tolerance of 1.5 gives a half-width of 30 for both readings.
        double threshold50 = 20 * tolerance;  //阈值
        double threshold500 = 20 * tolerance;

        // The sign of the signed distance decides which edge of the band a value is clamped to.
        int distance50 = originalResistance50 - resistance50Ref;
        int distance500 = originalResistance500 - resistance500Ref;

        //处理数据超出阈值的情况
        if (Math.abs(distance50) > threshold50) {
            // With ref 500 and half-width 30, a reading of 560 (distance 60) becomes 530 and 430
            // becomes 470. A reading of 480, or one exactly 30 away, is kept because the test is
            // strict.
            double newResistance50 = distance50 > 0 ? resistance50Ref + threshold50 : resistance50Ref - threshold50;
            int resistance50 = NumberUtils2.toInt(newResistance50);
            bleScaleData.setResistance50(resistance50);

        }

        // Checked independently of the 50 reading, so either one, both or neither may change.
        if (Math.abs(distance500) > threshold500) {
            double newResistance500 = distance500 > 0 ? resistance500Ref + threshold500 : resistance500Ref - threshold500;
            int resistance500 = NumberUtils2.toInt(newResistance500);
            bleScaleData.setResistance500(resistance500);

        }

        return scaleMeasuredBean;
    }

    @Override
    public ScaleMeasuredBean eightElectrodesAdjustResistance(ScaleMeasuredBean scaleMeasuredBean, boolean isDoubleResTable) {
        // Built from the stored fields alone; the incoming bean supplies only the user and the
        // data object being recomputed.
        EightResistanceData eightResistanceData = new EightResistanceData();
        eightResistanceData.setWeight(weight);

        eightResistanceData.setResistanceRH20(resistanceRH20);
        eightResistanceData.setResistanceLH20(resistanceLH20);
        eightResistanceData.setResistanceT20(resistanceT20);
        eightResistanceData.setResistanceRF20(resistanceRF20);
        eightResistanceData.setResistanceLF20(resistanceLF20);

        eightResistanceData.setResistanceRH100(resistanceRH100);
        eightResistanceData.setResistanceLH100(resistanceLH100);
        eightResistanceData.setResistanceT100(resistanceT100);
        eightResistanceData.setResistanceRF100(resistanceRF100);
        eightResistanceData.setResistanceLF100(resistanceLF100);

        // Runs the category calculation chosen by the flag first, then applies the stored
        // resistances to the same data object.
        scaleMeasuredBean.getData().calcEightData(scaleMeasuredBean.getUser(), isDoubleResTable ? BleScaleData.CATEGORY_SINGLE_BLE_EIGHT : BleScaleData.CATEGORY_DOUBLE_EIGHT);
        scaleMeasuredBean.getData().calcEightDataNotChangeRes(scaleMeasuredBean.getUser(), eightResistanceData);
        return scaleMeasuredBean;
    }

    @Override
    public boolean shouldOfferEightResData(String cacheEightHamc, String broadcastId, String macAddress, int cacheVisitorKey) {
        return false;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setResistanceRH20(double resistanceRH20) {
        this.resistanceRH20 = resistanceRH20;
    }

    public void setResistanceLH20(double resistanceLH20) {
        this.resistanceLH20 = resistanceLH20;
    }

    public void setResistanceT20(double resistanceT20) {
        this.resistanceT20 = resistanceT20;
    }

    public void setResistanceRF20(double resistanceRF20) {
        this.resistanceRF20 = resistanceRF20;
    }

    public void setResistanceLF20(double resistanceLF20) {
        this.resistanceLF20 = resistanceLF20;
    }

    public void setResistanceRH100(double resistanceRH100) {
        this.resistanceRH100 = resistanceRH100;
    }

    public void setResistanceLH100(double resistanceLH100) {
        this.resistanceLH100 = resistanceLH100;
    }

    public void setResistanceT100(double resistanceT100) {
        this.resistanceT100 = resistanceT100;
    }

    public void setResistanceRF100(double resistanceRF100) {
        this.resistanceRF100 = resistanceRF100;
    }

    public void setResistanceLF100(double resistanceLF100) {
        this.resistanceLF100 = resistanceLF100;
    }
}
