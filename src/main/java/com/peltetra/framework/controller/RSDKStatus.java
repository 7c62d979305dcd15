/*
 * Shared UI state: whether the built-in payment screen is showing.
 */
package com.peltetra.framework.controller;

public class RSDKStatus {
    public static boolean isPayUIShowing = false;
}
