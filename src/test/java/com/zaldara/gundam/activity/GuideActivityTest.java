/*
 * One Robolectric test walks the first-run guide. The pager holds five pages. The start button on
 * the last page opens LoginActivity and stores isFirstIn as false in the "first_pref" preferences,
 * which is how the guide records that it has been seen.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import android.support.v4.view.ViewPager;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void theLastPagesStartButtonMarksTheGuideSeenAndGoesToLogin() {
		GuideActivity guide = Screens.start(GuideActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		// Index 4 is the last of the five pages. Passing false jumps straight there without a
		// scroll animation.
		pager.setCurrentItem(4, false);
		guide.findViewById(R.id.guide_start).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// The default passed here is true, so the assertion passes only if the guide actually
		// wrote false.
		assertFalse(guide.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
	}
}
