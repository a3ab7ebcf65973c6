/*
 * Plain data record for a location entry: ID, name, resource ID and default flag.
 */
package com.lordelor.lordelor.module;

public class LocationInformation {

	/** 位置信息ID*/
	public int id;
	/** 位置信息名称*/
	public String name;
	/** 位置信息资源ID*/
	public int resId;
	/** 是否设为默认显示的位置*/
	public boolean defaultValue;
}
