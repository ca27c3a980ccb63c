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
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.DateUtil;
import com.jh.exception.JHException;
import com.jh.market.HttpUtils;
import com.jh.market.R;
import com.jh.market.adapter.AdChatAdapter;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.entity.AdReplyReqDTO;
import com.jh.util.GsonUtil;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * 广告消息详情: the ads of one advertiser ("ContactDTO" extra: its userid is the sender, its msgId
 * the ad replied to), and a text box to reply.
 */
public class AdvertisiterChatActivity extends Activity implements View.OnClickListener {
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
		List<ChatMsgEntity> list = AdvertisiterDBOperator.getInstance().getAdviewsChatMsg(currentUserId,
				contactDTO.getUserid(), null, PAGE_SIZE);
		if (list != null) {
			for (ChatMsgEntity entity : list) {
				entity.setContactDTO(contactDTO);
				entity.setDateChar(DateUtil.formatDateTime(entity.getDate()));
				mAdapter.getMessageList().add(entity);
			}
		}
		((ListView) findViewById(R.id.lv_chat)).setAdapter(mAdapter);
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
	 * Back to the ad list with this advertiser's row, now read ("session", which the list takes
	 * in); its preview is the newest ad.
	 */
	@Override
	public void onBackPressed() {
		NewlyContactsDto session = new NewlyContactsDto();
		session.setOthersideuserid(contactDTO.getUserid());
		session.setName(contactDTO.getName());
		session.setHeadsculpture(contactDTO.getUrl());
		session.setMsgId(contactDTO.getMsgId());
		session.setType(2);
		for (ChatMsgEntity entity : mAdapter.getMessageList()) {
			if (!entity.isOurSelf()) {
				session.setDate(entity.getDate());
				session.setImg(entity.getImg());
				session.setUrl(entity.getUrl());
				session.setMsgContent(entity.getMessage());
			}
		}
		startActivity(new Intent(this, AdvertisiterListActivity.class).putExtra("session", session));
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
