/*
 * Drives the suggestion screen from the More tab. The test checks that send is disabled for empty
 * and for over-long text and enabled for normal text. It then sends with a contact and checks that
 * the stored suggestion joins text and contact.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.view.MTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

	@Test
	public void sendWaitsForTextAndSubmitsItWithTheContact() throws Exception {
		Data data = TestBackend.BACKEND.data;
		// One tag is added for the new user so that sign-in reaches the main screen;
		// SelectTagsActivityTest shows a user with no tags goes to tag selection.
		data.userTags.get(data.addUser("suggester@example.com", "建议者", "123456")).add(1L);
		MainActivity main = Screens.signIn("suggester@example.com", "123456");
		main.findViewById(R.id.tabMore).performClick();
		main.findViewById(R.id.suggest).performClick();
		SuggestActivity screen = Screens.next(main);
		MTextView text = (MTextView) screen.findViewById(R.id.text);
		TextView send = (TextView) screen.findViewById(R.id.send);

		assertFalse(send.isEnabled());
		// new String(new char[501]) is 501 NUL characters, and replace turns them into 501 copies
		// of one character. Text of that length keeps send disabled.
		text.setText(new String(new char[501]).replace('\0', '长'));
		assertFalse(send.isEnabled());
		text.setText("希望加上夜间模式");
		assertTrue(send.isEnabled());
		((EditText) screen.findViewById(R.id.contact)).setText("qq 12345");
		send.performClick();
		TestBackend.until(() -> "提交成功,感谢支持 XD".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		// The stored content is the text, a space, the contact label and then the contact, read
		// from the last suggestion added.
		assertEquals("希望加上夜间模式 联系方式：qq 12345", data.suggestions.get(data.suggestions.size() - 1).getString("content"));
	}
}
