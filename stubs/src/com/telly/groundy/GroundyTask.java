/*
 * Working replacement of Groundy's GroundyTask, written for this project: a unit of background
 * work started by Groundy.queueUsing. doInBackground runs on a background thread with the
 * arguments given to Groundy.arg.
 */
package com.telly.groundy;

import android.content.Context;

import com.telly.groundy.annotations.OnProgress;

import java.util.Map;

public abstract class GroundyTask {

	/** Key of the progress value, 0 to 100, given to @OnProgress methods. */
	static final String KEY_PROGRESS = "com.telly.groundy.key.PROGRESS";
	/** Key of the error message given to @OnFailure methods when the task threw. */
	static final String KEY_ERROR = "com.telly.groundy.key.ERROR";

	private Context context;
	private Map<String, Object> args;
	private Groundy groundy;

	void attach(Context context, Map<String, Object> args, Groundy groundy) {
		this.context = context;
		this.args = args;
		this.groundy = groundy;
	}

	protected abstract TaskResult doInBackground();

	public Context getContext() {
		return context;
	}

	protected String getStringArg(String key) {
		Object value = args.get(key);
		return value == null ? null : value.toString();
	}

	protected int getIntArg(String key, int defaultValue) {
		Object value = args.get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	protected TaskResult succeeded() {
		return new TaskResult(true);
	}

	protected TaskResult failed() {
		return new TaskResult(false);
	}

	/** Passes progress to the callback's @OnProgress methods for this task class. */
	public void updateProgress(int progress) {
		TaskResult data = new TaskResult(true);
		data.data.put(KEY_PROGRESS, progress);
		groundy.deliver(OnProgress.class, data);
	}
}
