/*
 * Holds one bottom-menu item: its label, icon type, background order and link. It is Serializable
 * so a whole item can travel as an intent extra.
 */
package com.jh.news.v4.table;

import java.io.Serializable;

/**
 * 底部菜单项：图标类型 0首页 1爆料 2金币 3更多 4自定义链接
 */
public class CusTomTable implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int cusTomIconType;
	private int bgOrder;
	private String url;

	/**
	 * Package-private, so only code in this package, such as TableParser, builds items.
	 */
	CusTomTable(String name, int cusTomIconType, int bgOrder, String url) {
		this.name = name;
		this.cusTomIconType = cusTomIconType;
		this.bgOrder = bgOrder;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public int getCusTomIconType() {
		return cusTomIconType;
	}

	/** 自定义菜单的背景：1、2、3 */
	public int getBgOrder() {
		return bgOrder;
	}

	public String getUrl() {
		return url;
	}
}
