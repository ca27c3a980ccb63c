package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs BaseTasks on a pool of poolSize threads. prepareTask runs on the main thread (at once when
 * called there, else posted), then doTask on the pool; success or fail is posted to the main
 * looper. A task counts as queued from addTask until its result has been posted and handled.
 */
public class ConcurrenceExcutor {
	private final ThreadPoolExecutor pool;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BaseTask> tasks = new ArrayList<BaseTask>();

	public ConcurrenceExcutor(int poolSize) {
		pool = new ThreadPoolExecutor(poolSize, poolSize, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
	}

	public void addTask(BaseTask task) {
		synchronized (tasks) {
			tasks.add(task);
		}
		start(task);
	}

	/** Skips a task (the same object) that is already queued or running. */
	public void executeTaskIfNotExist(BaseTask task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				return;
			}
			tasks.add(task);
		}
		start(task);
	}

	private void start(final BaseTask task) {
		Runnable prepare = new Runnable() {
			@Override
			public void run() {
				task.prepareTask();
				pool.execute(new Runnable() {
					@Override
					public void run() {
						work(task);
					}
				});
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			prepare.run();
		} else {
			handler.post(prepare);
		}
	}

	private void work(final BaseTask task) {
		JHException error = null;
		try {
			task.doTask();
		} catch (JHException e) {
			error = e;
		} catch (RuntimeException e) {
			error = new JHException(e);
		}
		final JHException failure = error;
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (tasks) {
					tasks.remove(task);
				}
				if (failure == null) {
					task.success();
				} else {
					task.fail(failure);
				}
			}
		});
	}
}
