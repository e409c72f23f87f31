/*
 * Maps body-composition readings to reference thresholds and to localized status labels. Each
 * metric has a pair of methods: a getXIndicatorValues method builds thresholds from gender plus
 * the reading, age or weight, and a matching getXState method compares a reading with them and
 * returns a string from the given activity. Gender "F", in any case, selects the female tables,
 * and every other string selects the male ones. The fat and muscle tables read the age from
 * GeneralUtil at call time.
 */
package com.ixsanex.ixsanex.util;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.R;

import java.util.ArrayList;

public class WeighIndicatorHelper {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static WeighIndicatorHelper ourInstance = new WeighIndicatorHelper();

    public static WeighIndicatorHelper getInstance() {
        return ourInstance;
    }

    private WeighIndicatorHelper() {
    }

    //First will be normal min range, second value will be normal max range
    public ArrayList<Integer> getWaterIndicatorValues(float waterValue, String gender) {
        // The result is [normalMin, normalMax], and the band is chosen by waterValue itself.
        // Example: a female with 25 falls in (20.9, 29.9] and gets [52, 58].
        ArrayList<Integer> waterRates = new ArrayList<>();
        // A null gender throws NullPointerException here, as in every method below; any value
        // other than "F", including an empty string, takes the male branch.
        if (gender.equalsIgnoreCase("F")) {
            if (waterValue <= 20.9f) {
                waterRates.add(58);
                waterRates.add(70);
            } else if (waterValue > 20.9f && waterValue <= 29.9f) {
                waterRates.add(52);
                waterRates.add(58);
            } else if (waterValue > 29.9f && waterValue <= 32.9f) {
                waterRates.add(49);
                waterRates.add(52);
            } else {
                waterRates.add(37);
                waterRates.add(49);
            }
        } else {
            if (waterValue <= 14.9f) {
                waterRates.add(63);
                waterRates.add(70);
            } else if (waterValue > 14.9f && waterValue <= 21.9f) {
                waterRates.add(57);
                waterRates.add(63);
            } else if (waterValue > 21.9f && waterValue <= 24.9f) {
                waterRates.add(55);
                waterRates.add(57);
            } else {
                waterRates.add(37);
                waterRates.add(55);
            }
        }

        return waterRates;
    }

    /**
     * Expects the two-element list from getWaterIndicatorValues, with both bounds inclusive at the
     * top. With [52, 58]: 52 is dehydrated, 55 and 58 are hydrated, and 58.1 is overhydrated.
     */
    public String getWaterState(float waterValue, ArrayList<Integer> waterRates, FragmentActivity activity) {

        if (waterValue <= waterRates.get(0)) {
            return activity.getString(R.string.sense_body_water_state_dehydrated);
        } else if (waterValue > waterRates.get(0) && waterValue <= waterRates.get(1)) {
            return activity.getString(R.string.sense_body_water_state_hydrated);
        } else {
            return activity.getString(R.string.sense_body_water_state_overhydrated);
        }
    }

    /**
     * Expects three ascending limits from getFatIndicatorValues: up to the first is underfat, up
     * to the second healthy, up to the third overfat, and above that obese. Example: 30 against
     * [21, 33, 39] is healthy, and 39.5 is obese.
     */
    public String getBodyFatState(float fatValue, ArrayList<Integer> fatRates, FragmentActivity activity) {

        if (fatValue <= fatRates.get(0)) {
            return activity.getString(R.string.sense_body_fat_state_underfat);
        } else if (fatValue > fatRates.get(0) && fatValue <= fatRates.get(1)) {
            return activity.getString(R.string.sense_body_fat_state_healthy);
        } else if (fatValue > fatRates.get(1) && fatValue <= fatRates.get(2)) {
            return activity.getString(R.string.sense_body_fat_state_overfat);
        } else {
            return activity.getString(R.string.sense_body_fat_state_obese);
        }
    }

    public ArrayList<Integer> getFatIndicatorValues(String gender) {
        // Bands are 19 and under (negative ages included), 20 to 39, 40 to 59, and 60 or over.
        int age = GeneralUtil.getInstance().getAge();
        // The result is [underfat limit, healthy limit, overfat limit]; for example, a male aged
        // 45 gets [11, 22, 28].
        ArrayList<Integer> fatRates = new ArrayList<>();
        if (gender.equalsIgnoreCase("F")) {
            if (age <= 19) {
                fatRates.add(16);
                fatRates.add(30);
                fatRates.add(34);
            } else if (age >= 20 && age <= 39) {
                fatRates.add(21);
                fatRates.add(33);
                fatRates.add(39);
            } else if (age >= 40 && age <= 59) {
                fatRates.add(23);
                fatRates.add(35);
                fatRates.add(40);
            } else {
                fatRates.add(24);
                fatRates.add(36);
                fatRates.add(42);
            }
        } else {
            if (age <= 19) {
                fatRates.add(11);
                fatRates.add(21);
                fatRates.add(27);
            } else if (age >= 20 && age <= 39) {
                fatRates.add(8);
                fatRates.add(19);
                fatRates.add(25);
            } else if (age >= 40 && age <= 59) {
                fatRates.add(11);
                fatRates.add(22);
                fatRates.add(28);
            } else {
                fatRates.add(13);
                fatRates.add(25);
                fatRates.add(30);
            }
        }

        return fatRates;
    }

