/*
 * Three-way status that predict picks from a keyword in the server's reply.
 */
package com.prirelix;

public enum BGMStatus {
    HIGH,
    NORMAL,
    LOW
}
