package com.zaldara.gundam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldara.gundam.activity.LoginActivity;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.service.PostService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Follows the app from screen to screen as a user would, and tells what a screen shows. */
public final class Screens {

	/** Starts the activity that the given one started last, from the intent it used. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		try {
			return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts an activity as the system would, with PostService bound for the screens that bind
	 * it (Robolectric hands a bound connection no binder of its own).
	 */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		PostService service = Robolectric.buildService(PostService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PostService.class), service.onBind(null));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Signs in through the login screen, as a user does, and opens the main screen it leads to. */
	public static MainActivity signIn(String email, String password) {
		TestBackend.BACKEND.url();
		final LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_account)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		TestBackend.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login);
	}

	/** The activity's name and the texts it shows. */
	public static String describe(Activity activity) {
		StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append(":");
		texts(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	/** The rows the list's adapter holds, without the list's header and footer views. */
	public static int count(android.widget.ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The texts of every row the list's adapter makes, shown on screen or not yet scrolled to; one row a line. */
	public static String rows(android.widget.ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), text);
			text.append('\n');
		}
		return text.toString();
	}

	private static void texts(View view, StringBuilder into) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.append(" [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}
}
