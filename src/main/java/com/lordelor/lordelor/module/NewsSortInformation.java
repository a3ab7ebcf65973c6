package com.lordelor.lordelor.module;

/**
 * Channel description; sortId is the string sent to the server, while id is only a local
 * identifier.
 */
public class NewsSortInformation {

	/** 频道信息ID*/
	public int id;
	/** 频道名称*/
	public String title;
	/** 频道ID*/
	public String sortId;
	/** 是否设为默认显示的频道*/
	public boolean defaultValue;
	/** 频道新闻的type */
	public NewsSortType type;
	
	/** 定义频道新闻的类型*/
	public enum NewsSortType {
		SORT_TYPE_NORMAL,
		/**
		 * Channels marked with the special type are expected to be handled differently from normal
		 * channels.
		 */
		SORT_TYPE_SPECIAL_FINANCE, // 特殊频道——财经
	}
}
