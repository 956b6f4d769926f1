/*
 * Plain holder for a width and a height in pixels or units chosen by its user.
 */
package com.pelsanex.appwheel.utils;

public class ViewDimensionCache {
	
	public int width;
	public int height;
}
