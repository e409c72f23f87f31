/*
 * Maps each tracker display option to its human-readable label.
 */
package ixsanex.app.base.model.user;

public enum UserOptionsType {
    Steps("Steps"),
    Calories("Calories Burned"),
    ActiveTime("Active Time"),
    Distance("Distance"),
    Sleep("Sleep Duration"),
    WristRaise("Wrist Raise"),
    AutoSleep("Auto Sleep"),
    IntensityMins("Intensity Minutes"),
    MainDisplay("Main Display"),
    Brightness("Brightness Level");

    /**
     * This field shadows Enum.name() only in name. getName() on Calories returns "Calories
     * Burned", while name() still returns "Calories".
     */
    private final String name;

    UserOptionsType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
