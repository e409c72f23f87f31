/*
 * Loads the VO2 max norms from a raw JSON resource into the Vo2MaxClassification table, once, when
 * the table gives nothing back, and then rates values against them. A rating maps the member's age
 * to a ten-year group clamped to 20 and 60, reads the gender from the cached member, and asks the
 * DAO for the class the value reaches. The constructor must run before any rating, since it is
 * what fills the table.
 */
package ixsanex.app.base.dao.manager;

import ixsanex.app.base.dao.Vo2MaxClassificationDAO;
import ixsanex.app.base.model.Vo2MaxClassification;
import ixsanex.app.base.model.user.IxsanexUser;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Rates a VO2 max against the norms for the member's gender and age. The norms ship with the app
 * (res/raw/vo2max_classification.json: one entry per gender and ten-year age group, each with the
 * lowest VO2 max of every fitness class and the percentile that class starts at) and are copied
 * into the Vo2MaxClassification table the first time a manager is created.
 */
public class Vo2MaxClassificationManager {

    /**
     * The youngest and oldest age groups in the norms; younger members are rated as 20 to 29,
     * older ones as 60 and over.
     */
    public static final int MIN_AGE_GROUP = 20;
    /**
     * A member of 73 falls in group 70, which is clamped to 60.
     */
    public static final int MAX_AGE_GROUP = 60;

    private final Context context;
    private final Vo2MaxClassificationDAO vo2MaxClassificationDAO = new Vo2MaxClassificationDAO();

    public Vo2MaxClassificationManager(Context context) {
        this.context = context;

        // A null answer from the DAO is taken as an empty table; otherwise the stored norms are
        // kept and the file is not read.
        if (vo2MaxClassificationDAO.getAllVo2MaxClassfication() == null) {
            loadClassifications();
        }
    }

    private void loadClassifications() {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.vo2max_classification);
            Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            // Each array element is one gender and age group, carrying its list of classes.
            Vo2MaxClassification[] norms = GsonHelper.getInstance().parseJSONReader(reader, Vo2MaxClassification[].class);

            int groups = 0;
            for (Vo2MaxClassification norm : norms) {
                List<Vo2MaxClassification.Classification> classifications = norm.getClassifications();
                // Groups without classes are skipped, so no rows are stored for them.
                if (classifications != null && classifications.size() > 0) {
                    vo2MaxClassificationDAO.insertMultipleVo2MaxClassification(classifications, norm.getGender(), norm.getAgeGroup());
                    groups++;
                }
            }
            Logger.info(Vo2MaxClassificationManager.class, "Vo2Max norms stored for " + groups + " groups");
        } catch (Exception e) {
            Logger.error(Vo2MaxClassificationManager.class, "Vo2Max norms not loaded: " + e.getMessage());
        } finally {
            // Closed here, since the reader wrapping the stream is never closed itself.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The class the value reaches for the cached member's gender at this age: the one with the
     * highest percentile whose lowest VO2 max is at or below vo2max. Null when no norms are
     * stored.
     */
    public Vo2MaxClassification.Classification getClassification(float vo2max, int age) {
        int ageGroup = getAgeGroup(age);
        // The group is passed as both lower and upper age bound, so exactly one group is searched.
        return vo2MaxClassificationDAO.getVo2MaxClassfication(getGender(), ageGroup, ageGroup, vo2max);
    }

    /**
     * The age group the norms file a member of this age under, e.g. 47 gives 40.
     */
    public static int getAgeGroup(int age) {
        // Integer division drops the units digit: 15 gives 10, which is raised to 20.
        int ageGroup = (age / 10) * 10;
        if (ageGroup < MIN_AGE_GROUP) {
            return MIN_AGE_GROUP;
        }
        return Math.min(ageGroup, MAX_AGE_GROUP);
    }

    /**
     * The norms are kept under "M" and "F"; a member whose gender is not set is rated as "M".
     */
    public static String getGender() {
        IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
        String gender = user == null ? null : user.getGender();
        // Any gender starting with f or F, such as "female", is rated with the female norms;
        // everything else, null included, with the male ones.
        if (gender != null && gender.toUpperCase().startsWith("F")) {
            return "F";
        }
        return "M";
    }
}
