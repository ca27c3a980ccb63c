package com.jh.app.util;

import com.jh.exception.JHException;

/**
 * A unit of background work run by a ConcurrenceExcutor: prepareTask on the UI thread, doTask on a
 * worker, then success() or fail(JHException) on the UI thread. The same task may be run again.
 */
public abstract class BaseTask {

	public void prepareTask(Void... params) {
	}

	public abstract void doTask() throws JHException;

	public void success() {
	}

	public void fail(JHException e) {
		fail(e.getMessage());
	}

	public void fail(String errorMessage) {
	}
}
