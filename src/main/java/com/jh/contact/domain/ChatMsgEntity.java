/*
 * Holds one chat message: text, image or sound references, sender id, time, read flag, resend flag
 * and send status, plus display caches. It is Serializable, with the cached Bitmap and
 * SpannableString marked transient so both are null after deserialization. clone relies on
 * Object.clone, a shallow copy, so a clone shares the same ContactDTO and Date instances with the
 * original.
 */
package com.jh.contact.domain;

import android.graphics.Bitmap;
import android.text.SpannableString;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Date;

/**
 * 聊天消息体
 */
public class ChatMsgEntity implements Serializable, Cloneable {

	/**
	 * Values for status; a new entity starts as UPLOADING.
	 */
	public static final int SUCCESS = 1;//消息发送成功
	public static final int FAIL = 2;//消息发送失败
	public static final int UPLOADING = 0;//消息正在发送中
	/**
	 * Values for messageType, which is separate from the type field.
	 */
	public static final int TYPE_COMMON = 1;//普通消息（包括文本，图片，声音等）
	public static final int TYPE_AD = 2;//广告消息

	/**
	 * Fixed value; changing it makes previously serialized entities fail to deserialize.
	 */
	private static final long serialVersionUID = 944509779525267452L;

	private String msgid;
	private String uploadGuid;// 图片上传的时候发送得出的guid值
	private String message;// 消息内容
	private String img;// 图片地址
	private String url;// 声音文件播放地址
	private ContactDTO contactDTO;
	private int type;// 消息类型 1:聊天，2：广告
	private int soundTime;// 声音播放时长
	/**
	 * Kept independently of isComMeg; setting one does not update the other.
	 */
	private boolean isOurSelf = false;//是否是自己发的消息
	private boolean isRead = false;// 是否阅读
	private boolean isShow;// 是否显示重新发送按钮
	/**
	 * A soft reference lets the bitmap be reclaimed under memory pressure, so get() on it can
	 * return null.
	 */
	private transient SoftReference<Bitmap> messageImage;// 消息发来的图片内容
	/**
	 * Stored as an int and defaults to 1, so a new entity counts as received until setComMeg(0) is
	 * called.
	 */
	private int isComMeg = 1;// 是否为接受到的消息 0表示自己发送的消息,1表示接收的消息
	private Date date;
	private String userid;// 用户的id
	private String dateChar;// 显示日期
	private String localPath;//本地预览图片地址
	private int messageType = TYPE_COMMON;// 消息的类型，默认为普通消息
	private int status = UPLOADING;// 消息发送的状态标识
	private boolean isReadFromNewlyContacts = false;

	private transient SpannableString spannableString;

	public String getUploadGuid() {
		return uploadGuid;
	}

	public void setUploadGuid(String uploadGuid) {
		this.uploadGuid = uploadGuid;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isComMeg() {
		// True only for 1; 0 or any other value returns false.
		return isComMeg == 1 ? true : false;
	}

	public int getComMeg() {
		return isComMeg;
	}

	public ContactDTO getContactDTO() {
		return contactDTO;
	}

	public void setContactDTO(ContactDTO contactDTO) {
		this.contactDTO = contactDTO;
	}

	public void setComMeg(int isComMeg) {
		this.isComMeg = isComMeg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(int soundTime) {
		this.soundTime = soundTime;
	}

	public boolean isOurSelf() {
		return isOurSelf;
	}

	public void setOurSelf(boolean isOurSelf) {
		this.isOurSelf = isOurSelf;
	}

	public boolean isRead() {
		return isRead;
	}
	
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	
	public SoftReference<Bitmap> getMessageImage() {
		return messageImage;
	}

	public void setMessageImage(SoftReference<Bitmap> messageImage) {
		this.messageImage = messageImage;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDateChar() {
		return dateChar;
	}

	public void setDateChar(String dateChar) {
		this.dateChar = dateChar;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public boolean isReadFromNewlyContacts() {
		return isReadFromNewlyContacts;
	}

	public void setReadFromNewlyContacts(boolean isReadFromNewlyContacts) {
		this.isReadFromNewlyContacts = isReadFromNewlyContacts;
	}

	public SpannableString getSpannableString() {
		return spannableString;
	}

	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Made public so callers outside the package can copy an entity; since the class
		// implements Cloneable, the declared exception is not thrown here.
		return super.clone();
	}
}
