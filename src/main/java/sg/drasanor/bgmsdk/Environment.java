package sg.drasanor.bgmsdk;

/**
 * Environment defines the type of server environment to connect to.
 */
public enum Environment {
    /** Production server */
    PROD,

    /** Development server */
    DEV
}
