/*
 * Checks the tab table: the parser's list read from XML, and the manager callback that picks a
 * layout by whether a custom tab is present.
 */
package com.jh.news.v4.table;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableTest {

	@Test
	public void parserReadsOneTabOfEachTypeFromAssets() {
		List<CusTomTable> tabs = TableParser.getParser().getCusTomTableFromXML();
		assertEquals(5, tabs.size());
		for (int i = 0; i < 5; i++) {
			// The five tabs come in icon-type order 0 to 4; the last one is the custom tab, with
			// background order 2 and a URL.
			assertEquals(i, tabs.get(i).getCusTomIconType());
		}
		assertEquals(2, tabs.get(4).getBgOrder());
		assertEquals("http://127.0.0.1:18080/files/custom.html", tabs.get(4).getUrl());
	}

	@Test
	public void managerCallsBackWithOrWithoutACustomTab() {
		final List<String> calls = new ArrayList<String>();
		TableManager.getTableManager().setUpdateTableLayout(new TableManager.IUpdateTableLayout() {
			@Override
			public void initMenuHasNotCustomTable(List<CusTomTable> order, View menuView) {
				calls.add("without " + order.size());
			}

			@Override
			public void initMenuHasCustomTable(List<CusTomTable> order, View menuView) {
				calls.add("with " + order.size());
			}
		});
		List<CusTomTable> tabs = new ArrayList<CusTomTable>(Arrays.asList(new CusTomTable("首页", 0, 0, ""),
				new CusTomTable("更多", 3, 0, "")));
		TableManager.getTableManager().setTableOrder(tabs, null);
		// Putting a tab of icon type 4 with a URL in front turns the second call into the
		// custom-tab callback.
		tabs.add(0, new CusTomTable("专题", 4, 1, "http://x/"));
		TableManager.getTableManager().setTableOrder(tabs, null);
		assertEquals(Arrays.asList("without 2", "with 3"), calls);
	}
}
