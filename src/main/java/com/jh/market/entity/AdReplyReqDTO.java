/*
 * Request body for an ad reply, turned into JSON by Gson; the field names become the JSON keys.
 * The fields are set only through setters. AdReplyDTO is an inner class, so it must be created
 * through an outer instance.
 */
package com.jh.market.entity;

/**
 * 广告回复请求: the body posted to HttpUtils.AD_REPLY,
 * {"dto":{"content","msgId","msgType","pic","userId"}}.
 */
public class AdReplyReqDTO {
	private AdReplyDTO dto;

	public void setDto(AdReplyDTO dto) {
		this.dto = dto;
	}

	/**
	 * Not static, so callers write adReplyReqDTO.new AdReplyDTO() and then pass the result to
	 * setDto.
	 */
	public class AdReplyDTO {
		private String content;
		private String msgId;// 回复的广告
		private int msgType;// 1文本 2图片
		private String pic;
		private String userId;

		public void setContent(String content) {
			this.content = content;
		}

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

		public void setMsgType(int msgType) {
			this.msgType = msgType;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
}
