/*
 * Drives the registration flow a casual account sees, from the game's showRegister call through
 * the register, away, login and Facebook dialogs, and checks the returned code and the account
 * left behind. showRegister is started on its own thread and wrapped in a FutureTask, because its
 * value only exists once the user has finished with the dialogs. The tests type and click through
 * Host.onDialogThread and then wait through Host.idleUntil for the visible result. The shared
 * result field links show() to result(), so result() must only follow a show() call in the same
 * test.
 */
package com.alromex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvedex.Papaya;
import com.jalvedex.core.AwayDialog;
import com.jalvedex.core.DisplayUtil;
import com.jalvedex.core.FacebookWrapper;
import com.jalvedex.core.LoginDialog;
import com.jalvedex.core.RegisterDialog;
import com.jalvedex.core.UserSession;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.SocialRegistrationActivity;
import com.jalvedex.social.internal.SocialInternalBase;
import com.jalvedex.web.WebViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 5: the registration and login dialogs a casual account is shown, Facebook, the welcome
 * screen. The modal dialog runs on a thread with a looper of its own; touches go to that thread.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RegistrationTest {
	private TestpapayActivity game;
	/**
	 * Set by each show() call and read by result(). A test that calls show() twice only reads the
	 * second call's value after the first has finished.
	 */
	private FutureTask<Integer> result;

	/**
	 * Every test starts as a logged-in casual account with the game running, so showRegister has a
	 * reason to open the dialog.
	 */
	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Host.loggedIn();
		game = Host.launchGame();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/**
	 * Returns the dialog once it is on screen, while the showRegister call keeps running in the
	 * background.
	 */
	private RegisterDialog show(int scene, boolean skippable) {
		result = new FutureTask<Integer>(() -> DisplayUtil.showRegister(game, scene, skippable));
		new Thread(result).start();
		return Host.awaitDialog(RegisterDialog.class);
	}

	/**
	 * Blocks the test until the background showRegister call returns, then unwraps its int, such
	 * as 2 after a successful registration.
	 */
	private int result() throws Exception {
		Host.idleUntil(result::isDone);
		return result.get();
	}

	private static String text(android.app.Dialog dialog, String id) {
		return ((TextView) Host.view(dialog, id)).getText().toString();
	}

	private static void type(android.app.Dialog dialog, String id, String text) {
		Host.onDialogThread(dialog, () -> ((EditText) Host.view(dialog, id)).setText(text));
	}

	private static void press(android.app.Dialog dialog, String id) {
		Host.onDialogThread(dialog, () -> Host.view(dialog, id).performClick());
	}

	/**
	 * The check runs on the dialog's own thread, so the test waits for the text rather than
	 * reading it straight after a click.
	 */
	private static void awaitValidation(android.app.Dialog dialog, String message) {
		Host.idleUntil(() -> message.equals(text(dialog, "validationView")));
	}

	@Test
	public void registeredAccountIsNotAsked() throws Exception {
		Host.loginAs("alice");
		assertEquals(0, DisplayUtil.showRegister(game, 2, false));
		assertFalse(ShadowDialog.getLatestDialog() instanceof RegisterDialog);
	}

	@Test
	public void casualAccountRegistersAndKeepsIt() throws Exception {
		AccountManager accounts = AccountManager.get(Host.app());
		shadowOf(accounts).addAccount(new Account("first@gmail.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("me@gmail.com", "com.google"));
		int uid = UserSession.getInstance().getUID();
		RegisterDialog dialog = show(2, false);
		assertEquals(Papaya.getString("registration_title"), text(dialog, "dialog_title"));
		assertEquals(Papaya.getString("common_suffix7"), text(dialog, "helloView"));
		assertEquals("me@gmail.com", text(dialog, "accountBox"));
		assertNotEquals(View.VISIBLE, Host.view(dialog, "skipButton").getVisibility());
		// The pop_count preference counts dialog shows; one show gives 1.
		assertEquals(1, Host.app().getSharedPreferences("pop_count", Context.MODE_PRIVATE).getInt("pop_count_label", 0));

		type(dialog, "accountBox", "newbie@");
		AutoCompleteTextView account = (AutoCompleteTextView) Host.view(dialog, "accountBox");
		assertEquals(5, account.getAdapter().getCount());
		assertEquals("newbie@gmail.com", account.getAdapter().getItem(0));

		type(dialog, "accountBox", "alice");
		// Losing focus on the account box triggers the name check; "alice" is already taken, so
		// the literal message appears in opaque red (0xffff0000).
		Host.onDialogThread(dialog, () -> account.getOnFocusChangeListener().onFocusChange(account, false));
		awaitValidation(dialog, "该用户名已被使用");
		assertEquals(0xffff0000, ((TextView) Host.view(dialog, "validationView")).getCurrentTextColor());
		type(dialog, "accountBox", "newbie");
		Host.onDialogThread(dialog, () -> account.getOnFocusChangeListener().onFocusChange(account, false));
		awaitValidation(dialog, Papaya.getString("nameAvailable"));
		assertEquals(-10381824, ((TextView) Host.view(dialog, "validationView")).getCurrentTextColor());

		// An empty name is reported before the password is looked at; only with a name set does
		// the empty password give passwordMatch.
		type(dialog, "accountBox", "");
		press(dialog, "confirmButton");
		awaitValidation(dialog, Papaya.getString("userNameEmpty"));
		type(dialog, "accountBox", "newbie");
		type(dialog, "passwordBox", "");
		press(dialog, "confirmButton");
		awaitValidation(dialog, Papaya.getString("passwordMatch"));
		type(dialog, "passwordBox", "pw");
		press(dialog, "confirmButton");
		// Code 2 means the casual account was registered in place: the UID stays the same and the
		// server now stores the new name under it.
		assertEquals(2, result());
		Host.idleUntil(() -> !UserSession.getInstance().isCasual());
		assertEquals(uid, UserSession.getInstance().getUID());
		assertEquals("newbie", Host.server.user(uid).name);
	}

	@Test
	public void refusedRegistrationShowsServersMessage() throws Exception {
		// When the server refuses, the dialog stays open with the same literal message and the
		// session stays casual.
		RegisterDialog dialog = show(11, false);
		assertEquals(Papaya.getString("common_suffix9"), text(dialog, "helloView"));
		type(dialog, "accountBox", "bob");
		type(dialog, "passwordBox", "pw");
		press(dialog, "confirmButton");
		awaitValidation(dialog, "该用户名已被使用");
		assertTrue(dialog.isShowing());
		assertTrue(UserSession.getInstance().isCasual());
	}

	@Test
	public void skipAndBackEndTheDialog() throws Exception {
		RegisterDialog dialog = show(5, true);
		TextView skip = (TextView) Host.view(dialog, "skipButton");
		assertEquals(View.VISIBLE, skip.getVisibility());
		// The skip control is a link inside the text, so the click goes to its first ClickableSpan
		// rather than to the view.
		ClickableSpan link = ((Spanned) skip.getText()).getSpans(0, skip.length(), ClickableSpan.class)[0];
		Host.onDialogThread(dialog, () -> link.onClick(skip));
		// Skip returns 1; back on a second dialog returns 5, and the show counter reaches 2.
		assertEquals(1, result());
		RegisterDialog again = show(10, false);
		Host.onDialogThread(again, again::onBackPressed);
		assertEquals(5, result());
		assertEquals(2, Host.app().getSharedPreferences("pop_count", Context.MODE_PRIVATE).getInt("pop_count_label", 0));
	}

	/**
	 * Opens the away dialog and picks the other-account choice. In scene 2 the Facebook button is
	 * hidden, as asserted.
	 */
	private LoginDialog otherAccount(RegisterDialog dialog) {
		press(dialog, "awayButton");
		AwayDialog away = Host.awaitDialog(AwayDialog.class);
		assertNotEquals(View.VISIBLE, Host.view(away, "faceBookButton").getVisibility());
		press(away, "papayaButton");
		return Host.awaitDialog(LoginDialog.class);
	}

	@Test
	public void otherPapayaAccountLogsIn() throws Exception {
		List<String> heard = new ArrayList<String>();
		PPYSocial.Delegate delegate = new PPYSocial.Delegate() {
			public void onSessionUpdated() {
			}

			public void onAccountChanged(int previousUID, int newUID) {
				heard.add(previousUID + ">" + newUID);
			}

			public void onScoreUpdated() {
			}
		};
		// The delegate records each account change as "previous>new" so the switch from the casual
		// UID can be checked.
		SocialInternalBase.getInstance().addDelegate(delegate, false);
		int casual = UserSession.getInstance().getUID();
		RegisterDialog dialog = show(2, false);
		LoginDialog login = otherAccount(dialog);
		// The login dialog is the last one shown, so the away dialog is the one just before it.
		AwayDialog away = (AwayDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		assertEquals(Papaya.getString("awaylogin_title"), text(login, "dialog_title"));
		type(login, "unBox", "alice");
		type(login, "pwBox", "wrong");
		press(login, "loginButton");
		awaitValidation(login, "用户名或密码错误");
		type(login, "pwBox", "alice123");
		press(login, "loginButton");
		// Code 4 is a login to an existing account. Alice's UID, 1001, replaces the casual one,
		// and both dialogs close.
		assertEquals(4, result());
		Host.idleUntil(() -> UserSession.getInstance().getUID() == 1001);
		assertTrue(heard.contains(casual + ">1001"));
		assertFalse(login.isShowing());
		assertFalse(away.isShowing());
	}

	@Test
	public void failedLoginAndForgottenPassword() throws Exception {
		LoginDialog login = otherAccount(show(2, false));
		type(login, "unBox", "alice");
		type(login, "pwBox", "alice123");
		// With the server unreachable the login fails with failRetryLogin.
		Host.unreachable(() -> {
			press(login, "loginButton");
			awaitValidation(login, Papaya.getString("failRetryLogin"));
		});
		// The forgot-password button opens the web view with EXTRA_URL "static_forgotpwd" and no
		// dialog code.
		press(login, "forgetButton");
		Host.idleUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
		assertEquals("static_forgotpwd", shadowOf(Host.app()).getNextStartedActivity().getStringExtra(WebViewController.EXTRA_URL));
	}

	/**
	 * Leaves the Facebook step pending; the caller waits for the sign-in AlertDialog itself.
	 */
	private AwayDialog facebook() {
		RegisterDialog dialog = show(2, false);
		press(dialog, "awayButton");
		AwayDialog away = Host.awaitDialog(AwayDialog.class);
		press(away, "faceBookButton");
		return away;
	}

	@Test
	public void facebookSignInLogsIn() throws Exception {
		AwayDialog away = facebook();
		AlertDialog signIn = Host.awaitDialog(AlertDialog.class);
		Host.onDialogThread(signIn, () -> signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		// Accepting Facebook sign-in returns 3, closes the away dialog and stores the Facebook
		// token on the server account.
		assertEquals(3, result());
		assertFalse(away.isShowing());
		Host.idleUntil(() -> !UserSession.getInstance().isCasual());
		assertEquals(FacebookWrapper.getAccessToken(), Host.server.user(UserSession.getInstance().getUID()).facebookToken);
	}

	@Test
	public void facebookCancelChangesNothingAndErrorIsShown() throws Exception {
		AwayDialog away = facebook();
		AlertDialog signIn = Host.awaitDialog(AlertDialog.class);
		// Cancelling leaves the away dialog open and showRegister still running.
		Host.onDialogThread(signIn, () -> signIn.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
		assertTrue(away.isShowing());
		assertFalse(result.isDone());
		// After the app id is set this way, the next Facebook attempt shows both failure toasts
		// and the away dialog stays open.
		FacebookWrapper.getFacebookInstance().setAppId("");
		press(away, "faceBookButton");
		Host.idleUntil(() -> Papaya.getString("failRetryLogin").equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast(Papaya.getString("toast_failed_facebook_connect")));
		assertTrue(away.isShowing());
	}

	@Test
	public void facebookTokenRefusedByServerEndsTheProgressWithAMessage() throws Exception {
		RegisterDialog dialog = show(2, false);
		press(dialog, "awayButton");
		AwayDialog away = Host.awaitDialog(AwayDialog.class);
		// The server refuses the "expired" token. The progress dialog is dismissed with a
		// failRetryLogin toast, and the flow stays on the away dialog.
		FacebookWrapper.getFacebookInstance().setAccessToken("expired");
		press(away, "faceBookButton");
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing()
				&& Papaya.getString("failRetryLogin").equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(away.isShowing());
		assertFalse(result.isDone());
	}

	@Test
	public void welcomeScreenShowsTheRegistration() throws Exception {
		// showWelcome only records the started activity, so the test builds
		// SocialRegistrationActivity itself and then finds the dialog it opens.
		SocialInternalBase.getInstance().showWelcome(game);
		assertEquals(SocialRegistrationActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		SocialRegistrationActivity welcome = Robolectric.buildActivity(SocialRegistrationActivity.class).setup().get();
		RegisterDialog dialog = Host.awaitDialog(RegisterDialog.class);
		assertEquals(Papaya.getString("common_suffix1"), text(dialog, "helloView"));
		// Pressing back on the welcome dialog finishes the hosting activity.
		Host.onDialogThread(dialog, dialog::onBackPressed);
		Host.idleUntil(welcome::isFinishing);
	}
}
