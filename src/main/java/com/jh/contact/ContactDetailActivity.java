/*
 * Chats with the contact passed as the "ContactDTO" extra. History comes from ContactDetailHelper
 * in pages of 20. Page 0 is loaded on create, and an older page is prepended each time the list is
 * scrolled to the top. The loading, noOlderPage and pageindex fields gate and track those loads.
 * While resumed, pushed messages for this pair are shown through the SocketApi listener. Text,
 * voice from SoundRecordingView and pictures from the picker are stored as outgoing entities and
 * passed to ChatMsgAdapter. Incoming messages are marked read as they are shown, and the newest
 * one updates the session row.
 */
package com.jh.contact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.DateUtil;
import com.jh.contact.view.SoundRecordingView;
import com.jh.exception.JHException;
import com.jh.util.GUID;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 与一个联系人聊天（extra "ContactDTO"）
 */
public class ContactDetailActivity extends Activity implements View.OnClickListener,
		SocketApi.ReceiveListener, SoundRecordingView.OnRecordListener {

	private static final int PAGESIZE = 20;
	private static final int PICK_IMAGE = 1;
	private ContactDTO contactDTO;
	private String userId;
	private ListView mListView;
	private EditText etMessage;
	private ChatMsgAdapter mAdapter;
	private ConcurrenceExcutor excutor = new ConcurrenceExcutor(1);
	/**
	 * The last page requested; the scroll handler increments it before each load, and a failed
	 * load rolls it back.
	 */
	private int pageindex;
	/**
	 * loading blocks new requests while one is queued, because onScroll fires many times at the
	 * top. noOlderPage is set once a page returns fewer than PAGESIZE rows.
	 */
	private boolean loading, noOlderPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		contactDTO = (ContactDTO) getIntent().getSerializableExtra("ContactDTO");
		userId = ContextDTO.getCurrentUserId();
		((TextView) findViewById(R.id.tv_title)).setText(contactDTO.getName());
		findViewById(R.id.iv_retu).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		((SoundRecordingView) findViewById(R.id.sv_record)).setOnRecordListener(this);
		etMessage = (EditText) findViewById(R.id.et_message);
		mListView = (ListView) findViewById(R.id.lv_chat);
		mAdapter = new ChatMsgAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The totalItemCount check keeps an empty list from asking for older pages.
				if (firstVisibleItem == 0 && totalItemCount > 0 && !loading && !noOlderPage) {
					loadPage(++pageindex);// 到顶：加载更早的一页
				}
			}
		});
		loadPage(0);
	}

	/**
	 * 加载第pageindex页（0为最新一页）放在列表前面。打开后新收发的消息使页错后，已显示的消息不再加入
	 */
	private void loadPage(final int pageindex) {
		loading = true;
		excutor.addTask(new BaseTask() {
			private List<ChatMsgEntity> history;

			@Override
			public void doTask() throws JHException {
				try {
					ContactDetailHelper helper = ContactDetailHelper.getInstance(ContactDetailActivity.this);
					// Only the first page does this, so stale unsent messages are marked failed
					// each time the screen opens.
					if (pageindex == 0) {
						helper.updateAllState();// 没有收到回执的消息记为发送失败
					}
					history = helper.query(userId, contactDTO.getUserid(), pageindex, PAGESIZE);
					if (pageindex == 0) {
						// Page 0 is reversed so the oldest message is on top; later pages are
						// prepended in the order the query returns them.
						Collections.reverse(history);// 最新一页，按时间先后显示
					}
					for (ChatMsgEntity entity : history) {
						read(entity);
					}
					// After the reversal, the last item is the newest message, and it is the one
					// written to the session row.
					if (pageindex == 0 && !history.isEmpty()) {
						readSession(history.get(history.size() - 1));
					}
				} catch (Exception e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				// Judged on the raw page size before duplicates are removed, e.g. 20 rows may mean
				// more pages, while 7 rows end paging.
				noOlderPage = history.size() < PAGESIZE;
				// New messages shift the page offsets. For example, if 3 arrive after page 0
				// showed 20, page 1 at offset 20 starts with 3 rows already shown, and this loop
				// drops them by msgid.
				for (Iterator<ChatMsgEntity> it = history.iterator(); it.hasNext();) {
					String msgid = it.next().getMsgid();
					for (ChatMsgEntity shown : mAdapter.getList()) {
						if (TextUtils.equals(msgid, shown.getMsgid())) {
							it.remove();
							break;
						}
					}
				}
				mAdapter.getList().addAll(0, history);
				mAdapter.notifyDataSetChanged();
				// Page 0 jumps to the newest item at the bottom. For an older page, history.size()
				// is the index of the item that was on top before, so the view stays in place.
				mListView.setSelection(pageindex == 0 ? mAdapter.getCount() - 1 : history.size());
				loading = false;
			}

			@Override
			public void fail(String errorMessage) {
				// Rolls back so the next scroll to the top asks for the same page again; a failed
				// page 0 gives -1, and the next increment requests 0.
				ContactDetailActivity.this.pageindex = pageindex - 1;// 下次到顶再试这一页
				loading = false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SocketApi.getInstance(this).setReceiveListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SocketApi.getInstance(this).setReceiveListener(null);
	}

	/**
	 * 推送来的消息已由SocketApi存过一次，这里只显示并标为已读
	 */
	@Override
	public void onReceive(ChatMsgEntity entity) {
		// Only messages between the current user and this contact are shown; pushes for other
		// chats are ignored here.
		if (userId.equals(entity.getUserid()) && contactDTO.getUserid().equals(entity.getContactDTO().getUserid())) {
			try {
				read(entity);
				readSession(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The item is added even if marking it read failed.
			mAdapter.addItem(entity, mListView);
		}
	}

	/**
	 * 对方的消息看到即已读，语音在播放时才标记（ChatMsgAdapter）
	 */
	private void read(ChatMsgEntity entity) throws Exception {
		// Attaches this contact and a formatted date, which the list rows need.
		entity.setContactDTO(contactDTO);
		entity.setDateChar(DateUtil.formatDateTime(entity.getDate()));
		// Only the other side's unread messages are marked; type 2 (voice) stays unread here.
		if (!entity.isOurSelf() && !entity.isRead() && entity.getType() != 2) {
			entity.setRead(true);
			ContactDetailHelper.getInstance(this).updateRead(entity);
		}
	}

	private void readSession(ChatMsgEntity last) throws Exception {
		last.setReadFromNewlyContacts(true);
		NewlyContactsHelper.getInstance(this).insert(last);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_retu) {
			finish();
		} else if (id == R.id.btn_send) {
			String text = etMessage.getText().toString();
			// A message of only whitespace is not sent, but the text that is sent keeps its
			// spaces.
			if (!TextUtils.isEmpty(text.trim())) {
				send(1, text, 0);
				etMessage.setText("");
			}
		} else if (id == R.id.btn_picture) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		}
	}

	@Override
	public void onRecorded(String filePath, int seconds) {
		// Type 2 carries the recorded file path as the message and its length in seconds.
		send(2, filePath, seconds);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String path = uri.getPath();
		// A non-file Uri is copied into a cache file named by the current millis with a .jpg
		// ending, because a file path is sent on. If the copy fails, nothing is sent.
		if (!"file".equals(uri.getScheme())) {// content Uri：先复制成文件再上传
			File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			path = file.getPath();
		}
		// Type 3 carries the local image path as the message.
		send(3, path, 0);
	}

	/**
	 * 存下自己发的消息（发送中，收到回执后ChatMsgAdapter记为已发送），再交给ChatMsgAdapter上传、发送
	 */
	private void send(int type, String message, int soundTime) {
		// Each outgoing message gets a fresh GUID msgid, which is the key loadPage uses to remove
		// duplicates.
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setMsgid(GUID.getGUID());
		entity.setUserid(userId);
		entity.setContactDTO(contactDTO);
		entity.setDate(new Date());
		entity.setDateChar(DateUtil.formatDateTime(entity.getDate()));
		entity.setType(type);
		entity.setMessage(message);
		entity.setSoundTime(soundTime);
		entity.setOurSelf(true);
		// Our own messages start as read, so read() and the session row never count them as
		// unread.
		entity.setRead(true);
		entity.setReadFromNewlyContacts(true);
		entity.setComMeg(ChatMsgEntity.UPLOADING);
		try {
			// A database failure is only printed; the message is still shown and passed to the
			// adapter.
			ContactDetailHelper.getInstance(this).insert(entity);
			NewlyContactsHelper.getInstance(this).insert(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.addItem(entity, mListView);
	}
}
