/*
 * Holds one HTML fragment plus a type constant marking it as a paragraph or an image.
 */
package com.lordelor.lordelor.module;

public class HtmlTagItem {

	public static final int TYPE_PAGAGRAPH = 0;
	public static final int TYPE_IMAGE = 1;
	
	/** 类型，用常量表示*/
	public int type;
	/** html片段*/
	public String htmlContent;
}
