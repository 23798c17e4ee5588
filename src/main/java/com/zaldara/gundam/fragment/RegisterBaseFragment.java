/*
 * Base for one step of a multi-step registration screen: a subclass supplies the input field, a
 * local format check and a remote check, and bindListener wires the continue button and the
 * keyboard's next action to checkData. checkData runs the local check, blocks a second request
 * with isWorking, then calls serviceCheck. The business layer answers through onCheck or
 * onErrorResponse, which clear isWorking and then either advance through the hosting
 * RegisterActivity or fade a red error into the detail text view. bindListener must run before
 * showError, since both use detailView.
 */
package com.zaldara.gundam.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.RegisterActivity;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.interfaces.IRegisterFieldCheckListener;
import com.zaldara.gundam.text.SpanFactory;

public abstract class RegisterBaseFragment extends Fragment implements
		IRegisterFieldCheckListener {

	/**
	 * Length in milliseconds of each half of the error fade; the fade-in also waits a further 500
	 * ms before it starts.
	 */
	private final int ANIMATION_DURATION = 500;
	protected TextView detailView;
	/**
	 * Detail text as first inflated, kept so onAttach can put it back after an error replaced it.
	 */
	protected CharSequence originalDetail;
	/**
	 * Set while a remote check is in flight and cleared by onCheck, onErrorResponse or a caught
	 * exception in checkData.
	 */
	protected boolean isWorking = false;

	/**
	 * Expects the layout to contain register_continue, register_detail and register_login; if one
	 * is absent, findViewById returns null and the call on it fails.
	 */
	protected void bindListener(View rootView) {
		View continueView = rootView.findViewById(R.id.register_continue);
		continueView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkData();
			}
		});

		detailView = (TextView) rootView.findViewById(R.id.register_detail);
		// Captured before any error text can replace it.
		originalDetail = detailView.getText();
		
		View view = rootView.findViewById(R.id.register_login);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		EditText editor = getEditor();

		// Subclasses without a field return null, so only the two buttons get wired.
		if(editor != null) {
			editor.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
					// Only the next action triggers the check; returning false for other actions
					// lets the editor apply its default handling.
					if (actionId == EditorInfo.IME_ACTION_NEXT) {
						checkData();
						handled = true;
					}
					return handled;
				}
			});
		}
	}

	public abstract EditText getEditor();

	protected abstract boolean checkFieldData(String data);

	protected abstract void serviceCheck(String data) throws Exception;

	/**
	 * Hides the soft keyboard using the editor's window token before finishing the hosting
	 * activity.
	 */
	protected void close() {
		EditText editor = getEditor();
		if (editor != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
		}

		getActivity().finish();
	}

	/**
	 * The null check covers a fragment that is no longer attached; the cast assumes the host is a
	 * RegisterActivity.
	 */
	protected void toNext() {
		RegisterActivity ra = (RegisterActivity) getActivity();
		if (ra != null) {
			ra.toNext();
		}
	}

	/**
	 * Error handed in before the fragment is shown; onResume displays it once and then clears it.
	 */
	protected String initError;

	public void setInitError(String initError) {
		this.initError = initError;
	}

	@Override
	public void onResume() {
		super.onResume();

		EditText editor = getEditor();
		if(editor != null) {
			// The focus flags are set before focus is requested, because a view that is not
			// focusable cannot take focus.
			editor.setFocusable(true);
			editor.setFocusableInTouchMode(true);
			editor.requestFocus();
			editor.requestFocusFromTouch();
		}
		
		if (initError != null) {
			showError(initError);
			initError = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// On reattach, restores the original detail text in case an earlier error replaced it; on
		// the first attach both fields are still null, so nothing happens.
		if (detailView != null && originalDetail != null) {
			detailView.setText(originalDetail);
		}
		super.onAttach(activity);
	}

	/**
	 * Chains two animations: the current text fades out over 500 ms, the red text is swapped in
	 * while hidden, then after a 500 ms offset it fades in over 500 ms, about 1.5 s in all. A null
	 * message fails at errorText.length().
	 */
	public void showError(String errorText) {
		final SpannableString ss = new SpannableString(errorText);
		ss.setSpan(new ForegroundColorSpan(Color.RED), 0, errorText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(ANIMATION_DURATION);
		fadeOutAnimation.setInterpolator(new LinearInterpolator());
		fadeOutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Kept invisible until the fade-in actually starts, so the new text does not show
				// during the start offset.
				detailView.setVisibility(View.INVISIBLE);
				detailView.setText(ss);
				AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
				fadeInAnimation.setDuration(ANIMATION_DURATION);
				fadeInAnimation.setInterpolator(new LinearInterpolator());
				fadeInAnimation.setStartOffset(500);
				fadeInAnimation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						detailView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				detailView.startAnimation(fadeInAnimation);
			}
		});
		// Cancels any fade still running, so a repeated error restarts the sequence.
		detailView.clearAnimation();
		detailView.startAnimation(fadeOutAnimation);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		isWorking = false;
		showError("网络链接异常");
	}

	@Override
	public void onCheck(BusinessResult result) {
		isWorking = false;
		// On success the registration moves to its next step; otherwise the server's message is
		// shown.
		if (result.isSuccess()) {
			toNext();
		} else {
			showError(result.getMessage());
		}
	}

	/**
	 * The trimmed text goes to checkFieldData first, which reports its own error. Only after that
	 * passes is the duplicate guard taken and serviceCheck called. Any exception, including one
	 * from a null editor, clears isWorking and is logged.
	 */
	protected void checkData() {
		try {
			String data = getEditor().getText().toString().trim();

			if (checkFieldData(data) == false) {
				return;
			}

			// not duplicate
			if (isWorking) {
				return;
			} else {
				isWorking = true;
			}

			serviceCheck(data);

		} catch (Exception e) {
			// Reset so the user can retry after the call failed.
			isWorking = false;
			Log.e("activityLog",
					"email check data exception " + e.getMessage(), e);
		}
	}

	/**
	 * Token errors are deliberately ignored during the registration steps.
	 */
	@Override
	public void onTokenError(BusinessResult result) {
	}
	
	/**
	 * Rebuilds the text so that each URLSpan becomes a SpanFactory.MyURLSpan over the same range,
	 * and sets LinkMovementMethod so the spans respond to taps. Text that is not Spannable is set
	 * with no spans.
	 */
	public void setSpanText(TextView tv, CharSequence text) {
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence csq = text;

        SpannableStringBuilder style = new SpannableStringBuilder(csq);
        if (csq instanceof Spannable) {

            int end = csq.length();
            Spannable sp = (Spannable) csq;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // The builder copied every span of the input; clearing it leaves only the replacement
            // URL spans added below.
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                SpanFactory.MyURLSpan myURLSpan = new SpanFactory.MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(style);
    }

}
