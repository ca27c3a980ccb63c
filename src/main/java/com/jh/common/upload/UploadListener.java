/*
 * The framework's upload callback (what ChatMsgAdapter implements).
 */
package com.jh.common.upload;

public interface UploadListener {
	void success(String filePath, String uploadSrc);

	void failed(String filePath, Exception e);

	void setUploadedSize(float uploadedSize);

	void setUpAllSize(float upAllSize);
}
