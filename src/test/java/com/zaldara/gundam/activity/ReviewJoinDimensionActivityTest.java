package com.zaldara.gundam.activity;

import static com.zaldara.gundam.activity.Dimensions.DATA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.util.Json2BeanUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewJoinDimensionActivityTest {

	/** The user asks to join 热血研究所 (its owner reviews requests) from its page; answers the owner's notice. */
	private static JSONObject ask(String email) throws Exception {
		Dimensions.open(Dimensions.signInNew(email, 1), "热血研究所").findViewById(R.id.join).performClick();
		// The join tap shows a dialog, and the notice is read only after the latest dialog stops
		// showing. Reading earlier could find no notice.
		TestBackend.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		long asker = Dimensions.user(email);
		// get() throws NoSuchElementException when the owner has no notice whose senderId is the
		// asker, so a join that never reached the data fails here rather than in an assertion.
		return DATA.notices.get(Dimensions.user("fan@example.com")).stream().filter(n -> n.optLong("senderId") == asker).findFirst().get();
	}

	/** The owner opens the review screen of the notice. */
	private static ReviewJoinDimensionActivity review(JSONObject notice) throws Exception {
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		StartActivityManager.startReviewJoinDimensionActivity(main, Json2BeanUtil.getNotice(notice));
		// Screens.next returns the activity that main was asked to start, which is the review
		// screen started on the line above.
		return Screens.next(main);
	}

	private static String result(ReviewJoinDimensionActivity review) {
		return ((TextView) review.findViewById(R.id.result)).getText().toString();
	}

	@Test
	public void ownerAgreesAndTheAskerBecomesAMember() throws Exception {
		final ReviewJoinDimensionActivity review = review(ask("hopeful@example.com"));
		// The dimension name on this screen carries a leading space, so the expected text keeps
		// it.
		assertEquals(" 热血研究所", ((TextView) review.findViewById(R.id.dimension_name)).getText().toString());
		review.findViewById(R.id.agree).performClick();
		// The result view turns VISIBLE only once the answer has been handled, so the result text
		// is read after this wait and not before.
		TestBackend.until(() -> review.findViewById(R.id.result).getVisibility() == View.VISIBLE);
		assertEquals("我已同意该申请", result(review));
		assertTrue(Dimensions.member("热血研究所", Dimensions.user("hopeful@example.com")));
	}

	@Test
	public void ownerRejectsAndTheSettledNoticeShowsItsResult() throws Exception {
		JSONObject notice = ask("hopeless@example.com");
		final ReviewJoinDimensionActivity review = review(notice);
		review.findViewById(R.id.reject).performClick();
		TestBackend.until(() -> review.findViewById(R.id.result).getVisibility() == View.VISIBLE);
		assertEquals("我已拒绝该申请", result(review));
		assertFalse(Dimensions.member("热血研究所", Dimensions.user("hopeless@example.com")));

		// Reopening the review for the same notice must show it as settled: agree is GONE and the
		// earlier reject text is shown without any tap.
		ReviewJoinDimensionActivity again = review(notice);
		assertEquals(View.GONE, again.findViewById(R.id.agree).getVisibility());
		assertEquals("我已拒绝该申请", result(again));
	}
}
