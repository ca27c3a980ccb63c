/*
 * Looks up service addresses by element name in the bundled AddressConfig.xml. It reads the file
 * again through AppSystem on every call, so AppSystem must already have its context. A missing key
 * gives an empty string.
 */
package com.jh.common.app.application;

/**
 * The service addresses, read from assets AddressConfig.xml.
 */
public class AddressConfig {
	private static final String CONFIG_FILE = "AddressConfig.xml";
	private static AddressConfig instance = new AddressConfig();

	public static AddressConfig getInstance() {
		return instance;
	}

	public String getAddress(String key) {
		return AppSystem.getInstance().readXMLFromAssets(CONFIG_FILE, key);
	}

	public String getAPPAddress() {
		return getAddress("APPAddress");
	}
}
