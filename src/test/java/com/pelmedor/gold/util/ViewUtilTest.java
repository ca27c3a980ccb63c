/*
 * Tests the gold module's view helpers (list height, the progress calls through IDialog, the
 * refund alert) and the short toast. Host is a bare activity that records the loading message it
 * is given, so the progress calls can be checked without a real dialog.
 */
package com.pelmedor.gold.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.dialog.IDialog;
import com.pelmedor.gold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {
	/**
	 * The progress helpers drive the loading state through IDialog, so Host keeps the last message
	 * and sets it to null on hide.
	 */
	public static class Host extends Activity implements IDialog {
		String loading;

		public void showLoading(String message) {
			loading = message;
		}

		public void hideLoading() {
			loading = null;
		}
	}

	@Test
	public void goldViews() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ListView list = new ListView(host);
		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		list.setDividerHeight(2);
		list.setAdapter(new ArrayAdapter<String>(host, 0, Arrays.asList("a", "b", "c")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = new View(getContext());
				// Every row is given a fixed minimum height of 50, so the expected total is easy
				// to compute.
				row.setMinimumHeight(50);
				return row;
			}
		});
		ViewUtil.setListViewHeight(list);
		// Three rows of 50 plus two dividers of 2 between them give 154.
		assertEquals(3 * 50 + 2 * 2, list.getLayoutParams().height);

		// The helper resolves the string resource and passes the text to the host's showLoading.
		ViewUtil.showProgressView(host, R.string.I_have_known);
		assertEquals("我知道了", host.loading);
		ViewUtil.dimissProgressView(host);
		assertNull(host.loading);

		ViewUtil.showMessageAlert(host, "100");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The amount passed in is placed inside the message text.
		assertEquals("您提现的100金币的申请被退回",
				((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		assertEquals("我知道了", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dismissal is only seen after the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void toast() {
		// The activity is created without setup; a context is all the toast needs.
		Context context = Robolectric.buildActivity(Host.class).get();
		BaseToastV.getInstance(context).showToastShort("发送失败");
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
	}
}
