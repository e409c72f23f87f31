/*
 * Sent to the server lowercased, as "male" or "female", in user requests.
 */
package com.prirelix;

public enum Gender {
    MALE, FEMALE
}
