/*
 * Binds a list of NewlyContactsDto conversation entries to rows that show a name, a formatted
 * date, a one-line preview, an unread marker, and a head image or text initial. The constructor
 * stores the caller's list by reference, so a caller that changes it must call
 * notifyDataSetChanged. Rows are reused through a ViewHolder kept in each view's tag.
 */
package com.jh.market.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.DateUtil;
import com.jh.market.R;

import java.util.List;

public class AdViewsListAdapter extends BaseAdapter {

	private List<NewlyContactsDto> list;
	private LayoutInflater mInflater;
	private Context mContext;

	public AdViewsListAdapter(Context context,List<NewlyContactsDto> list) {
		this.mContext = context;
		this.list = list;

		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so getView is never asked for one.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.index_listview_item, null);
			holder.header = (ImageView) convertView
					.findViewById(R.id.iv_header);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvMsgContent = (TextView) convertView
					.findViewById(R.id.tv_msg_content);

			holder.message = (ImageView) convertView
					.findViewById(R.id.iv_message);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewlyContactsDto dto = list.get(position);
		String name = dto.getName();
		// An empty name is shown as a fixed placeholder label.
		holder.name.setText(TextUtils.isEmpty(name) ? "佚名" : name);
		holder.date.setText(DateUtil.formatDateTime(dto.getDate()));
		String img = dto.getImg();
		String adUrl = dto.getUrl();
		String msgContent = dto.getMsgContent();
		// Preview priority is image marker, then message text, then ad URL, else blank; an entry
		// with both image and text shows only the image marker.
		if (!TextUtils.isEmpty(img)) {
			holder.tvMsgContent.setText("[图片]");
		} else if (!TextUtils.isEmpty(msgContent)) {
			holder.tvMsgContent.setText(msgContent);
		} else if (!TextUtils.isEmpty(adUrl)) {
			holder.tvMsgContent.setText(adUrl);
		} else {
			holder.tvMsgContent.setText("");
		}

		boolean isread = dto.isRead();

		// The marker is set both ways because recycled rows may carry the previous state.
		if (isread) {
			holder.message.setVisibility(View.GONE);
		} else {
			holder.message.setVisibility(View.VISIBLE);
		}
		String url = dto.getHeadsculpture();
		// Without a head URL, the name's last character becomes a text head, so a three-letter
		// name shows its third letter, with a fixed character for an empty name.
		if (TextUtils.isEmpty(url)) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(TextUtils.isEmpty(name) ? "名" : name
					.substring(name.length() - 1));
		} else {
			holder.content.setVisibility(View.GONE);
			// The head image is loaded at 100 by 100 with the default user head drawable as its
			// placeholder.
			ImageLoader.load(mContext, holder.header, url, R.drawable.user_header,100,100);
		}
		return convertView;
	}

	public static class ViewHolder {
		private ImageView header;
		private ImageView message;
		private TextView name;
		private TextView date;
		private TextView content;
		private TextView tvMsgContent;
	}
}
