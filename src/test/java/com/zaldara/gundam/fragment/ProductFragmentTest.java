/*
 * Drives the works tab of the main screen and its two pager pages against the shared TestBackend
 * data. openWorksTab seeds a user, gives some of them a watched work and an answer, signs in and
 * switches tabs. gallery and works then read the library list's rows straight from its adapter.
 * Each test waits for the asynchronous loads before asserting, and the third test seeds reviewed
 * questions before signing in, so the first load already sees them.
 */
package com.zaldara.gundam.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.activity.SearchProductionActivity;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.view.CustomViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest {

	/** Signs a fresh user in and opens the works tab. */
	static MainActivity openWorksTab(String email) throws Exception {
		Data data = TestBackend.BACKEND.data;
		long user = data.addUser(email, "观众", "123456");
		data.userTags.get(user).add(1L);
		// Only addresses starting with "player" get a watched work and an answer; every other user
		// has no works, which aUserWithoutWorksIsShownTheLibrary relies on.
		if (email.startsWith("player")) {
			data.watched(user, 1, 101);
			data.answered(user, 1, 0, 5, 0);
		}
		MainActivity main = Screens.signIn(email, "123456");
		main.findViewById(R.id.tabProduction).performClick();
		// Idling the main looper for 300 ms runs the tab switch and whatever it posts before the
		// caller looks up the tab's views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return main;
	}

	/** The gallery of a row of the library (1 hot, 3 master, 5 read challenges, 7 waiting for questions). */
	static AdapterView<?> gallery(ListView library, int row) {
		// Passing null as convertView makes the adapter build a new row, so the result does not
		// depend on what the list has laid out; the row's first child must be an AdapterView or
		// the cast throws.
		return (AdapterView<?>) ((ViewGroup) library.getAdapter().getView(row, null, library)).getChildAt(0);
	}

	/** The names of the works a gallery shows, in order. */
	static String works(AdapterView<?> gallery) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			// Each name is prefixed with a space and trim drops the first one, so two works give
			// "A B" and an empty gallery gives an empty string.
			names.append(' ').append(((Production) gallery.getAdapter().getItem(i)).getName());
		}
		return names.toString().trim();
	}

	@Test
	public void myWorksShowTheWorkTheUserAnsweredFor() throws Exception {
		MainActivity main = openWorksTab("player1@example.com");
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.product_list)).getRefreshableView();
		// Rows load asynchronously, so the test polls until the work's title appears before
		// reading the rows once more for the assertion.
		TestBackend.until(() -> Screens.rows(list).contains("[星海机兵]"));
		String shown = Screens.rows(list);
		assertTrue(shown, shown.contains("[星海机兵]") && shown.contains("[30/80点]"));
		// Page 0 of the pager holds the user's own works; a user without works is expected on page
		// 1 instead.
		assertEquals(0, ((CustomViewPager) main.getProductFragment().getView().findViewById(R.id.vPager)).getCurrentItem());
	}

	@Test
	public void aUserWithoutWorksIsShownTheLibrary() throws Exception {
		MainActivity main = openWorksTab("newcomer@example.com");
		final ListView library = (ListView) main.getProductFragment().getView().findViewById(R.id.content);
		// Eight adapter rows mean the library has finished loading; the galleries read below sit
		// at rows 5 and 7.
		TestBackend.untilLater(() -> library.getAdapter() != null && library.getAdapter().getCount() == 8);
		assertEquals(1, ((CustomViewPager) main.getProductFragment().getView().findViewById(R.id.vPager)).getCurrentItem());
		String shown = Screens.describe(main);
		assertTrue(shown, shown.contains("[还没有添加动漫]") && shown.contains("[热门挑战] [星海机兵] [(0/80)] [白夜学园] [(0/30)]")
				&& shown.contains("[最新可玩达人] [晴空乐团] [(0/40)] [星海机兵]"));
		assertTrue(Screens.rows(library).contains("[等你出题审题]"));

		main.getProductFragment().getView().findViewById(R.id.search).performClick();
		// The search button only starts another activity, read here from the shadow's queue of
		// started intents.
		assertEquals(SearchProductionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPartWhoseQuestionsPassedReviewNoLongerWaitsForQuestions() throws Exception {
		Data data = TestBackend.BACKEND.data;
		// Any existing question serves as a template with its status set to 10, so only its shape
		// is reused.
		JSONObject passed = new JSONObject(data.questions.values().iterator().next().toString()).put("status", 10);
		for (long id : new long[] { data.nextId(), data.nextId() }) {
			// Each id gets its own parsed copy of the template, so setting id, productionId and
			// detailId on one does not change the other; both questions go to production 4, detail
			// 401.
			data.questions.put(id, new JSONObject(passed.toString()).put("id", id).put("productionId", 4).put("detailId", 401));
		}
		MainActivity main = openWorksTab("asker@example.com");
		final ListView library = (ListView) main.getProductFragment().getView().findViewById(R.id.content);
		TestBackend.untilLater(() -> library.getAdapter() != null && library.getAdapter().getCount() == 8);
		AdapterView<?> played = gallery(library, 5);
		assertEquals("迷雾侦探社 钢之誓约 晴空乐团 白夜学园 星海机兵", works(played));
		assertEquals("迷雾侦探社 白夜学园", works(gallery(library, 7)));

		// Clicking position 1 of the row 5 gallery opens the next screen, whose add-question
		// button offers that work's parts in a dialog.
		played.performItemClick(null, 1, 1);
		Screens.next(main).findViewById(R.id.add_question).performClick();
		assertEquals("[全部, 第一部]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
	}
}
