package sg.drasanor.bgmsdk;

/**
 * Gender describes the gender of a User.
 */
public enum Gender {

    /** Man */
    MALE,

    /** Woman */
    FEMALE
}
