/*
 * One column's id and display name, parsed from the column list response.
 */
package com.jh.news.imageandtest.bean;

/**
 * 栏目
 */
public class SideiItemDto {
	private String PartId;
	private String PartName;

	public String getPartId() {
		return PartId;
	}

	public String getPartName() {
		return PartName;
	}
}
