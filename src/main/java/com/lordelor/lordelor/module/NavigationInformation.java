/*
 * Plain data record for one navigation entry: icon resource ID, title and icon color.
 */
package com.lordelor.lordelor.module;

public class NavigationInformation {
	
	/** ICON的资源ID*/
	public int resId;
	/** 标题*/
	public String title;
	/** 图标的颜色*/
	public int color;
}
