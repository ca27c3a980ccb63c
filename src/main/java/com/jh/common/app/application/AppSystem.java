package com.jh.common.app.application;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Holds the application context and reads the settings shipped in assets.
 */
public class AppSystem {
	private static final String APP_ID_FILE = "appId.xml";
	private static AppSystem instance = new AppSystem();
	private Context context;

	public static AppSystem getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The text of the first element named key in the assets XML file, or "" when there is none.
	 */
	public String readXMLFromAssets(String assetFile, String key) {
		try {
			InputStream in = context.getAssets().open(assetFile);
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				NodeList nodes = doc.getElementsByTagName(key);
				return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getAppId() {
		return readXMLFromAssets(APP_ID_FILE, "appId");
	}
}
