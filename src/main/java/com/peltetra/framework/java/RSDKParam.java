/*
 * One String argument for a plugin function called by name.
 */
package com.peltetra.framework.java;

public class RSDKParam {
    private final String value;

    public RSDKParam(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }
}
