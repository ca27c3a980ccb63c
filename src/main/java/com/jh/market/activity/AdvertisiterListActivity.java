/*
 * Shows the current user's ad-message conversations as a sorted list. onCreate builds the views,
 * registers with MessageManager and loads rows from AdvertisiterDBOperator on a worker thread. The
 * GETADVIEWSRESULTOK message creates the adapter back on the main thread, so mAdapter stays null
 * until that first load ends, and the other entry points check for that. Rows also arrive from
 * hasMessage callbacks, from notification lists read in onResume, and from a "session" extra in
 * the launching or a new intent. Each path merges by indexOf and re-sorts with SessionsComparator
 * before refreshing. Long-click stores a row on the delete button for the delete dialog, and back
 * reopens MarketMainActivity with the top row as a summary session.
 */
package com.jh.market.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.util.SessionsComparator;
import com.jh.market.R;
import com.jh.market.adapter.AdViewsListAdapter;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.db.AdvertisiterDBOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdvertisiterListActivity extends BaseCollectActivity implements
		AdvertiseMessageHandler, AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	private ListView mListView;
	private ExecutorService mExecutorService;
	private ImageView btnBack;
	private SessionsComparator mComparator;
	private AdViewsListAdapter mAdapter;
	private AdvertiseSetting mAdvertiseSetting;
	private TextView tvTitle;

	private View footView;

	private Dialog mDialog;
	private LayoutInflater mInflater;

	private LinearLayout loadingLayout;

	private String lastUserId;

	/**
	 * Reassigned only by the first load, before the adapter is built from it. All later code
	 * changes it in place and then calls notifyDataSetChanged.
	 */
	private List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();

	/**
	 * Read only in ADDMOREFINISH, where false also removes the footer view.
	 */
	private boolean isFinish = true;// 数据库中数据是否取完标识

	/**
	 * Page index handed to getAdvertisiters in initData.
	 */
	private int page = 0;
	private TextView btnDelete;

	private TextView btnCancel;
	/**
	 * The what codes handled by mHandler: first load done, more rows loaded, and re-sort plus
	 * refresh.
	 */
	public static final int GETADVIEWSRESULTOK = 0x111;
	public static final int ADDMOREFINISH = 0x333;
	public static final int REFRESH_UI = 0x222;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// The order matters: listeners and initData use the views and helpers that buildComponents
		// creates.
		buildComponents();
		bindListeners();
		initData();
	}

	private void buildComponents() {
		btnBack = (ImageView) this.findViewById(R.id.iv_retu);
		mListView = (ListView) this.findViewById(R.id.lv_contacts);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		// Two worker threads: one loads the list from the database, the other writes row status
		// updates. The pool is shut down in onDestroy.
		mExecutorService = Executors.newFixedThreadPool(2);
		mComparator = new SessionsComparator();

		// The dialog gets its content view later, in initData.
		mDialog = new Dialog(this, R.style.process_dialog);

		mInflater = LayoutInflater.from(this);
		footView = mInflater.inflate(R.layout.addmore_view, null);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mAdvertiseSetting = AdvertiseSetting
				.getInstance(getApplicationContext());
	}

	private void bindListeners() {
		// Registers this activity so pushed ads reach hasMessage; onDestroy removes it.
		MessageManager.getInstance().addHandler(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		btnBack.setOnClickListener(this);
	}


	private void initData() {
		loadingLayout.setVisibility(View.GONE);
		tvTitle.setText("广告消息");
		// The user id is read once here and used for the load, for deletes and for most
		// readMessage calls.
		lastUserId = ContextDTO.getCurrentUserId();
		mAdvertiseSetting.readMessage(lastUserId);
		// The database read runs on a worker thread, and the result is applied by mHandler on the
		// main thread.
		mExecutorService.execute(new Runnable() {
			
			@Override
			public void run() {
				list = AdvertisiterDBOperator.getInstance().getAdvertisiters(lastUserId,page);
				mHandler.sendEmptyMessage(GETADVIEWSRESULTOK);
			}
		});
		//长按删除时弹出的dialog
		View alertview = View.inflate(this, R.layout.listlongselectdel, null);

		btnDelete = (TextView) alertview.findViewById(R.id.listselect_deletebut);
		btnCancel = (TextView) alertview.findViewById(R.id.listselect_deletecancel);
		// Both dialog buttons go to this activity's onClick.
		btnDelete.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		mDialog.setContentView(alertview);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_retu) {// 返回按钮
			exit();
		}else if(id == R.id.listselect_deletebut){
			// The tag holds the row set in onItemLongClick, found again by its sender however the
			// list was re-sorted since. The row leaves the in-memory list and the adapter first, then
			// is deleted from the database by its other-side user id.
			NewlyContactsDto session = (NewlyContactsDto) btnDelete.getTag();
			list.remove(session);
			mAdapter.notifyDataSetChanged();
			AdvertisiterDBOperator.getInstance().deleteAdviewsListItemContent(lastUserId,session.getOthersideuserid());
			mDialog.dismiss();
		}else if(id == R.id.listselect_deletecancel){
			mDialog.dismiss();
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key goes through exit, so MarketMainActivity is started and this activity is
		// not simply finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 退出
	 */
	private void exit() {
		// The first row after the last sort becomes the single ad entry. It is changed in place,
		// not copied, with a fixed name, head image key, read flag and other-side id string. An
		// empty or null list starts MarketMainActivity with no "session" extra.
		mAdvertiseSetting.readMessage(lastUserId);
		Intent intent = new Intent();
		intent.setClass(this, MarketMainActivity.class);
		if (list!=null&&!list.isEmpty()) {
			NewlyContactsDto dto = list.get(0);
			dto.setName("广告消息");
			dto.setHeadsculpture("广告消息头像");
			dto.setRead(true);
			dto.setOthersideuserid("d7b256b1-9376-4b1b-110f-71b22b338bb9");
			intent.putExtra("session", dto);
		}
		startActivity(intent);
		finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position indexes list directly; this class adds no header or footer to the list view.
		NewlyContactsDto newlyContactDto = list.get(position);
		Intent intent = new Intent();
		intent.setClass(this, AdvertisiterChatActivity.class);
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setName(newlyContactDto.getName());
		contactDTO.setUrl(newlyContactDto.getHeadsculpture());
		contactDTO.setUserid(newlyContactDto.getOthersideuserid());
		// The message id is passed on so the chat screen can find the ad that was clicked.
		contactDTO.setMsgId(newlyContactDto.getMsgId());
		intent.putExtra("ContactDTO", contactDTO);
		startActivity(intent);
	}

	@Override
	public boolean hasMessage(AdvertiseMessageDto dto) {

		// A converted ad replaces the row it matches under NewlyContactsDto.equals, or is inserted
		// at the top when none matches. REFRESH_UI then re-sorts the list. Always returns false.
		if (dto != null) {
			NewlyContactsDto newlyContactsDto = advertiseToNewlyContacts(dto);
			int index = list.indexOf(newlyContactsDto);
			if (index == -1) {
				list.add(0,newlyContactsDto);
			} else {
				list.set(index, newlyContactsDto);
			}
			mHandler.sendEmptyMessage(REFRESH_UI);
		}
		mAdvertiseSetting.readMessage(lastUserId);
		return false;
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_UI:
				// Before the first load ends, mAdapter is null and this only sorts the list; the
				// adapter is built from the same list later.
				Collections.sort(list, mComparator);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case ADDMOREFINISH:
				footView.setVisibility(View.GONE);
				if (!isFinish)
					mListView.removeFooterView(footView);
				Collections.sort(list, mComparator);
				mAdapter.notifyDataSetChanged();
				break;
			case GETADVIEWSRESULTOK:
				loadingLayout.setVisibility(View.GONE);
				if (list != null && !list.isEmpty()) {
					Collections.sort(list, mComparator);
				}
				// The adapter is created only here, which marks the first load as finished for
				// onResume and onNewIntent.
				mAdapter = new AdViewsListAdapter(getApplicationContext(), list);
				mListView.setAdapter(mAdapter);
				//点击广告消息之后, 通过界面返回adviews_list时，做的一系列动作。
				Intent intent = getIntent();
				// The session comes from the launching intent, or from onNewIntent's setIntent if
				// it arrived before this load finished.
				NewlyContactsDto session = (NewlyContactsDto) intent.getSerializableExtra("session");
				if (session == null) {
					return;
				}
				session.setRead(true);
				session.setLoginUserId(ContextDTO.getCurrentUserId());
				int index = list.indexOf(session);
				if (index == -1) {// 没有
					// An unmatched session is appended, and the sort below moves it into place.
					list.add(session);
				} else {
					list.set(index, session);
				}
				Collections.sort(list, mComparator);
				mAdapter.notifyDataSetChanged();
				// The read flag is saved on the worker thread.
				updateListItemStatus(session);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only the first content entry supplies the image, url and text, so getContent() must hold at
	 * least one entry. The new row is always unread.
	 */
	private NewlyContactsDto advertiseToNewlyContacts(AdvertiseMessageDto dto) {

		NewlyContactsDto mContactsDto = new NewlyContactsDto();
		mContactsDto.setOthersideuserid(dto.getFromid());
		mContactsDto.setName(dto.getUserName());
		mContactsDto.setHeadsculpture(dto.getIconPath());
		mContactsDto.setRead(false);
		AdvertiseMessageDto.MessageDetal detal = dto.getContent().get(0);
		mContactsDto.setImg(detal.getImg());
		mContactsDto.setUrl(detal.getUrl());
		mContactsDto.setMsgContent(detal.getText());
		mContactsDto.setDate(dto.getDate());
		mContactsDto.setMsgId(dto.getMsgid());
		return mContactsDto;
	}

	/** 更新列表中某一item的状态 */
	private void updateListItemStatus(final NewlyContactsDto session) {
		// Calling execute on a shut-down executor throws RejectedExecutionException, so the update
		// is skipped instead.
		if (mExecutorService.isShutdown()) {// a first load that ends after onDestroy
			return;
		}
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				AdvertisiterDBOperator.getInstance().updateAdviewsListStatus(
						session);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Does nothing unless a notification was tapped. cancelNotification runs last on both
		// paths below.
		if (NotificationUtilAdviews.getInstance().isNotificationChatMsg()) {// 点击推送
			// If the first load has not finished, it reads the notified ads from the store, so they
			// are dropped with the notification and not merged again by a later resume.
			if(mAdapter == null){
				NotificationUtilAdviews.getInstance().cancelNotification();
				return;
			}
			List<AdvertiseMessageDto> bodys = NotificationUtilAdviews
					.getInstance().getNotificationChatMsgList();
			for (AdvertiseMessageDto dto : bodys) {
				if (dto != null) {
					NewlyContactsDto newlyContactsDto = advertiseToNewlyContacts(dto);
					int index = list.indexOf(newlyContactsDto);
					if (index == -1) {
						list.add(0, newlyContactsDto);
					} else if (!TextUtils.equals(list.get(index).getMsgId(), dto.getMsgid())
							&& !dto.getDate().before(list.get(index).getDate())) {
						// A row that already holds this ad or a newer one (a conversation showed it) stays.
						list.set(index, newlyContactsDto);
					}
					// One refresh message is sent for each non-null ad; each one re-sorts the
					// whole list.
					mHandler.sendEmptyMessage(REFRESH_UI);
				}
				mAdvertiseSetting.readMessage(lastUserId);
			}
			// These calls use a fresh ContextDTO user id, not lastUserId.
			mAdvertiseSetting.readMessage(ContextDTO.getCurrentUserId());
			mAdvertiseSetting.setDisplayAdviewsItem(
					ContextDTO.getCurrentUserId(), true);
			NotificationUtilAdviews.getInstance().cancelNotification();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters before shutdown. shutdown lets queued tasks finish but accepts no new ones,
		// which updateListItemStatus checks for.
		MessageManager.getInstance().removeHandler(this);
		mAdvertiseSetting.readMessage(lastUserId);
		mExecutorService.shutdown();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Applies the same merge as GETADVIEWSRESULTOK to a session delivered to the running
		// activity.
		super.onNewIntent(intent);
		if (intent == null) {
			return;
		}

		NewlyContactsDto session = (NewlyContactsDto) intent
				.getSerializableExtra("session");
		if (session == null) {
			return;
		}
		if (mAdapter == null) {
			// The first load has not finished: GETADVIEWSRESULTOK takes the session in.
			setIntent(intent);
			return;
		}
		session.setRead(true);
		session.setLoginUserId(ContextDTO.getCurrentUserId());
		int index = list.indexOf(session);
		if (index == -1) {// 没有
			list.add(session);
		} else {
			if (session.getDate() == null) {
				// An incoming session without a date keeps the date of the row it replaces, so its
				// place in the sort stays the same. For example, a row dated 10:00 with an undated
				// session keeps 10:00.
				session.setDate(list.get(index).getDate());
			}
			list.set(index, session);
		}
		Collections.sort(list, mComparator);
		mAdapter.notifyDataSetChanged();
		updateListItemStatus(session);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The row object, not the position, is stored, so a re-sort before the delete still
		// removes the right row.
		btnDelete.setTag(list.get(position));
		mDialog.show();
		return true;
	}

}
