/*
 * Tests the payment helpers outside the dialogs. AlipayWrapper logs the order it builds and
 * reports it unpaid. SignatureVerifier accepts purchase data only under a nonce it handed out and
 * checks RSA signatures. DesCipher round-trips text with a given key, a generated key, or one
 * instance. Only the purchase test logs in, because verified purchases are also sent to the server
 * as iab_verify records.
 */
package com.alromex;

import static org.junit.Assert.*;

import alipay.AlipayWrapper;

import com.jalvedex.core.CryptoUtil;
import com.jalvedex.core.DesCipher;
import com.jalvedex.core.SignatureVerifier;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

/**
 * Issue 4: Alipay orders, in-app purchase verification, and the DES cipher the card channel uses.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PurchaseVerificationTest {
	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	@Test
	public void alipayGetsTheOrderAndAnswersUnpaid() {
		Host.app();
		new AlipayWrapper().start("9.99", "gold", "coins");
		// The order string is read back from the AlipayPayment log tag. The fee must parse as a
		// number, so "nine" throws NumberFormatException.
		String order = ShadowLog.getLogsForTag("AlipayPayment").get(0).msg;
		assertTrue(order, order.startsWith("unpaid: ") && order.contains("subject=\"gold\"") && order.contains("total_fee=\"9.99\""));
		try {
			new AlipayWrapper().start("nine", "gold", "coins");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	/**
	 * Builds purchase data for a nonce with two orders: one in state 0 with an orderId, and one in
	 * state 1 without.
	 */
	private static String orders(long nonce) throws Exception {
		JSONArray orders = new JSONArray()
				.put(new JSONObject().put("purchaseState", 0).put("productId", "papayas_100").put("packageName", "com.alromex").put("purchaseTime", 1L)
						.put("orderId", "o1").put("notificationId", "n1"))
				.put(new JSONObject().put("purchaseState", 1).put("productId", "papayas_500").put("packageName", "com.alromex").put("purchaseTime", 2L)
						.put("notificationId", "n2"));
		return new JSONObject().put("nonce", nonce).put("orders", orders).toString();
	}

	@Test
	public void purchasesNeedAKnownNonceAndAreSentToServer() throws Exception {
		Host.loginAs("alice");
		long nonce = SignatureVerifier.generateNonce();
		// A nonce that was never handed out gives null. A call with an empty signature still
		// returns one order but uses up the nonce, so a signed retry with that nonce gives null.
		assertNull(SignatureVerifier.verifyPurchase(orders(nonce + 1), "sig"));
		assertEquals(1, SignatureVerifier.verifyPurchase(orders(nonce), "").size());
		assertFalse(SignatureVerifier.isNonceKnown(nonce));
		assertNull(SignatureVerifier.verifyPurchase(orders(nonce), "sig"));
		long signed = SignatureVerifier.generateNonce();
		assertEquals("n1", SignatureVerifier.verifyPurchase(orders(signed), "sig").get(0).notificationId);
		// Two iab_verify records are expected, one for each call made with a known nonce. The one
		// whose data matches the signed call carries its signature.
		Host.idleUntil(() -> Host.server.records("iab_verify").size() == 2);
		JSONObject sent = null;
		for (JSONObject record : Host.server.records("iab_verify"))
			if (record.getString("data").equals(orders(signed)))
				sent = record;
		assertEquals("sig", sent.getString("signature"));
	}

	@Test
	public void signaturesVerifyAgainstTheRsaKey() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update("order".getBytes());
		String signature = CryptoUtil.Base64Codec.encode(signer.sign());
		// The public key is passed as Base64 of its X.509 encoding. A different text, or a
		// signature that isn't Base64, gives false rather than an exception.
		PublicKey key = SignatureVerifier.generatePublicKey(CryptoUtil.Base64Codec.encode(keys.getPublic().getEncoded()));
		assertTrue(SignatureVerifier.verify(key, "order", signature));
		assertFalse(SignatureVerifier.verify(key, "other", signature));
		assertFalse(SignatureVerifier.verify(key, "order", "*not base64*"));
	}

	@Test
	public void desRoundTripsWithKeyAndWithInstance() throws Exception {
		// The key is Base64 of eight bytes, the DES key size, and non-ASCII text survives the
		// round trip. A 3-byte input, shorter than one 8-byte DES block, decrypts to null.
		String key = CryptoUtil.Base64Codec.encode("8bytekey".getBytes(StandardCharsets.UTF_8));
		assertEquals("1@卡号@密码", DesCipher.decode(DesCipher.encode("1@卡号@密码", key), key));
		String generated = DesCipher.generatorDESKey();
		assertEquals("card", DesCipher.decode(DesCipher.encode("card", generated), generated));
		DesCipher cipher = new DesCipher();
		assertEquals("card", cipher.createDecryptor(cipher.createEncryptor("card")));
		assertNull(cipher.createDecryptor(new byte[3]));
	}
}
