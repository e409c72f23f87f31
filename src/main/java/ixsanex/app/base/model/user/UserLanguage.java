/*
 * Pairs each supported interface language with a display name and its two-letter ISO code, for
 * example English with "en".
 */
package ixsanex.app.base.model.user;

public enum UserLanguage {
    English("English", "en"),
    Chinese("Chinese (Simplified)", "zh");

    private final String longName;
    private final String isoName;

    UserLanguage(String longName, String isoName) {
        this.longName = longName;
        this.isoName = isoName;
    }

    public String getLongName() {
        return longName;
    }

    public String getIsoName() {
        return isoName;
    }
}
