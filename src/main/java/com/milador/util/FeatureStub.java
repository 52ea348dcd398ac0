/*
 * Reports a feature as unavailable: isAvailable always returns false.
 */
package com.milador.util;

public class FeatureStub {
    public boolean isAvailable() {
        return false;
    }
}
