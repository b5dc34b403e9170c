/*
 * Converts dp to whole pixels with the system display density, which is read once when the class
 * loads.
 */
package com.talbetra.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class UiUtil {
	private static final Resources resources = Resources.getSystem();
	private static final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
	private static final float pixelDensity = displayMetrics.density;
	private static final float scaledDensity = displayMetrics.scaledDensity;
	
	public UiUtil(){
		
	}
	
	 public static int dp2px(float dp) {
		 // Adds 0.5 to round: 1.3 dp at density 1.5 gives 2.
		 return (int) (dp*pixelDensity+0.5f);
	 }
}
