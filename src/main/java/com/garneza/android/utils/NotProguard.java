/*
 * Marker for classes whose names and members must survive code shrinking.
 */
package com.garneza.android.utils;

public interface NotProguard {
}
