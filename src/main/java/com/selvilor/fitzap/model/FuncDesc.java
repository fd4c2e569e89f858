/*
 * Pairs an image resource id with a display name for one function.
 */
package com.selvilor.fitzap.model;

public class FuncDesc {

	public FuncDesc(int imgResId, String name) {
		this.ImgResId = imgResId;
		this.Name = name;
	}

	public int ImgResId;
	public String Name;

}
