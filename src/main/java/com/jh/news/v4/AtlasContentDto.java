/*
 * Result of the photo-atlas query: a success flag, a message and a list of beans, each carrying
 * the atlas photos and related news items. Bean is an inner, non-static class, so each of its
 * instances belongs to an enclosing AtlasContentDto.
 */
package com.jh.news.v4;

import com.jh.news.news.model.ReturnNewsDTO;

import java.util.List;

/**
 * 图集（QueryPhotos的结果）：图片和推荐新闻
 */
public class AtlasContentDto {
	private boolean IsSuccess;
	private String Message;
	private List<Bean> Data;

	public void setIsSuccess(boolean isSuccess) {
		IsSuccess = isSuccess;
	}

	public String getMessage() {
		return Message;
	}

	public List<Bean> getData() {
		return Data;
	}

	public void setData(List<Bean> data) {
		Data = data;
	}

	public class Bean {
		private List<AtlasContentImageDto> PhotosList;
		private List<ReturnNewsDTO> NewsList;

		public List<AtlasContentImageDto> getPhotosList() {
			return PhotosList;
		}

		public void setPhotosList(List<AtlasContentImageDto> photosList) {
			PhotosList = photosList;
		}

		public List<ReturnNewsDTO> getNewsList() {
			return NewsList;
		}
	}
}
