/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.lorvivio.android.apps;

public class MyHelper {
}
