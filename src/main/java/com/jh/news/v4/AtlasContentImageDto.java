/*
 * One atlas photo. The save flag is transient, so Java serialization leaves it out, and each new
 * object starts with it false.
 */
package com.jh.news.v4;

/**
 * 图集中的一张图片：地址和说明；save记录本次是否已保存到图库
 */
public class AtlasContentImageDto {
	private String Desc;
	private String PhotoAdress;
	private transient boolean save;

	public String getDesc() {
		return Desc;
	}

	public String getPhotoAdress() {
		return PhotoAdress;
	}

	public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}
}
