/*
 * Shows a two-page pager. Page 0 lists the people from the current user's recent sessions, except
 * the advertisement session. Page 1 lists the sessions themselves. On each resume it registers a
 * SocketApi receive listener and queues loadTask, and every received message queues loadTask
 * again. That task re-reads the sessions from NewlyContactsHelper and hands both lists to the
 * adapters. Tapping a person, or any session that is not type 2, opens ContactDetailActivity with
 * the "ContactDTO" extra. The listener is cleared on pause.
 */
package com.jh.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.adapter.ContactAdapter;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人与消息两页：第0页是聊过天的人，第1页是最近会话
 */
public class ContactActivity extends Activity implements View.OnClickListener {

	/**
	 * Sessions whose other side has this id become no person on page 0, and their read flag comes
	 * from AdvertiseSetting instead.
	 */
	private static final String AD_ID = "d7b256b1-9376-4b1b-110f-71b22b338bb9";// 广告消息的会话
	protected ViewPager mPager;
	private ListView contactListView;
	private ListView sessionListView;
	private ContactAdapter contactAdapter;
	private SessionAdapter sessionAdapter;
	/**
	 * Must stay the same list contactAdapter shows, because a click position indexes into it;
	 * loadTask's success replaces both together.
	 */
	private List<ContactDTO> contacts = new ArrayList<ContactDTO>();
	private ConcurrenceExcutor excutor = new ConcurrenceExcutor(1);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_main);
		findViewById(R.id.iv_retu).setOnClickListener(this);
		findViewById(R.id.tv_tab_contacts).setOnClickListener(this);
		findViewById(R.id.tv_tab_sessions).setOnClickListener(this);
		contactAdapter = new ContactAdapter(this);
		contactListView = new ListView(this);
		contactListView.setAdapter(contactAdapter);
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChat(contacts.get(position));
			}
		});
		sessionAdapter = new SessionAdapter(this);
		sessionListView = new ListView(this);
		sessionListView.setAdapter(sessionAdapter);
		sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewlyContactsDto session = sessionAdapter.getAdapterListData().get(position);
				// Type 2 marks the advertisement session, which opens no chat.
				if (session.getType() != 2) {
					openChat(new ContactDTO(session.getOthersideuserid(), session.getName(), session.getHeadsculpture()));
				}
			}
		});
		mPager = (ViewPager) findViewById(R.id.vp_contact);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same two ListView objects are reused on every call. destroyItem removes
				// them, so they have no parent when they are added again.
				View page = position == 0 ? contactListView : sessionListView;
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 收到的消息已由SocketApi存好，重新读取即可
		SocketApi.getInstance(this).setReceiveListener(new SocketApi.ReceiveListener() {
			@Override
			public void onReceive(ChatMsgEntity entity) {
				// Each pushed message reloads the whole session list from the database rather than
				// patching it.
				excutor.addTask(loadTask);
			}
		});
		// Loading on every resume picks up changes made in the chat screen, which writes session
		// rows while it is in front.
		excutor.addTask(loadTask);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without clearing, pushes would keep queuing reloads while the screen is hidden;
		// ContactDetailActivity sets its own listener in its onResume.
		SocketApi.getInstance(this).setReceiveListener(null);
	}

	public ListView getParentListview() {
		return sessionListView;
	}

	/**
	 * 把这个会话放进列表（替换与同一人的会话）并刷新
	 */
	public void notifiParentRefreshUi(NewlyContactsDto dto) {
		// remove uses NewlyContactsDto.equals, which compares only othersideuserid, so an older
		// row for the same person is dropped and the new one is appended at the end.
		List<NewlyContactsDto> sessions = sessionAdapter.getAdapterListData();
		sessions.remove(dto);
		sessions.add(dto);
		sessionAdapter.notifyData(sessions);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_retu) {
			finish();
		} else if (id == R.id.tv_tab_contacts) {
			mPager.setCurrentItem(0);
		} else if (id == R.id.tv_tab_sessions) {
			mPager.setCurrentItem(1);
		}
	}

	private void openChat(ContactDTO contactDTO) {
		Intent intent = new Intent(this, ContactDetailActivity.class);
		intent.putExtra("ContactDTO", contactDTO);
		startActivity(intent);
	}

	/**
	 * One shared task instance; each run overwrites sessions and people, and doTask wraps any
	 * query failure in a JHException.
	 */
	private BaseTask loadTask = new BaseTask() {
		private List<NewlyContactsDto> sessions;
		private List<ContactDTO> people;

		@Override
		public void doTask() throws JHException {
			try {
				sessions = NewlyContactsHelper.getInstance(ContactActivity.this).query(ContextDTO.getCurrentUserId());
			} catch (Exception e) {
				throw new JHException(e);
			}
			people = new ArrayList<ContactDTO>();
			// Every session stays in sessions for page 1; only non-advertisement ones also become
			// people for page 0.
			for (NewlyContactsDto session : sessions) {
				if (!AD_ID.equals(session.getOthersideuserid())) {
					people.add(new ContactDTO(session.getOthersideuserid(), session.getName(), session.getHeadsculpture()));
				} else {// 广告是否未读记在AdvertiseSetting（营销界面读过即清）
					// The stored read flag is replaced: the ad session counts as read exactly when
					// AdvertiseSetting reports no message for the current user.
					session.setRead(!AdvertiseSetting.getInstance(ContactActivity.this).hasMessage(ContextDTO.getCurrentUserId()));
				}
			}
		}

		@Override
		public void success() {
			// contacts is set to the same list the contact adapter gets, keeping click positions
			// aligned.
			contacts = people;
			contactAdapter.notifyData(people);
			sessionAdapter.notifyData(sessions);
		}
	};
}
