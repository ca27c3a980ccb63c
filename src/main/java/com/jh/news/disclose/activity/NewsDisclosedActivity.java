/*
 * Screen that sends a disclosure. A tap on send trims the text; send then stops on empty input
 * and, when offline, shows a toast and stops. Otherwise a task on the shared BaseActivity executor
 * posts the user id, app id and text as JSON to SEND_REVELATIONS. Success clears the box and shows
 * a toast, and a failure shows another. The title is NewsApplication.baoliao when set, else a
 * default string.
 */
package com.jh.news.disclose.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.util.GsonUtil;

/**
 * 爆料：输入内容发送到服务器
 */
public class NewsDisclosedActivity extends BaseActivity {
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_disclosed);
		((TextView) findViewById(R.id.disclosed_title)).setText(
				NewsApplication.baoliao != null ? NewsApplication.baoliao : getString(R.string.report_name_default));
		content = (EditText) findViewById(R.id.disclosed_content);
		findViewById(R.id.disclosed_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty.
				send(content.getText().toString().trim());
			}
		});
	}

	private void send(final String text) {
		// Emptiness is checked first, so empty input never causes the no-network toast.
		if (TextUtils.isEmpty(text) || !checkNewWork(true)) {
			return;
		}
		excuteTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				ReqRevelationDto req = new ReqRevelationDto();
				req.userId = ContextDTO.getCurrentUserId();
				req.appId = AppSystem.getInstance().getAppId();
				req.content = text;
				try {
					String result = ContextDTO.getWebClient().requestGzip(HttpUtil.SEND_REVELATIONS, GsonUtil.format(req));
					// The reply is reduced to its IsSuccess flag. False throws JHException, which
					// sends the task to fail.
					if (!GsonUtil.parseMessage(result, ReturnInfo.class).IsSuccess) {
						throw new JHException();
					}
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				content.setText("");
				showToastShort(getString(R.string.disclose_success));
			}

			@Override
			public void fail(String errorMessage) {
				showToastShort(getString(R.string.disclose_fail));
			}
		});
	}

	/**
	 * Gson writes these field names as the JSON keys of the request.
	 */
	class ReqRevelationDto {
		String userId;
		String appId;
		String content;
	}

	static class ReturnInfo {
		/**
		 * Named to match the "IsSuccess" key of the server's reply.
		 */
		boolean IsSuccess;
	}
}
