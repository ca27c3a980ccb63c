/*
 * The framework's download callback (what ChatMsgAdapter and
 * AtlasContentActivity implement).
 */
package com.jh.common.download;

public interface DownloadListener {
	void setDownloadedSize(float downloadedSize);

	void setDownAllSize(float downLoadAllSize);

	void success(String srcUrl, String saveLocation);

	void failed(String srcUrl, Exception e);
}
