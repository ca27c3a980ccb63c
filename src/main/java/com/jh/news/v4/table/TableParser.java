/*
 * Builds the bottom-menu item list from the tables.xml asset, turning each table element into one
 * CusTomTable from its name, type, bgOrder and url attributes. Any failure is printed, and the
 * items read before it are returned. Callers therefore get a possibly empty list rather than an
 * exception.
 */
package com.jh.news.v4.table;

import com.jh.common.app.application.AppSystem;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 读取assets的tables.xml：每个table是一个底部菜单项（name、type、bgOrder、url）
 */
public class TableParser {
	private static TableParser parser = new TableParser();

	public static TableParser getParser() {
		return parser;
	}

	public List<CusTomTable> getCusTomTableFromXML() {
		List<CusTomTable> tables = new ArrayList<CusTomTable>();
		try {
			InputStream in = AppSystem.getInstance().getContext().getAssets().open("tables.xml");
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("table");
			in.close();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				tables.add(new CusTomTable(e.getAttribute("name"), Integer.parseInt(e.getAttribute("type")),
						e.hasAttribute("bgOrder") ? Integer.parseInt(e.getAttribute("bgOrder")) : 0, e.getAttribute("url")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tables;
	}
}
