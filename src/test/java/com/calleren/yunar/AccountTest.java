/*
 * Drives MainActivity's account screens end to end against the local backend: phone login with an
 * SMS code, quick login from the SIM, registration, password reset by mail, profile editing and
 * password change. Setup on the server goes through post and newAccount. The SMS and mail texts
 * the server prints are captured with printed and mined with lastMatch. Most tests close their
 * last screen with back, which also asserts that the screen hid.
 */
package com.calleren.yunar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TabHost;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
	/** A new account whose phone is set at the stand-in. */
	private String accountWithPhone(String phone) throws Exception {
		// Registers a fresh account, then posts clientUpdInfo with "secret", the password
		// newAccount sets, to attach the phone.
		String email = newAccount();
		post("logon.do?cmd=clientUpdInfo", "accountId", email, "password", "secret", "email", email, "phone", phone);
		return email;
	}

	private String lastMatch(String text, String regex) {
		// Returns group 1 of the last match in the text, or null if nothing matches. For example,
		// text holding "code is 111111" and later "code is 222222" yields "222222".
		Matcher m = Pattern.compile(regex).matcher(text);
		String found = null;
		while (m.find())
			found = m.group(1);
		return found;
	}

	@Test
	public void loginWithPhoneAndCheckCode() throws Exception {
		// The suffix is nanoTime modulo 10000 and is not zero-padded. A nanoTime ending in 12345
		// gives "13800002345", so the number's length can vary.
		String phone = "1380000" + (System.nanoTime() % 10000);
		accountWithPhone(phone);
		press(R.main.login, R.string.Phone_Login);
		assertTrue(shown(R.main.login2));

		// An empty phone is rejected locally, so the toast is read at once without waiting for the
		// server.
		setText(R.id.editBoxAccount2, "");
		press(R.main.login2, R.string.Get_Checkcode);
		assertEquals(act.getString(R.string.Phone_Empty), ShadowToast.getTextOfLatestToast());

		setText(R.id.editBoxAccount2, phone);
		String sms = printed(() -> press(R.main.login2, R.string.Get_Checkcode), "SMS to " + phone);
		String code = lastMatch(sms, "code is (\\d{6})");
		// After a code is requested, the button is disabled and counts down from 60. Idling the
		// main looper for 62 seconds lets the countdown run out and restores the label and the
		// enabled state.
		assertFalse(act.findViewById(R.id.btnLogin2).isEnabled());
		assertEquals("60" + act.getString(R.string.Get_Checkcode2), text(R.id.btnLogin2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertTrue(act.findViewById(R.id.btnLogin2).isEnabled());
		assertEquals(act.getString(R.string.Get_Checkcode), text(R.id.btnLogin2));

		// Picks a six-digit code that always differs from the real one, so the server answers
		// Checkcode_Error.
		setText(R.id.editBoxPassword2, code.equals("000000") ? "000001" : "000000");
		press(R.main.login2, R.string.login);
		waitForToast(R.string.Checkcode_Error);
		setText(R.id.editBoxPassword2, code);
		press(R.main.login2, R.string.login);
		waitForToast(R.string.Login_Yes);
		assertFalse(shown(R.main.login2));

		back(R.main.login2);
	}

	@Test
	public void quickLoginUsesTheSim() throws Exception {
		press(R.main.login, R.string.Phone_Quick_Login);
		// With no SIM data on the TelephonyManager shadow, quick login fails locally with
		// SIM_Problem.
		assertEquals(act.getString(R.string.SIM_Problem), ShadowToast.getTextOfLatestToast());

		String phone = "1390000" + (System.nanoTime() % 10000);
		accountWithPhone(phone);
		TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		// Quick login reads the SIM serial and the line-1 number; the number is set to the phone
		// of the account just created.
		shadowOf(tm).setSimSerialNumber("89860000000000000001");
		shadowOf(tm).setLine1Number(phone);
		press(R.main.login, R.string.Phone_Quick_Login);
		waitForToast(R.string.Login_Yes);
		assertFalse(shown(R.main.login));
	}

	@Test
	public void registerChecksThePasswordsAndTheServerAnswer() {
		press(R.main.login, R.string.Register);
		assertTrue(shown(R.main.register));
		// nanoTime keeps the address unique across runs against the same server.
		String email = "new" + System.nanoTime() + "@mail.example";
		setText(R.id.regAccount, email);
		// Mismatched passwords are refused locally, before any request.
		setText(R.id.regPassword1, "one");
		setText(R.id.regPassword2, "two");
		press(R.main.register, R.string.Register);
		assertEquals(act.getString(R.string.Pwd_DisMatch), ShadowToast.getTextOfLatestToast());

		setText(R.id.regPassword2, "one");
		press(R.main.register, R.string.Register);
		waitForToast(R.string.Register_Yes);
		assertFalse(shown(R.main.register));

		// The fields are not set again, so the same address is submitted a second time and the app
		// reports Unknown_Error.
		press(R.main.login, R.string.Register);
		press(R.main.register, R.string.Register);
		waitForToast(R.string.Unknown_Error);
		back(R.main.register);
	}

	@Test
	public void resetPasswordSendsANewOneByMail() throws Exception {
		String email = newAccount();
		press(R.main.login, R.string.Reset_Pwd);
		assertTrue(shown(R.main.resetpwd));
		// Pressing reset with an empty mail field must show no toast, so the count is compared
		// after the looper idles.
		int toasts = ShadowToast.shownToastCount();
		press(R.main.resetpwd, R.string.Reset_Pwd);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());

		setText(R.id.resetMail, email);
		String mail = printed(() -> press(R.main.resetpwd, R.string.Reset_Pwd), "Mail to " + email);
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		// The new password is read from the printed mail and proven by a direct login. A reply
		// starting with "0," counts as success.
		String password = lastMatch(mail, "password is (\\d+)");
		assertTrue(post("logon.do?cmd=clientLogin", "accountId", email, "password", password).startsWith("0,"));
		back(R.main.resetpwd);
	}

	@Test
	public void profileShowsAndEditsTheAccount() throws Exception {
		press(R.main.ordercontent, R.string.My_Info);
		// Without a login, My_Info does not open the profile; it switches to tab 3.
		assertFalse(shown(R.main.mine));
		assertEquals(3, ((TabHost) act.findViewById(R.main.tabhost)).getCurrentTab());

		String email = loggedIn();
		press(R.main.ordercontent, R.string.My_Info);
		assertTrue(shown(R.main.mine));
		// A fresh account shows UType0 and NA for the name and phone. Labels are joined to values
		// with a full-width colon.
		assertEquals(act.getString(R.string.Mine_Usertype) + "：" + act.getString(R.string.UType0), text(R.id.mine_usertype));
		assertEquals(act.getString(R.string.Mine_Name) + "：" + act.getString(R.string.NA), text(R.id.mine_name));
		assertEquals(act.getString(R.string.NA), text(R.id.mine_phone));

		// The Edit button is matched by its literal text rather than a string resource.
		press(R.main.mine, "Edit");
		assertTrue(shown(R.id.mine_phone_edit));
		assertEquals(email, text(R.id.mine_email_edit));
		setText(R.id.mine_phone_edit, "13700000001");
		press(R.main.mine, R.string.Submit);
		waitForToast(R.string.Edit_Profile_YES);
		assertEquals("13700000001", text(R.id.mine_phone));
		assertFalse(shown(R.id.mine_phone_edit));
		back(R.main.mine);
	}

	@Test
	public void changePasswordChecksTheFieldsAndTheServerAnswer() throws Exception {
		String email = loggedIn();
		press(R.main.ordercontent, R.string.My_Info);
		press(R.main.mine, R.string.Change_Pwd);
		assertTrue(shown(R.main.changepwd));

		press(R.main.changepwd, R.string.Change_Pwd);
		waitForToast(R.string.No_Empty);
		setText(R.id.newPwd, "newer");
		setText(R.id.newPwd2, "other");
		press(R.main.changepwd, R.string.Change_Pwd);
		waitForToast(R.string.Pwd_DisMatch);

		setText(R.id.newPwd2, "newer");
		press(R.main.changepwd, R.string.Change_Pwd);
		waitForToast(R.string.Change_Pwd_Yes);
		assertFalse(shown(R.main.changepwd));
		assertTrue(post("logon.do?cmd=clientLogin", "accountId", email, "password", "newer").startsWith("0,"));

		// The app still holds the old password, so the server refuses the next change.
		press(R.main.mine, R.string.Change_Pwd);
		press(R.main.changepwd, R.string.Change_Pwd);
		waitForToast(R.string.Change_Pwd_No);
		back(R.main.changepwd);
	}
}
