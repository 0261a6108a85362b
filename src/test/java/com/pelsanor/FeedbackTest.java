/*
 * Fills the feedback form from the settings tab and checks several things: address and length
 * validation, the live count of characters left out of 140, the clear button, and the server round
 * trip. openForm must run before send, because it stores the activity and the two fields that send
 * fills in.
 */
package com.pelsanor;

import static com.pelsanor.SettingsTest.text;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.obrerix.R;
import com.pelsanor.ui.FeedBackActivity;
import com.pelsanor.ui.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the settings tab. */
public class FeedbackTest extends AppCase {
	private FeedBackActivity fb;
	private EditText email, message;

	private void openForm() {
		SettingActivity set = tab("tabSetting");
		click(set, R.id.setting_feedback_rl);
		fb = open(set);
		email = fb.findViewById(R.id.feedback_email_et);
		message = fb.findViewById(R.id.feedback_content_et);
	}

	private String send(String mail, String text) {
		email.setText(mail);
		message.setText(text);
		click(fb, R.id.feedback_send_btn);
		// The latest toast is read at once, which holds for validation refusals; server replies
		// arrive later and are waited for separately.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aMessageReachesTheServerAndClearsTheForm() {
		openForm();
		assertEquals("140", text(fb, R.id.feedback_cut_tv));
		message.setText("离线下载很好用，谢谢");
		// The message is 10 characters, so 140 − 10 = 130 remain.
		assertEquals("130", text(fb, R.id.feedback_cut_tv));
		send("li.hua@example.com", message.getText().toString());
		waitFor(() -> message.length() == 0);
		assertEquals("信息反馈成功,感谢你的宝贵意见", ShadowToast.getTextOfLatestToast());
		assertEquals(0, email.length());
		assertEquals("140", text(fb, R.id.feedback_cut_tv));
	}

	@Test
	public void badAddressShortTextAndTheLimitAreRefused() {
		openForm();
		for (String bad : new String[] { "lihua", "lihua@example", "@example.com", "li hua@example.com" }) {
			assertEquals(bad, "亲,你的邮箱输入有误哦", send(bad, "long enough"));
		}
		assertEquals("亲,太简短了吧!", send("a.b-c@mail.example.com", "12345"));
		message.setText("x".repeat(140));
		message.setSelection(140);
		message.getText().insert(140, "y"); // typing the 141st character
		assertEquals("x".repeat(140), message.getText().toString());
		// The 141st character is refused at the cap, so the text is unchanged and the counter
		// reads 0.
		assertEquals("0", text(fb, R.id.feedback_cut_tv));
		click(fb, R.id.feedback_cut_ll);
		assertEquals("", message.getText().toString());
		assertEquals("140", text(fb, R.id.feedback_cut_tv));

		server.stop();
		// With the server stopped the send fails, and the message is kept rather than cleared, so
		// it can be sent again.
		send("a.b-c@mail.example.com", "123456");
		waitFor(() -> "信息反馈失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", message.getText().toString());
	}
}
