/*
 * Builds the advertising reply endpoint by joining the configured "JQYXAddress" base address with
 * a fixed service path.
 */
package com.jh.market;

import com.jh.common.app.application.AddressConfig;

public interface HttpUtils {
	public final static String AD_URL_BASE = AddressConfig.getInstance()
			.getAddress("JQYXAddress");

	/**
	 * 广告 回复信息
	 */
	public static final String AD_REPLY = AD_URL_BASE
			+ "Pelmedor.AMP.ADM.SV.MessageReplySV.svc/GetReply";
}
