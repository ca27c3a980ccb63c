/*
 * Checks ConcurrenceExcutor's threading with a task that logs each callback and whether it ran on
 * the main looper. prepareTask and success or fail are expected on main, and doTask on a worker. A
 * finished task can be queued again, and executeTaskIfNotExist ignores a second request while the
 * same task is still running. Tests poll with await, which idles the main looper so posted
 * callbacks are delivered.
 */
package com.jh.app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jh.exception.JHException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConcurrenceExcutorTest {

	/**
	 * Setting error makes doTask throw so fail runs. gate holds doTask until it is counted down or
	 * 5 seconds pass. The fields are synchronized or volatile because both worker and test threads
	 * touch them.
	 */
	static class LogTask extends BaseTask {
		final List<String> log = Collections.synchronizedList(new ArrayList<String>());
		volatile String error;
		volatile CountDownLatch gate;

		@Override
		public void prepareTask(Void... params) {
			log.add("prepare main=" + onMain());
		}

		@Override
		public void doTask() throws JHException {
			log.add("do main=" + onMain());
			try {
				if (gate != null) gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new JHException(e);
			}
			if (error != null) throw new JHException(error);
		}

		@Override
		public void success() {
			log.add("success main=" + onMain());
		}

		@Override
		public void fail(String errorMessage) {
			log.add("fail " + errorMessage + " main=" + onMain());
		}
	}

	static boolean onMain() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** Polls (bounded) until the task logged n entries, idling the main looper for the result. */
	static void await(LogTask task, int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Gives up quietly after 5 seconds, leaving the assertion that follows to report the
		// missing entries.
		while (task.log.size() < n && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void threadsResultsAndRunningAgain() throws Exception {
		ConcurrenceExcutor excutor = new ConcurrenceExcutor(2);
		LogTask task = new LogTask();
		excutor.addTask(task);
		await(task, 3);
		assertEquals(Arrays.asList("prepare main=true", "do main=false", "success main=true"), task.log);

		task.log.clear();
		task.error = "x";
		excutor.addTask(task);
		await(task, 3);
		assertEquals(Arrays.asList("prepare main=true", "do main=false", "fail x main=true"), task.log);
	}

	@Test
	public void executeTaskIfNotExistSkipsRunningTask() throws Exception {
		ConcurrenceExcutor excutor = new ConcurrenceExcutor(2);
		LogTask task = new LogTask();
		task.gate = new CountDownLatch(1);
		excutor.executeTaskIfNotExist(task);
		// This second call comes while the first doTask still waits on the gate, so it must be
		// ignored and the log must hold one run.
		excutor.executeTaskIfNotExist(task);
		task.gate.countDown();
		await(task, 3);
		// The extra pause and idle give a wrongly accepted second run time to log, so the
		// assertion below would catch it.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("prepare main=true", "do main=false", "success main=true"), task.log);

		excutor.executeTaskIfNotExist(task);
		await(task, 6);
		assertEquals(6, task.log.size());
	}
}
