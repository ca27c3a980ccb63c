/*
 * Shows the recent-conversation list: each NewlyContactsDto becomes a row with an avatar or
 * initial badge, a name, a last-message preview, a formatted time and an unread marker. notifyData
 * sorts the incoming list with SessionsComparator before refreshing. Message text containing both
 * "[" and "]" is converted off the UI thread. toSpannableString runs FaceConversionUtil on a
 * single-thread pool, stores the result on the item and posts SPANNABLE_OK to mHandler. The
 * refresh that follows makes getView render the cached spannable. One fixed other-side user id is
 * shown as an advertisement row instead of a normal contact.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.image.ImageLoader;
import com.jh.contact.R;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.SessionsComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SessionAdapter extends BaseAdapter {

	/**
	 * Sent by the conversion task once an item's spannable has been stored.
	 */
	public static final int SPANNABLE_OK = 0x111;
	
	private Context context;
	private List<NewlyContactsDto> contacts;
	private LayoutInflater mInflater;
	private ExecutorService mExecutorService;
	private ForegroundColorSpan colorSpan;// 需要包含应用主的时候改变其颜色
	private SpannableString spannableString;
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the adapter;
	 * constructing on the main thread makes handleMessage, and thus notifyDataSetChanged, run
	 * there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SPANNABLE_OK:
				notifyDataSetChanged();//重新刷新列表
				break;
			default:
				break;
			}
		}
	};
	private SessionsComparator comparator;
	
	public SessionAdapter(Context context) {
		this.context = context;
		contacts = new ArrayList<NewlyContactsDto>();
		comparator = new SessionsComparator();
		mInflater = LayoutInflater.from(context);
		// One worker, so conversions run one at a time in submission order.
		mExecutorService = Executors.newFixedThreadPool(1);
		colorSpan = new ForegroundColorSpan(Color.RED);
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.session_item_view, null);
			holder.header = (ImageView)convertView.findViewById(R.id.iv_header);
			holder.content = (TextView)convertView.findViewById(R.id.tv_header);
			holder.name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tvMsgContent = (TextView)convertView.findViewById(R.id.tv_msg_content);
			holder.message = (ImageView)convertView.findViewById(R.id.iv_message);
			holder.date = (TextView)convertView.findViewById(R.id.tv_date);
			holder.appMaster = (ImageView)convertView.findViewById(R.id.appMaster);//应用主
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final NewlyContactsDto contact = contacts.get(position);
		// A missing date is shown as the current time.
		holder.date.setText(DateUtil.formatDateTime(contact.getDate() != null ? contact.getDate() : new Date()));
		boolean isRead = contact.isRead();
		// The unread marker is visible only while the session is unread.
		holder.message.setVisibility(isRead ? View.GONE : View.VISIBLE);
		
		//判断是不是应用主
		String othersideuserid = contact.getOthersideuserid();
		String appMastId = AppSystem.getInstance().readXMLFromAssets("appId.xml", "subId");
		String name = contact.getName();
		if (!TextUtils.isEmpty(othersideuserid) && !TextUtils.isEmpty(appMastId) && appMastId.equals(othersideuserid)) {
			holder.appMaster.setVisibility(View.VISIBLE);
			// The label is added here but colored later, in the non-ad branch, by checking the
			// text for "[应用主]".
			name = "[应用主]" + (TextUtils.isEmpty(name) ? "佚名" : name);
		}else{
			holder.appMaster.setVisibility(View.GONE);
		}
		
		// This id skips name, preview and avatar handling: the row shows a fixed ad icon and
		// title, and the item's type is set to 2.
		if("d7b256b1-9376-4b1b-110f-71b22b338bb9".equals(othersideuserid)) {
			holder.content.setVisibility(View.GONE);
			holder.tvMsgContent.setVisibility(View.GONE);
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setImageDrawable(context.getResources().getDrawable(R.drawable.ad_icon));
			holder.name.setText("广告消息");
			contact.setType(2);
		}else {
			if(!TextUtils.isEmpty(name) && name.contains("[应用主]")) {
				spannableString = new SpannableString(name);
				// Span 0 to 5 covers exactly the five-character label "[应用主]".
				spannableString.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.name.setText(spannableString);
			}else{
				holder.name.setText(TextUtils.isEmpty(name) ? "佚名" : name);
			}
			
			holder.tvMsgContent.setVisibility(View.VISIBLE);
			String url = contact.getHeadsculpture();
			if(TextUtils.isEmpty(url)) {
				holder.header.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				// Shows the name's last character, e.g. "李四" gives "四"; an empty name gives "名".
				holder.content.setText(TextUtils.isEmpty(name) ? "名" : name.substring(name.length() - 1));
			}else {
				holder.header.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);
				ImageLoader.load(context, holder.header, url, R.drawable.user_header, 100, 100);
			}
			
			String imgUrl = contact.getImg();
			String soundUrl = contact.getSound();
			String msgCont = contact.getMsgContent();
			// Preview precedence: text first, then a sound URL shows "[语音]", then an image URL
			// shows "[图片]", otherwise blank.
			if(!TextUtils.isEmpty(msgCont)) {
				// Text with both brackets may hold emoji codes; it is converted once and cached on
				// the item, and until then the preview shows the plain text.
				if(msgCont.contains("[") && msgCont.contains("]")) {
					// Bracketed text uses multi-line mode capped at one line, while plain text
					// below uses single-line mode.
					holder.tvMsgContent.setSingleLine(false);
					holder.tvMsgContent.setMaxLines(1);
					if(contact.getSpannableString() == null) {
						holder.tvMsgContent.setText(msgCont);
						toSpannableString(contact);
					}else{
						holder.tvMsgContent.setText(contact.getSpannableString());
					}
				}else {
					holder.tvMsgContent.setSingleLine(true);
					holder.tvMsgContent.setText(msgCont);	
				}
			}else if(!TextUtils.isEmpty(soundUrl)) {
				holder.tvMsgContent.setText("[语音]");
			}else if(!TextUtils.isEmpty(imgUrl)) {
				holder.tvMsgContent.setText("[图片]");
			}else {
				holder.tvMsgContent.setText(""); 
			}
		}
		return convertView;
	}

	/**
	 * Synchronized on the adapter, so two calls never sort and assign at once; null is ignored and
	 * the current list stays. Sorting is in place, so the caller's own list is reordered.
	 */
	public synchronized void notifyData(final List<NewlyContactsDto> contacts) {
		if(contacts != null) {
			this.contacts = contacts;
			Collections.sort(contacts, comparator);//对最新消息列表进行排序
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<NewlyContactsDto> getAdapterListData(){
		return contacts;
	}
	
	public static class ViewHolder{
		private ImageView header;
		private TextView content;
		private TextView name;
		private TextView tvMsgContent;
		private ImageView message;
		private TextView date;
		private ImageView appMaster;
	}
	
	/**
	 * 多线程将消息内容转化成SpannableString对象
	 * @param dto
	 */
	private void toSpannableString(final NewlyContactsDto dto) {
		// 提交到线程池
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				String faceText = dto.getMsgContent();
				// Runs on the pool thread and writes the result into the shared item, which
				// getView later reads on the handler's thread.
				dto.setSpannableString(FaceConversionUtil.getInstace().getExpressionString(context,faceText));
				// The message carries no position, so the whole list is refreshed once per
				// finished conversion.
				mHandler.sendEmptyMessage(SPANNABLE_OK);
			}
		});
	}
}
