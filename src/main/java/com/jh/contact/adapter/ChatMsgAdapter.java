/*
 * Binds a list of chat messages to left and right row layouts, drawing text with emoji spans,
 * images, and voice clips with a play animation, plus a resend mark on failed own messages and a
 * dot on unread ones. Own messages go out through a single executor: text is sent straight over
 * the socket, while voice and image files are uploaded first and a copy carrying the uploaded URL
 * is sent. Each socket send registers the entity under a fresh message id, so the receipt callback
 * registered in the constructor can persist its state. Emoji conversion and database writes run on
 * an eight-thread pool, and results that touch views come back through a Handler.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.image.ImageLoader;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.protocal.ContactReqHandler;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.contact.R;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.ContactDetailComMegStateThread;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NetUtils;
import com.jh.contact.util.ViewUtil;
import com.jh.contact.view.SoundRecordingView;
import com.jh.exception.JHException;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Rows in display order. Positions stored as view tags index straight into this list, so
	 * removing or reordering items changes which entity a tag points at.
	 */
	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;
	/**
	 * Base width in pixels of a voice bar before the per-second growth is added; see
	 * setAudioLayoutParams.
	 */
	private int defaultWidth = 38;
	/**
	 * This and the next two values are the what codes the handler checks: finished emoji text, a
	 * loaded bitmap, and a plain redraw after a send status change.
	 */
	private int SpannableMake = 8;
	private int ImageMake = 6;
	private int CommegMake = 68;
	private CellphonePropertiesUtils.Screen screen;
	private AudioTool audioTool;
	private AnimationDrawable animDance;
	private Context context;
	private Map<String, ChatMsgEntity> ContactReqMap;// 没有回执成功的列表
	/**
	 * The voice icon that is animating now, or null. It ties one playing clip to its view, so a
	 * second tap on the same icon stops playback.
	 */
	private ImageView cacheImageView;
	/**
	 * View type ids returned by getItemViewType. They must lie in 0 to getViewTypeCount() - 1, so
	 * they are 0 and 1.
	 */
	private int LEFTTYPE = 0;
	private int RIGHTTYPE = 1;
	/**
	 * Eight-thread pool for emoji span building and database writes, so that work stays off the
	 * caller's thread.
	 */
	private ExecutorService executorService;
	private int widthPerSecond;// 语音条每秒增加的宽度
	private String userPhotoUrl;// 用户头像地址
	private String userName;// 用户的名字

	/**
	 * Reads the current user's avatar and name once from settings. If no name is stored, it falls
	 * back to the login name, or to a fixed placeholder when nobody is logged in.
	 */
	public ChatMsgAdapter(Context context) {
		coll = new ArrayList<ChatMsgEntity>();
		AdvertiseSetting setting = AdvertiseSetting.getInstance(context);
		userPhotoUrl = setting.getUserHead(ContextDTO.getCurrentUserId());
		userName = setting.getUserName(ContextDTO.getCurrentUserId());
		if(TextUtils.isEmpty(userName)){
			if(ILoginService.getIntance().isUserLogin()){
				userName = ILoginService.getIntance().getLoginUserName();
			}else{
				userName = "匿名用户";
			}
		}
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		widthPerSecond = 2;
		audioTool = AudioTool.getInstance();
		executorService = Executors.newFixedThreadPool(8);
		// Registering the receipt callback here makes this adapter the receiver of send receipts
		// from the socket singleton.
		SocketApi.getInstance(context).setContactReqCallBack(callBack);
		ContactReqMap = new ConcurrentHashMap<String, ChatMsgEntity>();
		screen = CellphonePropertiesUtils.getScreenPix(context);
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Own messages use the right-hand layout and others the left. The null branch defers to
		// the base class.
		int type = RIGHTTYPE;
		if (coll != null) {
			ChatMsgEntity entity = coll.get(position);
			if (entity.isOurSelf()) {
				type = RIGHTTYPE;
			} else {
				type = LEFTTYPE;
			}
		} else {
			type = super.getItemViewType(position);
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {// 总共有多少条目类型
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (coll != null && coll.size() > 0) {
			final ChatMsgEntity entity = coll.get(position);
			if (entity != null) {
				boolean isOurSelf = entity.isOurSelf();
				int layouttype = getItemViewType(position);
				// Rows are inflated only when no recycled view is supplied. A recycled view of the
				// matching type brings its holder through the view tag, which is why
				// getViewTypeCount reports both types.
				if (convertView == null) {
					// 自己的消息
					if (layouttype == RIGHTTYPE) {
						convertView = mInflater
								.inflate(
										R.layout.chatting_item_msg_text_right,
										null);
						holder = createViewHolder(convertView);
					} else if (layouttype == LEFTTYPE) {
						convertView = mInflater.inflate(
								R.layout.chatting_item_msg_text_left, null);
						holder = createViewHolder(convertView);
					}
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (isOurSelf) {// 如果是我自己的话显示的是自己的头像
					showImageOrName(holder.chatHeadsculpture,
							holder.chatHeadsculpture_tv, userPhotoUrl, userName);
				} else {
					if (entity.getContactDTO() != null) {
						showImageOrName(holder.chatHeadsculpture,
								holder.chatHeadsculpture_tv, entity
										.getContactDTO().getUrl(), entity
										.getContactDTO().getName());
					}
				}
				// Type 2 is drawn as voice, 3 as an image, and any other value as text.
				int type = entity.getType();
				holder.chatLayout.setTag(R.id.key, null);// 复用的语音条目不再响应点击
				if (type == 2) {// 语音
					holder.chatMessageImage.setVisibility(View.GONE);
					holder.chatMessage.setVisibility(View.GONE);
					holder.chatMessageAudio.setVisibility(View.VISIBLE);
					holder.chatMessageSoundTime.setVisibility(View.VISIBLE);
					holder.chatMessageSoundTime.setText(entity.getSoundTime()
							+ "\"");
					// The row layout carries the position and its audio icon, so the shared click
					// listener can find the entity and animate the right view.
					holder.chatLayout.setTag(R.id.key, Integer.valueOf(position));
					holder.chatLayout.setTag(R.id.chat_message_audio,
							holder.chatMessageAudio);
					holder.chatLayout.setOnClickListener(onClickListener);
					// Bar width grows with clip length: a 10-second clip gives 38 + 2 × 10 = 58
					// pixels.
					setAudioLayoutParams(
							holder.chatMessageAudio,
							entity.getSoundTime());
				} else if (type == 3) {// 图片
					holder.chatMessageSoundTime.setVisibility(View.GONE);
					holder.chatMessageAudio.setVisibility(View.GONE);
					holder.chatMessageImage.setVisibility(View.VISIBLE);
					holder.chatMessage.setVisibility(View.GONE);
					// The entity itself is the tag. The click listener checks this tag first and
					// opens the full-screen viewer.
					holder.chatMessageImage.setTag(
							R.id.chat_message_image, entity);
					holder.chatMessageImage.setOnClickListener(onClickListener);
					final String path = entity.getMessage();
					if (!TextUtils.isEmpty(path)) {
						ImageLoader.load(context, holder.chatMessageImage, path,
								R.drawable.transparent, 100, 100);
					}
				} else {// Text消息
					holder.chatMessageSoundTime.setVisibility(View.GONE);
					holder.chatMessageAudio.setVisibility(View.GONE);
					holder.chatMessageImage.setVisibility(View.GONE);
					holder.chatMessage.setVisibility(View.VISIBLE);
					// Tagging the TextView with its entity lets the handler drop emoji text that
					// finishes after the view has been rebound to another message.
					holder.chatMessage.setTag(R.id.chat_message, entity);
					// A span built once is cached on the entity, so only the first bind of a
					// message containing both brackets runs the background conversion.
					if (entity.getSpannableString() == null) {
						final String message = entity.getMessage();
						if (message.contains("[") && message.contains("]")) {// 表情
							toSpannableString(entity, holder.chatMessage);
						} else {
							holder.chatMessage.setText(message);
						}
					} else {
						holder.chatMessage.setText(entity.getSpannableString());
					}
				}
				if (!TextUtils.isEmpty(entity.getDateChar())) {
					holder.chatMessageTime.setText(entity.getDateChar());
					holder.chatMessageTime.setVisibility(View.VISIBLE);
				} else {
					holder.chatMessageTime.setVisibility(View.GONE);
				}
				if (isOurSelf) {// 自己的消息显示发送失败标记，他人的消息显示未读标记
					// An own message whose send state is not set shows the failure icon, tagged
					// with its position so that a tap resends it.
					if (!entity.isComMeg()) {
						holder.chatUploadFailOrUnread.setVisibility(View.VISIBLE);
						holder.chatUploadFailOrUnread
								.setImageResource(R.drawable.send_fail);
						holder.chatUploadFailOrUnread.setTag(R.id.key, Integer.valueOf(position));
						holder.chatUploadFailOrUnread.setOnClickListener(onClickListener);
					} else {
						holder.chatUploadFailOrUnread.setVisibility(View.GONE);
					}
				} else {
					// Messages from others show a red dot until they are marked read, which
					// happens when a voice clip is played.
					if (!entity.isRead()) {// 是不是未读
						holder.chatUploadFailOrUnread.setVisibility(View.VISIBLE);
						holder.chatUploadFailOrUnread
								.setImageResource(R.drawable.hongdian);
					} else {
						holder.chatUploadFailOrUnread.setVisibility(View.GONE);
					}
				}
			}
		}
		// Both listeners return false, so touch and long-press events still reach the list.
		convertView.setOnTouchListener(onTouchListener);
		convertView.setOnLongClickListener(longClickListener);
		return convertView;
	}

	/**
	 * Height is fixed at 36 pixels while width follows clip length. LinearLayout.LayoutParams take
	 * pixel values.
	 */
	private void setAudioLayoutParams(ImageView imageView, int audiosize) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				defaultWidth + widthPerSecond * audiosize,
				36);
		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * Looks up each child once and stores the holder as the row's tag. The link touch listener,
	 * the image long-click listener and the text width cap are set only here, because recycled
	 * rows keep them.
	 */
	private ViewHolder createViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.chatLayout = (LinearLayout) convertView
				.findViewById(R.id.chat_layout);
		holder.chatHeadsculpture = (ImageView) convertView
				.findViewById(R.id.chat_headsculpture_iv);
		holder.chatHeadsculpture_tv = (TextView) convertView
				.findViewById(R.id.chat_headsculpture_tv);
		holder.chatMessage = (TextView) convertView
				.findViewById(R.id.chat_message);
		holder.chatMessageSoundTime = (TextView) convertView
				.findViewById(R.id.chat_message_soundtime);
		holder.chatUploadFailOrUnread = (ImageView) convertView
				.findViewById(R.id.chat_uploadfailorunread);
		holder.chatMessageAudio = (ImageView) convertView
				.findViewById(R.id.chat_message_audio);
		holder.chatMessageImage = (ImageView) convertView
				.findViewById(R.id.chat_message_image);
		holder.chatMessageTime = (TextView) convertView
				.findViewById(R.id.chat_time);
		holder.chatMessage.setOnTouchListener(ViewUtil.getInstance()
				.getLinkedTextViewListener());
		holder.chatMessageImage.setOnLongClickListener(longClickListener);
		convertView.setTag(holder);
		setViewWidth(holder.chatMessage);
		return holder;
	}

	private void setViewWidth(TextView textView) {
		// Caps message text at a third of the screen width, e.g. 360 pixels on a 1080-pixel-wide
		// screen.
		textView.setMaxWidth(screen.widthPixels / 3);
	}

	/**
	 * Shared by image views, voice rows and failure icons. It tells them apart by which tag is set
	 * and by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			final Object object = v.getTag(R.id.chat_message_image);
			final Object object2 = v.getTag(R.id.key);
			if (object != null && object instanceof ChatMsgEntity) {
				// 图片点击
				final ChatMsgEntity entity = (ChatMsgEntity) object;
				if (entity.getType() == 3) {
					final String path = entity.getMessage();
					showImage(path);
				}
			} else if (object2 != null && object2 instanceof Integer) {
				// 文字点击事件以及声音点击事件
				final Integer position = (Integer) object2;
				if(position != null ){
					final ChatMsgEntity entity = coll.get(position.intValue());
					// A resend first sets state 1 and redraws, so the failure icon disappears
					// before the send is tried again.
					if (v.getId() == R.id.chat_uploadfailorunread) {// 发送失败的重发
						if(entity.isOurSelf()){
							entity.setComMeg(1);
							notifyDataSetChanged();
							SendMessage(entity);
						}
					} else {
						if (entity.getType() == 3) {// 图片
							final String path = entity.getMessage();
							showImage(path);
						} else if (entity.getType() == 2) {// 语音
							ImageView imageView = (ImageView) v
									.getTag(R.id.chat_message_audio);
							// The icon's plain tag holds the position, so startAnim and stopAnim
							// can choose the left or right drawables.
							imageView.setTag(position);
							// Tapping the icon that is animating while audio plays stops both. Any
							// other tap stops the old animation and starts this clip.
							if (isPlayAnim(imageView) && audioTool.isPlaying()) {
								stopAnim();
								audioTool.StopPlayRecord();
							} else {
								if (audioTool.isPlaying()) {
									stopAnim();
								}

								if (cacheImageView != null) {
									stopAnim();
								}
								if (!TextUtils.isEmpty(entity.getMessage())) {
									cacheImageView = imageView;
									startAnim();
									try {
										audioTool.playAudioFileAsy(context,
												completionListener,
												entity.getMessage());
									} catch (Exception e) {
										e.printStackTrace();
										stopAnim();
									}
									if (!entity.isRead()) {
										entity.setRead(true);
										ChangeRead(entity);
										notifyDataSetChanged();
									}
								}
								// Remote clips are also downloaded into the local sound folder. On
								// success, the entity's message becomes the local path and the
								// database row is updated.
								if (!isLocalSound(entity.getMessage())) {
									downloadSound(
											entity,
											0,
											SoundRecordingView
													.getSoundPath(context));
								}
							}
						}
					}
				}
			}
		}
	};

	/**
	 * When playback ends, it resets whichever icon is animating.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			stopAnim();
		}
	};

	private boolean isPlayAnim(ImageView imageView) {
		return imageView == cacheImageView;
	}

	/**
	 * Swaps in the right or left animation-list drawable, then starts it. The cast requires the
	 * drawable to be an AnimationDrawable.
	 */
	private void startAnim() {
		if (cacheImageView != null) {
			Integer tag = (Integer) cacheImageView.getTag();
			if (tag != null) {
				ChatMsgEntity entity = coll.get(tag.intValue());
				if (entity != null && entity.isOurSelf()) {
					cacheImageView.setImageResource(R.drawable.voicechatanimationlist);
				} else {
					cacheImageView.setImageResource(R.drawable.leftvoicechatanimationlist);
				}
			}
			animDance = (AnimationDrawable) cacheImageView.getDrawable();
			if (animDance != null)
				animDance.start();
		}
	}

	/**
	 * Restores the static icon for the message's side and clears the animating view, so afterwards
	 * isPlayAnim returns false for every icon.
	 */
	public void stopAnim() {
		if (cacheImageView != null) {
			Integer tag = (Integer) cacheImageView.getTag();
			if (tag != null) {
				ChatMsgEntity entity = coll.get(tag.intValue());
				if (entity != null && entity.isOurSelf()) {
					cacheImageView.setImageResource(R.drawable.voicechaticon);
				} else {
					cacheImageView.setImageResource(R.drawable.leftvoicechaticon);
				}
			}
			if (animDance != null) {
				animDance.stop();
				animDance = null;
			}
			cacheImageView = null;
		}
	}

	/**
	 * Opens the image viewer with a one-item path list. An empty path opens nothing.
	 */
	private void showImage(String path) {
		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent();
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(path);
			intent.putExtra("image", path);
			intent.putStringArrayListExtra("paths", imageUrls);
			intent.putExtra("show", false);
			intent.setClass(context, ImageShowActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Sets send state 1, the same value the resend path uses, before anything else. Own messages
	 * are sent before they are appended; incoming ones are only shown. The list scrolls to the
	 * last row now and again 300 ms later through the handler.
	 */
	public synchronized void addItem(ChatMsgEntity msgEntity, final ListView listView) {
		msgEntity.setComMeg(1);
		if(msgEntity.isOurSelf()){
			SendMessage(msgEntity);
		}
		coll.add(msgEntity);
		notifyDataSetChanged();
		listView.setSelection(getCount() - 1);
		listView.setItemChecked(getCount() - 1, true);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				listView.setSelection(getCount() - 1);
			}
		}, 300);
	}

	/**
	 * 没有头像时显示名字的最后一个字
	 */
	private void showImageOrName(ImageView imageView, TextView textView,
			String url, String name) {
		if (TextUtils.isEmpty(url)) {// 没有图片
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(name)) {// 有名字
				// Shows only the last character: a name "Alice" yields "e", and a one-character
				// name is shown whole.
				String newname = name.substring(name.length() > 1
						? name.length() - 1 :0);
				textView.setText(newname);
			} else {
				textView.setText("名");
			}
		} else {// 有头像图片
			textView.setText("");
			textView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.load(context, imageView, url, 0, 100, 100);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param entity
	 */
	private void SendMessage(ChatMsgEntity entity) {
		// With no network, no send is attempted: state 2 is set, the list is redrawn and a short
		// toast is shown. Otherwise a SendMessageTask goes to the single executor.
		if (NetUtils.isNetworkConnected(context)) {
			SendMessageTask task = new SendMessageTask(entity);
			executor.executeTaskIfNotExist(task);
		} else {
			entity.setComMeg(2);
			notifyDataSetChanged();
			BaseToastV.getInstance(context).showToastShort("发送失败");
		}
	}

	/**
	 * 下载声音,当es卡不存在或者手机内存不足时，下载有可能会失败
	 */
	public void downloadSound(final ChatMsgEntity entity,
			final int howmanytimes, final String path) {
		// A path starting with "null" is treated as missing storage, and only a toast is shown.
		if (path.startsWith("null")) {
			BaseToastV.getInstance(AppSystem.getInstance().getContext())
					.showToastShort("SD卡不存在");
		} else {
			// The saved file name is the part of the URL after its last slash, so a URL ending in
			// /a/b.amr is saved as path + b.amr.
			DownloadService.getInstance().executeDownloadTask(
					entity.getMessage(), path + entity.getMessage().substring(entity.getMessage().lastIndexOf("/") + 1), new DownloadListener() {
						@Override
						public void success(String srcUrl, String saveLocation) {
							entity.setMessage(saveLocation);
							entity.setShow(true);
							if (entity.getType() == 2) {
								ChangeSoundPath(entity);
							}
							notifyDataSetChanged();
						}

						@Override
						public void setDownloadedSize(float downloadedSize) {

						}

						@Override
						public void setDownAllSize(float downLoadAllSize) {

						}

						@Override
						public void failed(String srcUrl, Exception e) {
							// Retries with the counter raised by one. Starting from 0, failures at
							// counts 0, 1 and 2 retry, which gives at most four attempts in all.
							if (howmanytimes <= 2) {
								downloadSound(entity, howmanytimes + 1, path);
							}
						}
					});
		}
	}

	/**
	 * 发送文字消息或者语音
	 * 
	 * @param entity
	 */
	private void SendNetMessage(ChatMsgEntity entity) {
		// Messages without a contact are skipped. The body carries the sender, type, text or file
		// URL, clip length, avatar and name, and is serialized to JSON.
		if (entity.getContactDTO() != null) {
			MessageBody body = new MessageBody();
			String msgId = UUID.randomUUID().toString();
			body.setDate(entity.getDate().getTime());
			body.setFromid(ContextDTO.getUserId());
			body.setSoundtime(entity.getSoundTime());
			body.setMessage(entity.getMessage());
			body.setType(entity.getType());
			body.setIconPath(userPhotoUrl);
			body.setUserName(userName);
			body.setMsgId(msgId);
			String message = GsonUtil.format(body);
			// The entity is registered under its id before sending, so the receipt callback can
			// find it. That callback removes the entry on success.
			ContactReqMap.put(msgId, entity);
			try {
				SocketApi.getInstance(context).sendMessage(ContextDTO.getUserId(),
						message, entity.getContactDTO().getUserid(),
						AppSystem.getInstance().getAppId(), msgId);
			} catch (Exception e) {
				e.printStackTrace();
				// Only a throwing send marks the message failed here; the list is redrawn through the
				// handler so the resend mark shows.
				entity.setComMeg(2);
				handler.sendEmptyMessage(CommegMake);
			}
		}
	}

	/**
	 * 表情转化问转格式化字符显示
	 * 
	 * @param entity
	 * @param textView
	 */
	private void toSpannableString(final ChatMsgEntity entity,
			final TextView textView) {
		// The span is stored on the entity on a worker thread. The TextView is touched only on the
		// handler's thread.
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				Bean bean = new Bean();
				bean.spannableString = FaceConversionUtil.getInstace()
						.getExpressionString(context, entity.getMessage());
				bean.textView = textView;
				bean.entity = entity;
				entity.setSpannableString(bean.spannableString);
				Message msg = handler.obtainMessage();
				msg.what = SpannableMake;
				msg.obj = bean;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 修改声音路径
	 */
	private void ChangeSoundPath(final ChatMsgEntity entity) {
		// Persists the downloaded local path on the pool. Exceptions are printed and otherwise
		// ignored.
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					ContactDetailHelper.getInstance(context).updateSoundPath(
							entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 将是否是已读的状态改为已读
	 */
	private void ChangeRead(final ChatMsgEntity entity) {
		// Persists the read flag on the pool, so the red dot stays cleared after reload.
		// Exceptions are printed and ignored.
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					ContactDetailHelper.getInstance(context).updateRead(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 更改发送状态
	 */
	private void ChangeCommegState(final ChatMsgEntity entity) {
		// Persists the send state once a receipt confirms delivery. Exceptions are printed and
		// ignored.
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					ContactDetailHelper.getInstance(context)
							.updateIsCommegState(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 判断声音路径是否是本地声音
	 * 
	 * @param path
	 * @return
	 */
	private boolean isLocalSound(String path) {
		if (TextUtils.isEmpty(path) || !path.toUpperCase().startsWith("HTTP"))
			return true;
		else
			return false;
	}

	/**
	 * Only successful receipts are handled: the entity's state is persisted and its id is dropped.
	 * A failed or unknown receipt leaves the map unchanged.
	 */
	private ContactReqHandler.ContactReqCallBack callBack = new ContactReqHandler.ContactReqCallBack() {
		@Override
		public void Call(Boolean success, String msgId) {
			// 回执
			if (success) {
				ChatMsgEntity entity = ContactReqMap.get(msgId);
				if (entity != null) {
					ChangeCommegState(entity);
					ContactReqMap.remove(msgId);
				}
			}
		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};

	/**
	 * Carries a finished span back to the handler, together with the view and entity it was built
	 * for.
	 */
	class Bean {
		SpannableString spannableString;
		TextView textView;
		ChatMsgEntity entity;
	}

	class ImageBean {
		Bitmap bitmap;
		ImageView imageView;
		ChatMsgEntity entity;
	}

	/**
	 * Child views of one row, found once in createViewHolder and reused each time the row is
	 * rebound.
	 */
	class ViewHolder {
		private TextView chatHeadsculpture_tv;
		private ImageView chatHeadsculpture;
		private TextView chatMessage;
		private TextView chatMessageSoundTime;
		private TextView chatMessageTime;
		private ImageView chatUploadFailOrUnread;
		private LinearLayout chatLayout;
		private ImageView chatMessageAudio;
		private ImageView chatMessageImage;
	}
	
	/**
	 * Built on the thread that creates the adapter, using that thread's looper. Returning false
	 * lets the Handler's own handleMessage run as well.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			if (msg.what == SpannableMake) {
				Bean bean = (Bean) msg.obj;
				ChatMsgEntity entity2 = bean.entity;
				ChatMsgEntity tag = (ChatMsgEntity) bean.textView
						.getTag(R.id.chat_message);
				// The identity check skips the text if the view has since been bound to a
				// different entity.
				if (entity2 == tag) {
					bean.textView.setText(bean.spannableString);
				}
			}

			if (ImageMake == msg.what) {
				ImageBean bean = (ImageBean) msg.obj;
				ChatMsgEntity entity2 = bean.entity;
				ChatMsgEntity tag = (ChatMsgEntity) bean.imageView
						.getTag(R.id.chat_message_image);
				if (entity2 == tag && bean.bitmap != null) {
					bean.imageView.setImageBitmap(bean.bitmap);
				}
			}
			// Redraws rows after a send state changes off the handler's thread.
			if(CommegMake == msg.what){
				notifyDataSetChanged();
			}
			return false;
		}
	});

	/**
	 * 根据位置获取相应的项目
	 */
	public synchronized ChatMsgEntity getItemChat(int position) {
		return coll.get(position);
	}

	/**
	 * 获取全部数据列表
	 * 
	 * @return
	 */
	public List<ChatMsgEntity> getList() {
		// Returns the live list, not a copy. Changes made through it appear only after
		// notifyDataSetChanged.
		return coll;
	}

	/**
	 * Executor built with 1, used only to run SendMessageTask instances.
	 */
	private ConcurrenceExcutor executor = new ConcurrenceExcutor(1);

	private class SendMessageTask extends BaseTask {

		private ChatMsgEntity chatMsgEntity;

		public SendMessageTask(ChatMsgEntity chatMsgEntity) {
			this.chatMsgEntity = chatMsgEntity;
		}

		@Override
		public void doTask() throws JHException {
			if (chatMsgEntity != null) {
				// Type 1 goes straight to the socket. Voice and image files must be uploaded
				// first.
				if (chatMsgEntity.getType() == 1) {
					SendNetMessage(chatMsgEntity);
				} else {
					sendQueueMessage(chatMsgEntity);
				}
			}
		}
	}

	/***
	 * 发送声音和图片信息服务器信息
	 */
	private void sendQueueMessage(final ChatMsgEntity entity) {
		String filePath = entity.getMessage();
		if(!TextUtils.isEmpty(filePath)){
			// Uploads the local file under its own file name and a new GUID. An empty path sends
			// nothing.
			UpLoadService.getInstance().syncRetryUploadTask(filePath,filePath.substring(filePath.lastIndexOf("/") + 1),GUID.getGUID(),new UploadListener() {
						
						@Override
						public void success(String filePath, String uploadSrc) {
							try {
								entity.setComMeg(1);
								// A clone carries the uploaded URL, so the displayed entity keeps
								// its local path. The clone's state after sending is copied back.
								ChatMsgEntity msgEntity = (ChatMsgEntity) entity.clone();
								msgEntity.setMessage(uploadSrc);
								SendNetMessage(msgEntity);
								entity.setComMeg(msgEntity.getComMeg());// 发送失败时标在显示的消息上
							} catch (Exception e) {
								e.printStackTrace();
							}
							// After the upload succeeds, the entity's send state is written to the
							// database on the pool.
							executorService.submit(new ContactDetailComMegStateThread(entity, context));
						}
						
						@Override
						public void setUploadedSize(float uploadedSize) {
					
						}
						
						@Override
						public void setUpAllSize(float uploadedSize) {

						}
						
						@Override
						public void failed(String filePath, Exception e) {
							// An upload failure sets state 2 and redraws through the handler, so
							// the failure icon offers a resend.
							entity.setComMeg(2);
							handler.sendEmptyMessage(CommegMake);
						}
					});
		}
	}
}
