/*
 * Each constant pairs a main category with a sub category. getKey joins the two with a caller's
 * suffix into a dotted key.
 */
package ixsanex.app.base.model.enummodel;

public enum ResourceType
{
    BODYCOMP_BMI("bodyComp", "bmi"),
    BODYCOMP_BODYFAT("bodyComp", "bodyfat"),
    BODYCOMP_MUSCLEMASS("bodyComp", "musclemass"),
    BODYCOMP_BONEMASS("bodyComp", "bonemass"),
    BODYCOMP_BODYWATER("bodyComp", "bodywater"),

    CRYPTO_WALLET("crypto", "wallet"),

    CONFIG_FEATURE("app", "config"),

    BGM_CONFIG("bgm", "sdk"),

    BGM_FASTING("glo", "fasting"),
    BGM_NONFASTING("glo", "nonfasting"),

    TRACKER_CONFIG("tracker", "dataConfig");

    private String mainCategory;
    private String subCategory;

    ResourceType(String mainCategory, String subCategory)
    {
        this.mainCategory = mainCategory;
        this.subCategory = subCategory;
    }

    /**
     * For example, BGM_FASTING.getKey("x") gives "glo.fasting.x". A null suffix becomes the text
     * "null" through string concatenation.
     */
    public String getKey(String specific)
    {
        return this.mainCategory + "." + this.subCategory + "." + specific;
    }
}
