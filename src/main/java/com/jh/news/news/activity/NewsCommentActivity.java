/*
 * Takes a PostCommentDTO and an optional hint from the intent, fills in the text and current user
 * on send, and posts the comment. The parsed reply goes back to the caller. On failure the screen
 * stays open and shows a toast.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.util.GsonUtil;

/**
 * 写评论：发表成功后以结果100返回新评论（currentReturnCommentDTO）
 */
public class NewsCommentActivity extends BaseActivity {
	private PostCommentDTO postComment;
	private EditText content;

	/** 以请求码2打开；hint为输入框提示，空时用默认提示 */
	public static void startActivityWithNameFromContent(Activity activity, PostCommentDTO dto, String hint) {
		Intent intent = new Intent(activity, NewsCommentActivity.class);
		intent.putExtra("postComment", dto);
		intent.putExtra("hint", hint);
		// Request code 2 is the code that MyCommentAndFavouriteActivity forwards to its comment
		// page.
		activity.startActivityForResult(intent, 2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_comment);
		postComment = (PostCommentDTO) getIntent().getSerializableExtra("postComment");
		content = (EditText) findViewById(R.id.comment_content);
		String hint = getIntent().getStringExtra("hint");
		if (!TextUtils.isEmpty(hint)) {
			content.setHint(hint);
		}
		findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is checked, so input of only spaces sends nothing.
				if (content.getText().toString().trim().length() > 0) {
					send(content.getText().toString().trim());
				}
			}
		});
	}

	private void send(String text) {
		// The DTO from the intent is filled in place, so a retry after a failure resends it with
		// the new text.
		postComment.setContent(text);
		postComment.setUserId(ContextDTO.getCurrentUserId());
		postComment.setUserName(ILoginService.getIntance().getLoginUserName());
		excuteTask(new BaseTask() {
			private ReturnCommentDTO comment;

			@Override
			public void doTask() throws JHException {
				comment = GsonUtil.parseMessage(HttpRequestUtil.post(HttpUtil.URL_MANAGE_POST_COMMENTS, postComment), ReturnCommentDTO.class);
			}

			@Override
			public void success() {
				Intent data = new Intent();
				data.putExtra("currentReturnCommentDTO", comment);
				// The reply is passed back as an extra under result code 100 before finish.
				setResult(100, data);
				finish();
			}

			@Override
			public void fail(String errorMessage) {
				// The screen stays open, so the typed text is kept for another try.
				showToastShort(getString(R.string.comment_fail));
			}
		});
	}
}
