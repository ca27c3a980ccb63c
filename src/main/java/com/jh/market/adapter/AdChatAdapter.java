/*
 * Feeds a chat ListView with the ChatMsgEntity rows in messageList, which callers fill through
 * getMessageList and then refresh with notifyDataSetChanged. getView picks a right-hand layout for
 * the user's own messages and a left-hand one for others. It builds or reuses a ViewHolder, then
 * runs small setters for head, time, text, image, send-failure icon and ad link. Click listeners
 * read the entity or path stored as the tapped view's tag: the failure icon rebuilds a reply
 * request and passes it to the activity, the image opens a viewer, and the link button opens a
 * browser. The constructor caches the current user's head URL and name, so own rows need no lookup
 * per row.
 */
package com.jh.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.ViewUtil;
import com.jh.market.R;
import com.jh.market.activity.AdvertisiterChatActivity;
import com.jh.market.entity.AdReplyReqDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdChatAdapter extends BaseAdapter {
	private List<ChatMsgEntity> messageList = new ArrayList<ChatMsgEntity>();
	private LayoutInflater mInflater;
	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()
	 * minus one, because ListView uses them to index its recycling pools.
	 */
	private int LEFTTYPE = 0;
	private int RIGHTTYPE = 1;
	/**
	 * Set in the constructor to a listener that returns false, so long presses on rows and images
	 * are not consumed.
	 */
	private View.OnLongClickListener onLongClickListener = null;
	private Context mContext;
	private View.OnLongClickListener clickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};
	private CellphonePropertiesUtils.Screen screen;

	private AdvertiseSetting setting;
	private String userPhotoUrl;

	public List<ChatMsgEntity> getMessageList() {
		return messageList;
	}

	private String userName;
	/**
	 * Resends a message when its failure icon is tapped.
	 */
	private View.OnClickListener reSend = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// getView sets the row's entity as this icon's tag.
			ChatMsgEntity entity = (ChatMsgEntity) v.getTag();
			System.err.println(AdChatAdapter.this);
			if (entity != null) {
				AdReplyReqDTO adReplyReqDTO = new AdReplyReqDTO();
				AdReplyReqDTO.AdReplyDTO dto = adReplyReqDTO.new AdReplyDTO();
				adReplyReqDTO.setDto(dto);
				dto.setContent(entity.getMessage());
				dto.setMsgId(entity.getMsgid());
				// Type starts at 1 for text and becomes 2 whenever an image URL is present, so a
				// message with both text and image is sent as type 2.
				int type = 1;
				if (!TextUtils.isEmpty(entity.getMessage())) {// 文本
					type = 1;
				}
				if (!TextUtils.isEmpty(entity.getImg())) {// 图片
					type = 2;
				}
				dto.setMsgType(type);
				dto.setPic(entity.getImg());
				dto.setUserId(ContextDTO.getCurrentUserId());
				// comMeg 0 hides the failure icon (see updateSendState), and notifyDataSetChanged
				// redraws the row before the send starts.
				entity.setComMeg(0);
				// The adapter's context must be an AdvertisiterChatActivity, or the cast in the
				// next statement throws ClassCastException.
				notifyDataSetChanged();
				((AdvertisiterChatActivity) mContext).sendData(entity,
						adReplyReqDTO);
			}
		}
	};

	public AdChatAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Screen size is read once; setViewWidth uses it to cap message text at a third of the
		// width.
		screen = CellphonePropertiesUtils.getScreenPix(mContext);
		setting = AdvertiseSetting.getInstance(context);
		userPhotoUrl = setting.getUserHead(ContextDTO.getCurrentUserId());
		userName = setting.getUserName(ContextDTO.getCurrentUserId());
		// The name falls back in order: the stored setting for the current user, then the login
		// name if logged in, then a fixed anonymous label.
		if (TextUtils.isEmpty(userName)) {
			if (ILoginService.getIntance().isUserLogin()) {
				userName = ILoginService.getIntance().getLoginUserName();
			} else {
				userName = "匿名用户";
			}
		}
		// The field is still null at this point on every construction, so the no-op long-click
		// listener is always installed here.
		if (onLongClickListener == null) {
			onLongClickListener = new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			};
		}
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ChatMsgEntity; the message is reached through
		// getMessageList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (messageList != null) {
			// Own messages map to RIGHTTYPE (1), others to LEFTTYPE (0).
			boolean isOurSelf = messageList.get(position).isOurSelf();
			return isOurSelf ? RIGHTTYPE : LEFTTYPE;
		} else {
			return super.getItemViewType(position);
		}
	}

	/**
	 * Shows the head image when a path is given; otherwise it hides the image and uses the
	 * nickname's last character as a text head.
	 */
	private void showImageOrName(ImageView im, TextView nameView,
			String imagePath, String nickName) {
		if (TextUtils.isEmpty(imagePath)) {
			im.setVisibility(View.GONE);
			nameView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(nickName)) {
				// Keeps only the final character: a three-character nickname gives substring(2),
				// its third character, and a one-character name is kept whole through
				// substring(0).
				String name = nickName.substring((nickName.length() > 1 ? nickName
						.length() - 1
						: 0));
				nameView.setText(name);
			}
		} else {
			// Cleared so a recycled view does not keep an old initial behind the image.
			nameView.setText("");
			nameView.setVisibility(View.GONE);
			im.setVisibility(View.VISIBLE);
			ImageLoader.load(mContext, im, imagePath, 0, 100, 100);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// With no messages, the passed view, which may be null, is returned unchanged.
		if (messageList.size() <= 0) {
			return convertView;
		}

		ChatMsgEntity chatMsgEntity = messageList.get(position);
		if (chatMsgEntity == null) {
			return convertView;
		}
		boolean isOurSelf = chatMsgEntity.isOurSelf();

		int layouttype = getItemViewType(position);

		// A null convertView means a fresh row, so the layout for this row's type is inflated and
		// its holder is stored as the tag; recycled views come from the pool of the same type, so
		// their tag holds a matching holder.
		if (convertView == null) {
			if (layouttype == RIGHTTYPE) {
				convertView = mInflater.inflate(
						R.layout.item_ad_chat_right, null);
				viewHolder = createViewHolder(convertView);

			} else if (layouttype == LEFTTYPE) {
				convertView = mInflater.inflate(
						R.layout.item_ad_chat_left, null);
				viewHolder = createViewHolder(convertView);
			}

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		// For other senders with no contact DTO the head views go back to the layout's default
		// head, so a recycled row does not keep the previous sender's head.
		String photoUrl = chatMsgEntity.getContactDTO() != null ? chatMsgEntity
				.getContactDTO().getUrl() : null;
		// Own rows use the head and name cached in the constructor.
		if (isOurSelf) {
			showImageOrName(viewHolder.mIvHead, viewHolder.mTvHead,
					this.userPhotoUrl, this.userName);
		} else {
			if (chatMsgEntity.getContactDTO() != null) {
				showImageOrName(viewHolder.mIvHead, viewHolder.mTvHead,
						photoUrl, chatMsgEntity.getContactDTO().getName());
			} else {
				viewHolder.mIvHead.setImageResource(R.drawable.user_header);
				viewHolder.mIvHead.setVisibility(View.VISIBLE);
				viewHolder.mTvHead.setVisibility(View.GONE);
			}

		}

		// Tag and listener are reset on every bind because rows are reused; reSend reads this tag
		// to know which message to send.
		viewHolder.mIvFail.setTag(chatMsgEntity);
		viewHolder.mIvFail.setOnClickListener(reSend);
		setMessageTime(chatMsgEntity, viewHolder);
		setTextMessage(chatMsgEntity, viewHolder);

		// An existing local file takes precedence over the remote URL, both for the path the
		// viewer opens and for the image setImgMessage shows.
		if (!TextUtils.isEmpty(chatMsgEntity.getLocalPath())
				&& new File(chatMsgEntity.getLocalPath()).exists()) {
			viewHolder.mIvChatMessageImage.setTag(chatMsgEntity.getLocalPath());
		} else if (!TextUtils.isEmpty(chatMsgEntity.getImg())) {
			viewHolder.mIvChatMessageImage.setTag(chatMsgEntity.getImg());
		}
		viewHolder.mIvChatMessageImage.setOnClickListener(resImage);
		setImgMessage(chatMsgEntity, viewHolder);
		updateSendState(chatMsgEntity, viewHolder);
		setShowAdLink(chatMsgEntity, viewHolder);
		return convertView;
	}

	/**
	 * Opens the tapped image, whose path is the view's tag, in ImageShowActivity as a one-item
	 * list starting at index 0.
	 */
	private View.OnClickListener resImage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			List<String> paths = new ArrayList<String>();
			String resPath = (String) v.getTag();
			if (!TextUtils.isEmpty(resPath)) {
				paths.add(resPath);
				ImageShowActivity.startViewPic(mContext, paths, 0);
			}

		}
	};

	private View.OnClickListener showAdLink = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ChatMsgEntity entity = (ChatMsgEntity) v.getTag();
			String url = entity.getUrl();
			if (entity != null && !TextUtils.isEmpty(url)) {
				Intent intent = new Intent();
				if (!url.startsWith("ftp://") && !url.startsWith("http://") && !url.startsWith("https://") ) {
					url = "http://" + url;
				}
				intent.setData(Uri.parse(url));
				intent.setAction(Intent.ACTION_VIEW);
				mContext.startActivity(intent);

			}
		}
	};

	private void setShowAdLink(ChatMsgEntity entity, ViewHolder viewHolder) {
		// The tag is set even when the button is hidden, so it always carries the current row's
		// entity.
		viewHolder.mBtToAdvertise.setTag(entity);
		if (!TextUtils.isEmpty(entity.getUrl())) {
			viewHolder.mBtToAdvertise.setVisibility(View.VISIBLE);
			viewHolder.mBtToAdvertise.setOnClickListener(showAdLink);
		} else {
			viewHolder.mBtToAdvertise.setVisibility(View.GONE);
		}
	}

	private void setImgMessage(ChatMsgEntity chatMsgEntity,
			ViewHolder viewHolder) {

		if (!TextUtils.isEmpty(chatMsgEntity.getLocalPath())
				&& new File(chatMsgEntity.getLocalPath()).exists()) {
			viewHolder.mIvChatMessageImage.setVisibility(View.VISIBLE);
			ImageLoader.load(mContext, viewHolder.mIvChatMessageImage,
					chatMsgEntity.getLocalPath(), R.drawable.transparent, 100,
					100);
		} else if (!TextUtils.isEmpty(chatMsgEntity.getImg())) {
			viewHolder.mIvChatMessageImage.setVisibility(View.VISIBLE);
			ImageLoader.load(mContext, viewHolder.mIvChatMessageImage,
					chatMsgEntity.getImg(), R.drawable.transparent, 100, 100);
		} else {
			viewHolder.mIvChatMessageImage.setVisibility(View.GONE);
		}

	}

	private void updateSendState(ChatMsgEntity chatMsgEntity,
			ViewHolder viewHolder) {
		// comMeg 0 or 1 hides the failure icon; any other value shows it, and the icon then serves
		// as the tap target for resending.
		if (chatMsgEntity.getComMeg() == 0
				|| chatMsgEntity.getComMeg() == 1) {
			viewHolder.mIvFail.setVisibility(View.GONE);
		} else {
			viewHolder.mIvFail.setVisibility(View.VISIBLE);
		}

	}

	private void setMessageTime(ChatMsgEntity chatMsgEntity,
			ViewHolder viewHolder) {
		if (!TextUtils.isEmpty(chatMsgEntity.getDateChar())) {
			viewHolder.mTvChatTime.setVisibility(View.VISIBLE);
			viewHolder.mTvChatTime.setText(chatMsgEntity.getDateChar());
		} else {
			viewHolder.mTvChatTime.setVisibility(View.GONE);
		}

	}

	private void setTextMessage(ChatMsgEntity chatMsgEntity,
			ViewHolder viewHolder) {

		String message = chatMsgEntity.getMessage();
		if (!TextUtils.isEmpty(message)) {
			if (chatMsgEntity.isOurSelf()
					&& chatMsgEntity.getType() == 3) {
				// 自己的消息且类型为3时不显示文本
				viewHolder.mTvChatMessage.setVisibility(View.GONE);
			} else {
				viewHolder.mTvChatMessage.setVisibility(View.VISIBLE);
				viewHolder.mTvChatMessage.setText(message);
			}

		} else {
			viewHolder.mTvChatMessage.setVisibility(View.GONE);
		}

	}

	private ViewHolder createViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		// Listeners that do not vary per row are attached only when the holder is created.
		convertView.setOnLongClickListener(onLongClickListener);
		viewHolder.mTvChatTime = (TextView) convertView
				.findViewById(R.id.chat_time);

		viewHolder.mIvHead = (ImageView) convertView
				.findViewById(R.id.chat_headsculpture_iv);
		viewHolder.mTvHead = (TextView) convertView
				.findViewById(R.id.chat_headsculpture_tv);
		viewHolder.mTvChatMessage = (TextView) convertView
				.findViewById(R.id.chat_message);
		viewHolder.mBtToAdvertise = (TextView) convertView
				.findViewById(R.id.tv_to_advertise);

		viewHolder.mIvFail = (ImageView) convertView
				.findViewById(R.id.chat_uploadfail);
		viewHolder.mIvChatMessageImage = (ImageView) convertView
				.findViewById(R.id.chat_message_image);
		viewHolder.mIvChatMessageImage
				.setOnLongClickListener(onLongClickListener);
		viewHolder.mTvChatMessage
				.setOnTouchListener(ViewUtil.getInstance()
						.getLinkedTextViewListener());

		// Applied once per inflated view; a screen 1080 pixels wide gives a 360-pixel maximum.
		setViewWidth(viewHolder.mTvChatMessage);
		convertView.setTag(viewHolder);
		return viewHolder;
	}

	private void setViewWidth(TextView textView) {
		textView.setMaxWidth(screen.widthPixels / 3);
	}

	/**
	 * Child views of one row, cached so findViewById runs only when the row is inflated.
	 */
	class ViewHolder {
		TextView mTvChatTime;
		ImageView mIvHead;
		TextView mBtToAdvertise;
		TextView mTvHead;
		TextView mTvChatMessage;
		ImageView mIvFail;
		ImageView mIvChatMessageImage;
	}
}
