/*
 * Binds a list of ContactDTO objects to contact rows, keeping a ViewHolder in each row's tag so
 * recycled rows skip the view lookups. On each bind the contact's user id is compared with an id
 * read from an assets XML file. A match prefixes the name with a red "[应用主]" label and shows an
 * extra icon. The avatar is loaded from the contact's URL, or replaced by a text badge holding the
 * name's last character when no URL is set. notifyData swaps in a new list and refreshes the rows.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.image.ImageLoader;
import com.jh.contact.R;
import com.jh.contact.domain.ContactDTO;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Attached to a row only when the row is first inflated, so it must be set before rows are
	 * created; recycled rows keep the listener they got at inflation.
	 */
	private View.OnTouchListener itemTouchListener;
	private List<ContactDTO> contacts;
	private SpannableString spannableString;
	/**
	 * One span instance is reused for every highlighted row.
	 */
	private ForegroundColorSpan colorSpan;// 需要包含应用主的时候改变其颜色
	
	public ContactAdapter(Context context) {
		this.context = context;
		contacts = new ArrayList<ContactDTO>();
		colorSpan = new ForegroundColorSpan(Color.RED);
	}
	
	public void setOnTochClickListener(View.OnTouchListener listener) {
		itemTouchListener = listener;
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the contact at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			// 联系人item填充
			convertView = View.inflate(context, R.layout.contact_item_view, null);
			viewHolder.mIvHeader = (ImageView)convertView.findViewById(R.id.iv_header);
			viewHolder.mTvHeader = (TextView)convertView.findViewById(R.id.tv_header);
			viewHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.appMaster = (ImageView)convertView.findViewById(R.id.iv_message);//应用主
			convertView.setOnTouchListener(itemTouchListener);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// 联系人数据填充
		ContactDTO contactDTO = contacts.get(position);
		String userid = contactDTO.getUserid();
		// Read again on every bind; an empty result means no row is treated as the app owner.
		String appMastId = AppSystem.getInstance().readXMLFromAssets("appId.xml", "subId");
		String name = contactDTO.getName();
		if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(appMastId) && appMastId.equals(userid)) {
			name = "[应用主]" + (TextUtils.isEmpty(name) ? "佚名" : name);
			spannableString = new SpannableString(name);
			// Indices 0 to 5 cover exactly the five characters of "[应用主]", so only the label turns
			// red.
			spannableString.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.appMaster.setVisibility(View.VISIBLE);
			viewHolder.name.setText(spannableString);
		}else {
			viewHolder.appMaster.setVisibility(View.GONE);
			viewHolder.name.setText(TextUtils.isEmpty(name) ? "佚名" : name);
		}
		String url = contactDTO.getUrl();
		if(TextUtils.isEmpty(url)) {
			viewHolder.mTvHeader.setVisibility(View.VISIBLE);
			// Uses the last character of the final display name, e.g. "[应用主]张三" gives "三"; an
			// empty name falls back to "名".
			viewHolder.mTvHeader.setText(TextUtils.isEmpty(name) ? "名" : name.substring(name.length() - 1));
		}else {
			viewHolder.mTvHeader.setVisibility(View.GONE);
			ImageLoader.load(context, viewHolder.mIvHeader, url, R.drawable.user_header, 100, 100);
		}
		return convertView;
	}

	public void notifyData(List<ContactDTO> contacts) {
		// Keeps the caller's list reference, so later changes to that list appear on the next
		// refresh.
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	public static class ViewHolder{
		private ImageView mIvHeader;
		private TextView mTvHeader;
		private TextView name;
		private ImageView appMaster;
	}
}
