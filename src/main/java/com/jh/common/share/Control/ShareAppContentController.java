/*
 * Builds the share-content map for a news item; the map's only entry is under SEND and holds the
 * share text, a space, then the short URL.
 */
package com.jh.common.share.Control;

import java.util.HashMap;

/**
 * 各分享方式的分享内容；本机只用系统的发送意图（SEND）
 */
public class ShareAppContentController {
	public static final int SEND = 0;

	public static HashMap<Integer, String> getShareContentForNews(String shortUrl, String title, String defContent, String shareText, String defActionName) {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(SEND, shareText + " " + shortUrl);
		return map;
	}
}
