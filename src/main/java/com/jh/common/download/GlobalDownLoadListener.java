/*
 * The framework's listener told of every download (ImageLoader's).
 */
package com.jh.common.download;

public interface GlobalDownLoadListener extends DownloadListener {
	void setDownloadedSize(String url_or_Guid, float downloadedSize);

	void setDownloadAllSize(String url_or_Guid, float allSize);
}
