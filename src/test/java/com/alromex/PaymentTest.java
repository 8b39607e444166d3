/*
 * Tests the purchase flow. setUp logs a user in and launches the game, then each test requests a
 * purchase from a worker through consume and clicks through the dialog that comes up. The outcome
 * shows in TestpapayActivity's consume result, which reads once and then returns -1, and in the
 * server's stored balance and order records. The account starts with 500 papayas. A price within
 * that gets BuyItemDialog, and a higher price gets BuyPapayasIabDialog, which leads on to
 * ChargeDialog for topping up.
 */
package com.alromex;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvedex.Papaya;
import com.jalvedex.core.BuyItemDialog;
import com.jalvedex.core.BuyPapayasDialog;
import com.jalvedex.core.BuyPapayasIabDialog;
import com.jalvedex.core.ChargeDialog;
import com.jalvedex.core.UserSession;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.social.SocialRegistrationActivity;
import com.jalvedex.social.internal.SocialInternalBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 4: the game's purchase through PaymentFlow and its dialogs, and topping up by card.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PaymentTest {
	/**
	 * The activity that setUp launches. Dialogs and payments in the tests are built on it.
	 */
	private TestpapayActivity game;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Host.loginAs("alice");
		game = Host.launchGame();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/**
	 * The game asks to spend the price, from its own thread, and the flow's dialog comes up.
	 */
	private <T extends Dialog> T consume(String price, Class<T> dialog) throws Exception {
		Host.onWorker(() -> {
			TestpapayActivity.consumePPY("gold", price);
			return null;
		});
		// The result is cast to the requested dialog class, so a test fails here if the flow
		// opened a different dialog.
		return Host.awaitDialog(dialog);
	}

	/**
	 * Looks the view up by resource name inside the dialog. It must be a TextView, or the cast
	 * throws.
	 */
	private static String text(Dialog dialog, String id) {
		return ((TextView) Host.view(dialog, id)).getText().toString();
	}

	@Test
	public void purchaseWithinBalanceIsChargedOnServer() throws Exception {
		BuyItemDialog dialog = consume("120", BuyItemDialog.class);
		// The message shows the item name with its suffix, the price 120 and the balance 500.
		assertTrue(text(dialog, "dialog_message").contains("gold金币"));
		assertTrue(text(dialog, "dialog_message").contains("120"));
		assertTrue(text(dialog, "dialog_message").contains("500"));
		Host.click(dialog, Papaya.getString("button_purchase"));
		// The wait reads consumResult directly because getConsumeResult resets it to -1 after one
		// read, as the next two asserts show.
		Host.idleUntil(() -> TestpapayActivity.consumResult != -1);
		assertEquals(2, TestpapayActivity.getConsumeResult());
		assertEquals(-1, TestpapayActivity.getConsumeResult());
		// A charged purchase gives result 2, and 500 − 120 leaves 380 on the server account.
		assertEquals(380, Host.server.user(1001).papayas);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closingThePurchaseGivesClosed() throws Exception {
		BuyItemDialog dialog = consume("120", BuyItemDialog.class);
		Host.click(dialog, Papaya.getString("button_cancel"));
		// Cancel gives result 0 with no charge, so the balance stays 500.
		assertEquals(0, TestpapayActivity.getConsumeResult());
		assertEquals(500, Host.server.user(1001).papayas);
	}

	@Test
	public void purchaseRefusedByServerGivesFailed() throws Exception {
		BuyItemDialog dialog = consume("120", BuyItemDialog.class);
		// The balance drops to 10 after the dialog has shown 500, so the server refuses the 120
		// charge and the result is 1.
		Host.server.user(1001).papayas = 10;
		Host.click(dialog, Papaya.getString("button_purchase"));
		Host.idleUntil(() -> TestpapayActivity.consumResult != -1);
		assertEquals(1, TestpapayActivity.getConsumeResult());
	}

	@Test
	public void paymentWithoutWelcomeStepUsesPapayasDialog() {
		// When addPayment is called with false as its last argument, BuyPapayasDialog is expected,
		// titled purchase_title2.
		SocialInternalBase.getInstance().addPayment(game, new PPYPayment("sword", "a sword", 50, null, new PaymentCallback(null)), false);
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BuyPapayasDialog);
		assertEquals(Papaya.getString("purchase_title2"), text(ShadowDialog.getLatestDialog(), "dialog_title"));
	}

	@Test
	public void unreachableServerFailsThePayment() throws Exception {
		Host.unreachable(() -> {
			// With the server unreachable, the same request is expected to end in the
			// toast_failpay toast.
			Host.onWorker(() -> {
				TestpapayActivity.consumePPY("gold", "120");
				return null;
			});
			Host.idleUntil(() -> Papaya.getString("toast_failpay").equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	@Test
	public void userForcedToWelcomeGetsItInsteadOfPayment() {
		SocialInternalBase.getInstance().handleResponse(new org.json.JSONArray().put(-2));
		// A -2 response and a cleared session come first. Earlier starts are cleared so that
		// getNextStartedActivity returns the activity addPayment starts, which must be the
		// registration screen.
		Shadows.shadowOf(Host.app()).clearNextStartedActivities();
		UserSession.getInstance().clear();
		SocialInternalBase.getInstance().addPayment(game, new PPYPayment("sword", "a sword", 50, null, new PaymentCallback(null)));
		assertEquals(SocialRegistrationActivity.class.getName(), Shadows.shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shortBalanceLeadsToTopUpWithSmallestCoveringAmounts() throws Exception {
		// 780 is above the 500 balance, so the top-up offer appears and mentions 500. Choosing
		// more ends the purchase with result 0 and opens ChargeDialog.
		BuyPapayasIabDialog offer = consume("780", BuyPapayasIabDialog.class);
		assertTrue(text(offer, "dialog_message").contains("500"));
		Host.click(offer, Papaya.getString("button_more"));
		assertEquals(0, TestpapayActivity.getConsumeResult());
		ChargeDialog charge = (ChargeDialog) ShadowDialog.getLatestDialog();
		assertTrue(charge.isShowing());
		android.widget.TabHost tabs = (android.widget.TabHost) Host.view(charge, "mainTab");
		for (String tab : new String[] { "card", "alixpay", "paypal" })
			assertNotNull(tab, Shadows.shadowOf(tabs).getSpecByTag(tab));
		assertTrue(text(charge, "itemTag").contains("gold金币"));
		// The dialog shows the shortfall 780 − 500 = 300. In each tab's group, the test expects
		// button6000, abutton2000 and pbutton1000 to be preselected, and button10000 to stay
		// unchecked.
		assertTrue(text(charge, "needTag").contains("300"));
		for (String checked : new String[] { "button6000", "abutton2000", "pbutton1000" })
			assertTrue(checked, ((CompoundButton) Host.view(charge, checked)).isChecked());
		assertFalse(((CompoundButton) Host.view(charge, "button10000")).isChecked());
	}

	@Test
	public void cardTopUpGoesToGatewayAndShowsChargeStatus() {
		ChargeDialog charge = new ChargeDialog(game, "gold", 9000, 500);
		charge.show();
		((CompoundButton) Host.view(charge, "button10000")).setChecked(true);
		((EditText) Host.view(charge, "mobile_card_number")).setText("12345678");
		((EditText) Host.view(charge, "mobile_card_password")).setText("8765");
		// Confirming the card sends an order that the server stores with payMoney 5000 and uid
		// 1001, then shows a status dialog with a refresh button.
		Host.view(charge, "confirmCard").performClick();
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() != charge
				&& Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Papaya.getString("charge_refresh")) != null);
		Dialog status = ShadowDialog.getLatestDialog();
		assertEquals("5000", Host.server.records("card_order").get(0).optString("payMoney"));
		assertEquals(1001, Host.server.records("card_order").get(0).optInt("uid"));
		// Refresh closes only the status dialog and leaves the charge dialog up. A second confirm
		// reopens the same status dialog, whose cancel then closes the charge dialog too.
		Host.click(status, Papaya.getString("charge_refresh"));
		assertFalse(status.isShowing());
		assertTrue(charge.isShowing());
		Host.view(charge, "confirmCard").performClick();
		Host.idleUntil(() -> status.isShowing() && Host.find(status.getWindow().getDecorView(), Papaya.getString("base_cancel")) != null);
		Host.click(status, Papaya.getString("base_cancel"));
		assertFalse(charge.isShowing());
	}

	@Test
	public void paypalConfirmTakesThePaypalAmountAndWaits() {
		ChargeDialog charge = new ChargeDialog(game, "gold", 30000, 0);
		charge.show();
		// With these amounts button20000 isn't preselected. After pbutton2000 and confirmPP, a
		// dialog showing charge_waiting is expected.
		assertFalse(((CompoundButton) Host.view(charge, "button20000")).isChecked());
		((CompoundButton) Host.view(charge, "pbutton2000")).setChecked(true);
		Host.view(charge, "confirmPP").performClick();
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() != charge
				&& Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Papaya.getString("charge_waiting")) != null);
	}

	@Test
	public void storeItemAnswersUnpaid() {
		PPYPayment payment = new PPYPayment("sword", "a sword", 300, null, new PaymentCallback(null));
		BuyPapayasIabDialog offer = new BuyPapayasIabDialog(game, payment, 500, "papayas_500", 20);
		offer.show();
		// The offer's more button toasts bill_nopurchase and leaves the offer showing.
		Host.click(offer, Papaya.getString("button_more"));
		assertEquals(Papaya.getString("bill_nopurchase"), ShadowToast.getTextOfLatestToast());
		assertTrue(offer.isShowing());
	}
}