    /**
     * Null or empty rates report normal; getMuscleIndicatorValues returns an empty list for ages
     * up to 19. A non-empty list is read as three ascending limits: with [33.1, 39.1, 43.8], 40 is
     * high and 44 is very high.
     */
    public String getMuscleMassState(float muscleMass, ArrayList<Float> muscleMassRates, FragmentActivity activity) {

        if (muscleMassRates != null && muscleMassRates.size() > 0) {
            if (muscleMass <= muscleMassRates.get(0)) {
                return activity.getString(R.string.sense_muscle_mass_state_low);
            } else if (muscleMass > muscleMassRates.get(0) && muscleMass <= muscleMassRates.get(1)) {
                return activity.getString(R.string.sense_muscle_mass_state_normal);
            } else if (muscleMass > muscleMassRates.get(1) && muscleMass <= muscleMassRates.get(2)) {
                return activity.getString(R.string.sense_muscle_mass_state_high);
            } else {
                return activity.getString(R.string.sense_muscle_mass_state_veryhigh);
            }

        } else {
            return activity.getString(R.string.sense_muscle_mass_state_normal);
        }

    }

    public ArrayList<Float> getMuscleIndicatorValues(int age, String gender) {
        // The band is chosen from GeneralUtil's age, which replaces the value passed in.
        age = GeneralUtil.getInstance().getAge();
        ArrayList<Float> muscleRates = new ArrayList<>();
        if (gender.equalsIgnoreCase("F")) {
            // Adds nothing, so the list stays empty and getMuscleMassState treats it as normal.
            if (age <= 19) {

            } else if (age >= 20 && age <= 39) {
                muscleRates.add(24.3f);
                muscleRates.add(30.3f);
                muscleRates.add(35.3f);
            } else if (age >= 40 && age <= 59) {
                muscleRates.add(24.1f);
                muscleRates.add(30.1f);
                muscleRates.add(35.1f);
            } else {
                muscleRates.add(23.9f);
                muscleRates.add(29.9f);
                muscleRates.add(34.9f);
            }
        } else {
            if (age <= 19) {

            } else if (age >= 20 && age <= 39) {
                muscleRates.add(33.3f);
                muscleRates.add(39.3f);
                muscleRates.add(44.0f);
            } else if (age >= 40 && age <= 59) {
                muscleRates.add(33.1f);
                muscleRates.add(39.1f);
                muscleRates.add(43.8f);
            } else {
                muscleRates.add(32.9f);
                muscleRates.add(38.9f);
                muscleRates.add(43.6f);
            }
        }

        return muscleRates;
    }

    /**
     * Returns one reference bone mass chosen by weight band, with each lower bound inclusive.
     * Example: a male at 65 gets 3.29, and at 64.9 gets 2.66.
     */
    public Float getBoneIndicatorValues(float weight, String gender) {
        Float boneRate = 0.0f;
        Bundle bundle = new Bundle();
        if (gender.equalsIgnoreCase("F")) {
            if (weight < 50f) {
                boneRate = 1.95f;
            } else if (weight >= 50f && weight < 75f) {
                boneRate = 2.40f;
            } else {
                boneRate = 2.95f;
            }
        } else {
            if (weight < 65f) {
                boneRate = 2.66f;
            } else if (weight >= 65f && weight < 95f) {
                boneRate = 3.29f;
            } else {
                boneRate = 3.69f;
            }
        }

        return boneRate;
    }

    /**
     * Only an exact float match with boneRate counts as normal. Against 3.29, a value of 3.28 is
     * below average and 3.30 is above.
     */
    public String getBoneState(float boneValue, float boneRate, FragmentActivity activity) {
        if (boneValue < boneRate) {
            return activity.getString(R.string.sense_bone_mass_state_belowavg);
        } else if (boneValue == boneRate) {
            return activity.getString(R.string.sense_bone_mass_state_normal);
        } else {
            return activity.getString(R.string.sense_bone_mass_state_aboveavg);
        }
    }
}
