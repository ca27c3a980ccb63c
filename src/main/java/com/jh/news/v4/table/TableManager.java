/*
 * Routes a bottom-menu item list to one of two layout callbacks, depending on whether any item has
 * icon type 4. The singleton keeps the single registered callback, so setUpdateTableLayout must be
 * called before setTableOrder.
 */
package com.jh.news.v4.table;

import android.view.View;

import java.util.List;

/**
 * 底部菜单：按有无自定义链接项（类型4）回调更新
 */
public class TableManager {
	private static TableManager tableManager = new TableManager();
	private IUpdateTableLayout updateTableLayout;

	public interface IUpdateTableLayout {
		void initMenuHasNotCustomTable(List<CusTomTable> order, View menuView);

		void initMenuHasCustomTable(List<CusTomTable> order, View menuView);
	}

	public static TableManager getTableManager() {
		return tableManager;
	}

	public void setUpdateTableLayout(IUpdateTableLayout updateTableLayout) {
		this.updateTableLayout = updateTableLayout;
	}

	public void setTableOrder(List<CusTomTable> order, View menuView) {
		for (CusTomTable table : order) {
			// Stops at the first type-4 item, so one callback fires even when there are several.
			if (table.getCusTomIconType() == 4) {
				updateTableLayout.initMenuHasCustomTable(order, menuView);
				return;
			}
		}
		updateTableLayout.initMenuHasNotCustomTable(order, menuView);
	}
}
