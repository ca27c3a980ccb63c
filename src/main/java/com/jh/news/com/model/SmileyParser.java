/*
 * Hands comment text to the chat module's FaceConversionUtil, using the application context from
 * AppSystem. News comments therefore use the same emoji table and sizes as chat, and null text
 * gives an empty result.
 */
package com.jh.news.com.model;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.util.FaceConversionUtil;

/**
 * 把评论中的表情代码（如"[微笑]"）换成图片，用聊天模块的表情表
 */
public class SmileyParser {
	private static SmileyParser instance = new SmileyParser();

	public static SmileyParser getInstance() {
		return instance;
	}

	public CharSequence replace(String text) {
		return FaceConversionUtil.getInstace().getExpressionString(AppSystem.getInstance().getContext(), text);
	}
}
