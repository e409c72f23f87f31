/*
 * Chooses the server URL and HTTP log detail in BGMManager.initialize; only PROD is treated
 * differently.
 */
package com.prirelix;

public enum Environment {
    PROD, DEV
}
