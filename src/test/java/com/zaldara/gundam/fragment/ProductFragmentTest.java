package com.zaldara.gundam.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.activity.SearchProductionActivity;
import com.zaldara.gundam.view.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest {

	/** Signs a fresh user in and opens the works tab. */
	static MainActivity openWorksTab(String email) throws Exception {
		Data data = TestBackend.BACKEND.data;
		long user = data.addUser(email, "观众", "123456");
		data.userTags.get(user).add(1L);
		if (email.startsWith("player")) {
			data.watched(user, 1, 101);
			data.answered(user, 1, 0, 5, 0);
		}
		MainActivity main = Screens.signIn(email, "123456");
		main.findViewById(R.id.tabProduction).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return main;
	}

	@Test
	public void myWorksShowTheWorkTheUserAnsweredFor() throws Exception {
		MainActivity main = openWorksTab("player1@example.com");
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.product_list)).getRefreshableView();
		TestBackend.until(() -> Screens.rows(list).contains("[星海机兵]"));
		String shown = Screens.rows(list);
		assertTrue(shown, shown.contains("[星海机兵]") && shown.contains("[30/80点]"));
		assertEquals(0, ((CustomViewPager) main.getProductFragment().getView().findViewById(R.id.vPager)).getCurrentItem());
	}

	@Test
	public void aUserWithoutWorksIsShownTheLibrary() throws Exception {
		MainActivity main = openWorksTab("newcomer@example.com");
		final ListView library = (ListView) main.getProductFragment().getView().findViewById(R.id.content);
		TestBackend.untilLater(() -> library.getAdapter() != null && library.getAdapter().getCount() == 8);
		assertEquals(1, ((CustomViewPager) main.getProductFragment().getView().findViewById(R.id.vPager)).getCurrentItem());
		String shown = Screens.describe(main);
		assertTrue(shown, shown.contains("[还没有添加动漫]") && shown.contains("[热门挑战] [星海机兵] [(0/80)] [白夜学园] [(0/30)]")
				&& shown.contains("[最新可玩达人] [晴空乐团] [(0/40)] [星海机兵]"));
		assertTrue(Screens.rows(library).contains("[等你出题审题]"));

		main.getProductFragment().getView().findViewById(R.id.search).performClick();
		assertEquals(SearchProductionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
