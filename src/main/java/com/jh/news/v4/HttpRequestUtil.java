/*
 * Sends request objects to the news service as JSON through the shared web client and returns the
 * raw reply; only getRecommendRead parses it.
 */
package com.jh.news.v4;

import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.com.utils.HttpUtil;
import com.jh.util.GsonUtil;

import java.util.Collections;

/**
 * 新闻服务请求
 */
public class HttpRequestUtil {

	/** 图集的图片和推荐新闻 */
	public static AtlasContentDto getRecommendRead(String newsId) throws JHException {
		return GsonUtil.parseMessage(post(HttpUtil.QUERYPHOTOS, Collections.singletonMap("newsId", newsId)), AtlasContentDto.class);
	}

	/** 以JSON发送req，返回服务端的JSON */
	public static String post(String url, Object req) throws JHException {
		try {
			return ContextDTO.getWebClient().requestGzip(url, GsonUtil.format(req));
		} catch (ContextDTO.UnInitiateException e) {
			// An uninitialised client becomes a JHException, so callers handle one exception type.
			throw new JHException(e);
		}
	}
}
