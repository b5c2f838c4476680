/*
 * Plain holder pairing a display name with a url string.
 */
package com.fenverix.android.woodfilemanager.bean;

public class Bookmark {
	public String name;
	public String url;
}
