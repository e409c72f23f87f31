/*
 * Holds one norms table as plain data: gender and age group select it, and the classifications
 * list holds its percentile rows. Each Classification row carries a threshold and a percentage,
 * while minVo2max and maxVo2max bound a whole class when they are filled. Nothing here looks up,
 * sorts or matches a measured value against the rows.
 */
package ixsanex.app.base.model;

import java.util.List;

/**
 * VO2 max norms for one gender ("M" or "F") and age group (the first year of a ten-year band,
 * e.g. 30 for ages 30 to 39). Each Classification is one percentile row: the lowest VO2 max
 * (ml/kg/min) that reaches that percentile and the fitness class it falls in.
 */
public class Vo2MaxClassification {

    private String gender;
    /**
     * Boxed; it holds the band's first year, so an age of 47 belongs to group 40.
     */
    private Integer ageGroup;
    /**
     * Kept in the order it was set; the setter stores the list it is given, and the getter returns
     * that same list.
     */
    private List<Classification> classifications;

    public Vo2MaxClassification() {
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(Integer ageGroup) {
        this.ageGroup = ageGroup;
    }

    public List<Classification> getClassifications() {
        return classifications;
    }

    public void setClassifications(List<Classification> classifications) {
        this.classifications = classifications;
    }

    /**
     * One row of the norms table. minVo2max and maxVo2max are only filled by
     * Vo2MaxClassificationDAO.getAgeGroupClassification, which spans a whole class.
     */
    public static class Classification {

        private String classification;
        private Float vo2max;
        /**
         * Boxed like the other numbers, so a row missing a value holds null rather than 0.
         */
        private Integer percentage;
        /**
         * Lower and upper ends of the span a whole class covers; on a single percentile row both
         * stay null.
         */
        private Float minVo2max;
        private Float maxVo2max;

        public Classification() {
        }

        public String getClassification() {
            return classification;
        }

        public void setClassification(String classification) {
            this.classification = classification;
        }

        public Float getVo2max() {
            return vo2max;
        }

        public void setVo2max(Float vo2max) {
            this.vo2max = vo2max;
        }

        public Integer getPercentage() {
            return percentage;
        }

        public void setPercentage(Integer percentage) {
            this.percentage = percentage;
        }

        public Float getMinVo2max() {
            return minVo2max;
        }

        public void setMinVo2max(Float minVo2max) {
            this.minVo2max = minVo2max;
        }

        public Float getMaxVo2max() {
            return maxVo2max;
        }

        public void setMaxVo2max(Float maxVo2max) {
            this.maxVo2max = maxVo2max;
        }
    }
}
