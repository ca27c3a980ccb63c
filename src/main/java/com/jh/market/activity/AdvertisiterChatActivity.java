package com.jh.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.DateUtil;
import com.jh.exception.JHException;
import com.jh.market.HttpUtils;
import com.jh.market.R;
import com.jh.market.adapter.AdChatAdapter;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.entity.AdReplyReqDTO;
import com.jh.util.GsonUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 广告消息详情: the ads of one advertiser ("ContactDTO" extra: its userid is the sender, its msgId
 * the ad replied to), and a text box to reply.
 */
public class AdvertisiterChatActivity extends Activity implements View.OnClickListener,
		AdvertiseMessageHandler {
	private static final int PAGE_SIZE = 20;
	private AdChatAdapter mAdapter;
	private ContactDTO contactDTO;
	private String currentUserId;
	private EditText etReply;
	private ConcurrenceExcutor excutor = new ConcurrenceExcutor(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_chat);
		contactDTO = (ContactDTO) getIntent().getSerializableExtra("ContactDTO");
		currentUserId = ContextDTO.getCurrentUserId();
		((TextView) findViewById(R.id.tv_title)).setText(contactDTO.getName());
		findViewById(R.id.iv_retu).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		etReply = (EditText) findViewById(R.id.et_reply);
		mAdapter = new AdChatAdapter(this);
		for (ChatMsgEntity entity : stored()) {
			show(entity);
		}
		((ListView) findViewById(R.id.lv_chat)).setAdapter(mAdapter);
	}

	/** The newest stored ads of this advertiser and the replies to them, oldest first. */
	private List<ChatMsgEntity> stored() {
		List<ChatMsgEntity> list = AdvertisiterDBOperator.getInstance().getAdviewsChatMsg(currentUserId,
				contactDTO.getUserid(), null, PAGE_SIZE);
		return list == null ? new ArrayList<ChatMsgEntity>() : list;
	}

	private void show(ChatMsgEntity entity) {
		entity.setContactDTO(contactDTO);
		entity.setDateChar(DateUtil.formatDateTime(entity.getDate()));
		mAdapter.getMessageList().add(entity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MessageManager.getInstance().addHandler(this);
		showNewAds();// 被遮住时到的广告
	}

	@Override
	protected void onPause() {
		super.onPause();
		MessageManager.getInstance().removeHandler(this);
	}

	/** An ad of this advertiser, already stored by MessageManager, is shown at once. */
	@Override
	public boolean hasMessage(AdvertiseMessageDto dto) {
		if (dto != null && contactDTO.getUserid().equals(dto.getFromid())) {
			showNewAds();
		}
		return false;
	}

	/** The msgids of the ads this screen shows (our replies left out). */
	private Set<String> shownAds() {
		Set<String> shown = new HashSet<String>();
		for (ChatMsgEntity entity : mAdapter.getMessageList()) {
			if (!entity.isOurSelf()) {
				shown.add(entity.getMsgid());
			}
		}
		return shown;
	}

	/** Shows this advertiser's stored ads that are not shown yet, in order. */
	private void showNewAds() {
		Set<String> shown = shownAds();
		for (ChatMsgEntity entity : stored()) {
			if (!entity.isOurSelf() && shown.add(entity.getMsgid())) {
				show(entity);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_retu) {
			onBackPressed();
		} else if (v.getId() == R.id.btn_send && !TextUtils.isEmpty(etReply.getText())) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setUserid(currentUserId);
			entity.setContactDTO(contactDTO);
			entity.setMsgid(contactDTO.getMsgId());
			entity.setMessage(etReply.getText().toString());
			entity.setType(1);
			entity.setMessageType(ChatMsgEntity.TYPE_AD);
			entity.setOurSelf(true);
			entity.setComMeg(0);
			entity.setDate(new Date());
			entity.setDateChar(DateUtil.formatDateTime(entity.getDate()));
			etReply.setText("");
			try {
				ContactDetailHelper.getInstance(this).insert(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAdapter.getMessageList().add(entity);
			mAdapter.notifyDataSetChanged();
			AdReplyReqDTO adReplyReqDTO = new AdReplyReqDTO();
			AdReplyReqDTO.AdReplyDTO dto = adReplyReqDTO.new AdReplyDTO();
			adReplyReqDTO.setDto(dto);
			dto.setContent(entity.getMessage());
			dto.setMsgId(entity.getMsgid());
			dto.setMsgType(1);
			dto.setUserId(currentUserId);
			sendData(entity, adReplyReqDTO);
		}
	}

	/**
	 * Back to the ad list. When this screen showed the advertiser's newest stored ad, the list gets
	 * the row with that ad, now read ("session", which the list takes in); otherwise the list keeps
	 * its row.
	 */
	@Override
	public void onBackPressed() {
		ChatMsgEntity newest = null;
		for (ChatMsgEntity entity : stored()) {
			if (!entity.isOurSelf()) {
				newest = entity;
			}
		}
		Intent intent = new Intent(this, AdvertisiterListActivity.class);
		if (newest != null && shownAds().contains(newest.getMsgid())) {
			NewlyContactsDto session = new NewlyContactsDto();
			session.setOthersideuserid(contactDTO.getUserid());
			session.setName(contactDTO.getName());
			session.setHeadsculpture(contactDTO.getUrl());
			session.setMsgId(newest.getMsgid());
			session.setType(2);
			session.setDate(newest.getDate());
			session.setImg(newest.getImg());
			session.setUrl(newest.getUrl());
			session.setMsgContent(newest.getMessage());
			intent.putExtra("session", session);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Posts the reply off the UI thread; the message is then stored as sent (iscommeg 1) or failed
	 * (2, its resend mark shows).
	 */
	public void sendData(final ChatMsgEntity entity, final AdReplyReqDTO adReplyReqDTO) {
		excutor.addTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					String result = ContextDTO.getWebClient().requestGzip(HttpUtils.AD_REPLY,
							GsonUtil.format(adReplyReqDTO));
					if (!new JSONObject(result).optBoolean("IsSuccess")) {
						throw new JHException(result);
					}
				} catch (Exception e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				updateStatus(entity, 1, ChatMsgEntity.SUCCESS);
			}

			@Override
			public void fail(String errorMessage) {
				updateStatus(entity, 2, ChatMsgEntity.FAIL);
			}
		});
	}

	private void updateStatus(ChatMsgEntity entity, int comMeg, int status) {
		entity.setComMeg(comMeg);
		entity.setStatus(status);
		AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(entity);
		mAdapter.notifyDataSetChanged();
	}
}
