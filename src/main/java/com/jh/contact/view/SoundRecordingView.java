/*
 * Hold-to-talk button. Pressing starts a MediaRecorder that writes AMR-NB audio to a new
 * timestamp-named file. UP stops it and either hands the path and the whole seconds to the
 * listener or deletes the file; CANCEL always discards. A non-null recorder marks a recording in
 * progress. With no external storage mounted, nothing is recorded and releasing does nothing.
 */
package com.jh.contact.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.jh.contact.R;

import java.io.File;

/**
 * Hold-to-talk button: pressing records into a new file under getSoundPath, releasing stops and
 * hands the file and its length in seconds to the OnRecordListener; a press shorter than a second
 * is dropped.
 */
public class SoundRecordingView extends Button {

	public interface OnRecordListener {
		void onRecorded(String filePath, int seconds);
	}

	private OnRecordListener listener;
	private MediaRecorder recorder;
	private String filePath;
	private long startTime;

	public SoundRecordingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.contact_hold_to_talk);
	}

	public void setOnRecordListener(OnRecordListener listener) {
		this.listener = listener;
	}

	/**
	 * The sound directory; it starts with "null" when there is no SD card.
	 */
	public static String getSoundPath(Context context) {
		// When storage is not mounted, sd is null and string concatenation turns it into "null",
		// which startRecord checks for.
		String sd = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory().getPath() : null;
		return sd + "/" + context.getPackageName() + "/sound/";
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			setText(R.string.contact_release_to_send);
			startRecord();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			setText(R.string.contact_hold_to_talk);
			// Only UP may send. A CANCEL, such as a parent taking over the touch, passes false and
			// the file is deleted.
			stopRecord(event.getAction() == MotionEvent.ACTION_UP);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void startRecord() {
		String dir = getSoundPath(getContext());
		// No storage: recorder stays null, so the matching stopRecord returns at once.
		if (dir.startsWith("null")) {
			return;
		}
		new File(dir).mkdirs();
		filePath = dir + System.currentTimeMillis() + ".amr";
		startTime = System.currentTimeMillis();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing recorder makes the later stopRecord a no-op for this failed press.
			recorder.release();
			recorder = null;
		}
	}

	private void stopRecord(boolean send) {
		if (recorder == null) {
			return;
		}
		// Truncates to whole seconds: a 1.9 s press gives 1, while a 0.8 s press gives 0 and is
		// dropped below.
		int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		try {
			recorder.stop();
		} catch (Exception e) {
			send = false;// 录音太短或失败
		}
		// The recorder is released on every path after stop, whether or not the recording is sent.
		recorder.release();
		recorder = null;
		// The file is kept only when it is handed on. A cancel, a failed stop, zero seconds or no
		// listener all lead to deletion.
		if (send && seconds > 0 && listener != null) {
			listener.onRecorded(filePath, seconds);
		} else {
			new File(filePath).delete();
		}
	}
}
