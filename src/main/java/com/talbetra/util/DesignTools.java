/*
 * Declares an empty public class with no fields or methods.
 */
package com.talbetra.util;

public class DesignTools {
}
