/*
 * Adds the ad-message entry to the session list and pager inherited from ContactActivity. While
 * the activity is resumed it is registered with MessageManager. Each pushed ad goes through
 * hasMessage to the main-thread handler, which relabels it as the single ad entry and hands it to
 * the parent through notifiParentRefreshUi. Clicking a row opens AdvertisiterListActivity for type
 * 2 rows and ContactDetailActivity for all others. Back returns to userAppClass when it is set.
 */
package com.jh.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactActivity;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.market.R;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;

import java.util.List;

/**
 * 营销云Activity
 *
 */
public class MarketMainActivity extends ContactActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdvertiseMessageHandler {

	/**
	 * Not assigned in this class. When it is null, exit only finishes.
	 */
	public static Class userAppClass = null;
	private ImageView btnBack;
	private ListView mListView;
	private TextView tvTitle;

	private SessionAdapter sessionAdapter;

	private AdvertiseSetting mAdvertiseSetting;

	public static final int REFRESH_UI = 0x111;

	private String currentUserId;
	/**
	 * Holds the last ad relabelled by the handler.
	 */
	private AdvertiseMessageDto dto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildComponents();
		bindListeners();
		initData();
	}

	private void buildComponents() {
		btnBack = (ImageView) this.findViewById(R.id.iv_retu);
		// The list view belongs to the parent; initData casts its adapter to SessionAdapter.
		mListView = this.getParentListview();
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}

	private void bindListeners() {

		mListView.setOnItemClickListener(this);
		btnBack.setOnClickListener(this);
	}

	private void initData() {
		currentUserId = ContextDTO.getCurrentUserId();
		mAdvertiseSetting = AdvertiseSetting.getInstance(this);
		mAdvertiseSetting.hasMessage(currentUserId);
		sessionAdapter = (SessionAdapter) mListView.getAdapter();
		// An empty or missing asset title keeps the layout's title.
		String title = AppSystem.getInstance().readXMLFromAssets("appId.xml", "componentTitle");
		if(!TextUtils.isEmpty(title)){
			tvTitle.setText(title);
		}
		// 带有isMessage标记进入时切换到第二页
		boolean isMessage = getIntent().getBooleanExtra("isMessage", false);
		if (isMessage) {
			// Opens the parent pager on its second page.
			mPager.setCurrentItem(1);
		}	
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first so the parent still handles its own views.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.iv_retu) {// 返回按钮
			exit();
		}

	}

	/**
	 * 退出
	 */
	private void exit() {
		if (userAppClass != null) {
			Intent intent = new Intent();
			// CLEAR_TOP clears any activities above an existing userAppClass instance in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, userAppClass);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The click position indexes the adapter's own list.
		List<NewlyContactsDto> dtoList = sessionAdapter.getAdapterListData();
		// The click position indexes the adapter's list. The read flag is set on that row object
		// itself.
		NewlyContactsDto session = dtoList.get(index);
		session.setRead(true);
		
		if(session.getType()==2){//广告消息跳转
			Intent intent = new Intent();
			intent.setClass(this, AdvertisiterListActivity.class);
			mAdvertiseSetting.readMessage(currentUserId);
			startActivity(intent);
			// The refresh shows the read flag that was set above.
			sessionAdapter.notifyDataSetChanged();
		}else{
			ContactDTO contactDTO = new ContactDTO();
			contactDTO.setName(session.getName());
			contactDTO.setUrl(session.getHeadsculpture());
			contactDTO.setUserid(session.getOthersideuserid());
			Intent i = new Intent(this,ContactDetailActivity.class);
	        i.putExtra("ContactDTO", contactDTO);
	        startActivity(i);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so pushed ads are handled only while this
		// screen is in the foreground.
		MessageManager.getInstance().addHandler(this);
		NotificationUtilAdviews.getInstance().cancelNotification();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MessageManager.getInstance().removeHandler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean hasMessage(AdvertiseMessageDto dto) {
		if (dto != null) {
			dto.setRead(false);
			// The ad is posted to mHandler so the UI work runs on the main thread whatever thread
			// called this.
			mHandler.sendMessage(mHandler.obtainMessage(REFRESH_UI, dto));
		}
		return false;
	}

	// 将接收到的广告消息转化成session.
	private NewlyContactsDto advertiseToNewlyContact(AdvertiseMessageDto dto) {
		// Returns null for a null dto. Only the header fields are copied, with a fixed head image
		// key and type 0.
		NewlyContactsDto mContactsDto = null;
		if (dto != null) {
			mContactsDto = new NewlyContactsDto();
			mContactsDto.setOthersideuserid(dto.getFromid());
			mContactsDto.setName(dto.getUserName());
			mContactsDto.setHeadsculpture("广告消息头像");
			mContactsDto.setRead(dto.isRead());
			mContactsDto.setDate(dto.getDate());
			mContactsDto.setMsgId(dto.getMsgid());
			mContactsDto.setType(0);
		}
		return mContactsDto;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_UI:
				dto = (AdvertiseMessageDto) msg.obj;
				// Every ad is given the same name and the same other-side id string that
				// AdvertisiterListActivity.exit puts on its summary session. This way each pushed
				// ad feeds the single ad entry.
				dto.setUserName("广告消息");
				dto.setRead(false);
				dto.setFromid("d7b256b1-9376-4b1b-110f-71b22b338bb9");
				// Sets the display flag for the ad item before the parent refreshes.
				mAdvertiseSetting.setDisplayAdviewsItem(currentUserId, true);
				notifiParentRefreshUi(advertiseToNewlyContact(dto));
				break;
			}
		}
	};

}
