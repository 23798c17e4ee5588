/*
 * Working replacement of Groundy's Groundy, written for this project: builds a task run
 * (Groundy.create(Task.class).callback(obj).arg(key, value)...queueUsing(context)). Queued tasks
 * run one after another on a single background thread. Success, failure and progress are
 * delivered on the Android main thread to the callback object's methods annotated @OnSuccess,
 * @OnFailure or @OnProgress for the task's class.
 */
package com.telly.groundy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnProgress;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Groundy {

	private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "Groundy");
			t.setDaemon(true);
			return t;
		}
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Class<? extends GroundyTask> taskClass;
	private final Map<String, Object> args = new HashMap<String, Object>();
	private Object callback;

	private Groundy(Class<? extends GroundyTask> taskClass) {
		this.taskClass = taskClass;
	}

	public static Groundy create(Class<? extends GroundyTask> taskClass) {
		return new Groundy(taskClass);
	}

	public Groundy callback(Object handler) {
		this.callback = handler;
		return this;
	}

	public Groundy arg(String key, String value) {
		args.put(key, value);
		return this;
	}

	public Groundy arg(String key, int value) {
		args.put(key, value);
		return this;
	}

	/** Queues the task; a task that throws counts as failed, with its message under the error key. */
	public void queueUsing(Context context) {
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		QUEUE.execute(new Runnable() {
			@Override
			public void run() {
				TaskResult result;
				try {
					GroundyTask task = taskClass.newInstance();
					task.attach(appContext, args, Groundy.this);
					result = task.doInBackground();
				} catch (Exception e) {
					result = new TaskResult(false);
					result.data.put(GroundyTask.KEY_ERROR, String.valueOf(e.getMessage()));
				}
				deliver(result.success ? OnSuccess.class : OnFailure.class, result);
			}
		});
	}

	/** Calls, on the main thread, every callback method annotated with kind for this task class. */
	void deliver(final Class<? extends Annotation> kind, final TaskResult result) {
		if (callback == null) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
					for (Method method : c.getDeclaredMethods()) {
						if (Arrays.asList(tasksOf(method.getAnnotation(kind))).contains(taskClass)) {
							invoke(method, result.data);
						}
					}
				}
			}
		});
	}

	private void invoke(Method method, Map<String, Object> data) {
		Class<?>[] types = method.getParameterTypes();
		Annotation[][] annotations = method.getParameterAnnotations();
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			for (Annotation a : annotations[i]) {
				if (a instanceof Param) {
					values[i] = data.get(((Param) a).value());
				}
			}
			if (values[i] == null && types[i] == int.class) {
				values[i] = 0;
			}
		}
		try {
			// The callback is often an anonymous class, whose methods are not reachable otherwise.
			method.setAccessible(true);
			method.invoke(callback, values);
		} catch (Exception e) {
			throw new RuntimeException("Groundy callback " + method + " failed", e);
		}
	}

	private static Class<?>[] tasksOf(Annotation a) {
		if (a instanceof OnSuccess) return ((OnSuccess) a).value();
		if (a instanceof OnFailure) return ((OnFailure) a).value();
		if (a instanceof OnProgress) return ((OnProgress) a).value();
		return new Class<?>[0];
	}
}
