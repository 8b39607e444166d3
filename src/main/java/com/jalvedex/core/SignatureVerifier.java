/*
 * Checks signed purchase data against a nonce and an RSA signature. generateNonce records a random
 * value that must come back in the data's "nonce" field. verifyPurchase parses the orders, rejects
 * data with an unknown nonce, and passes the data, the signature and the product ids to the
 * billing provider. It then forgets the nonce, so the same data cannot pass a second time. verify
 * and generatePublicKey apply SHA1withRSA with a Base64-encoded X.509 public key.
 */
package com.jalvedex.core;

import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SignatureVerifier {
	private static final SecureRandom secureRandom = new SecureRandom();
	/**
	 * Nonces issued by generateNonce and not yet consumed. They are held only in memory and are
	 * lost when the process ends.
	 */
	private static HashSet<Long> knownNonces = new HashSet<Long>();

	public static long generateNonce() {
		long randomLong = secureRandom.nextLong();
		knownNonces.add(randomLong);
		return randomLong;
	}

	/**
	 * Expects a Base64-encoded X.509 RSA key. A bad key or bad Base64 throws
	 * IllegalArgumentException, and a missing RSA algorithm throws RuntimeException.
	 */
	public static PublicKey generatePublicKey(String paramString) {
		try {
			byte[] arrayOfByte = CryptoUtil.Base64Codec.decode(paramString);
			KeyFactory localKeyFactory = KeyFactory.getInstance("RSA");
			PublicKey localPublicKey = localKeyFactory
					.generatePublic(new X509EncodedKeySpec(arrayOfByte));
			return localPublicKey;
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			throw new RuntimeException(localNoSuchAlgorithmException);
		} catch (InvalidKeySpecException localInvalidKeySpecException) {
			Log.e("Security", "Invalid key specification.");
			throw new IllegalArgumentException(localInvalidKeySpecException);
		} catch (Base64DecodingException localBase64DecodingException) {
			Log.e("Security", "Base64 decoding failed.");
			throw new IllegalArgumentException(localBase64DecodingException);
		}
	}

	public static boolean isNonceKnown(long paramLong) {
		return knownNonces.contains(Long.valueOf(paramLong));
	}

	public static void removeNonce(long paramLong) {
		knownNonces.remove(Long.valueOf(paramLong));
	}

	/**
	 * Returns false instead of throwing on every crypto or Base64 failure, so false means either a
	 * bad signature or an error. The data is signed as bytes in the platform default charset.
	 */
	public static boolean verify(PublicKey paramPublicKey,
			String paramString1, String paramString2) {
		try {
			Signature localSignature = Signature.getInstance("SHA1withRSA");
			localSignature.initVerify(paramPublicKey);
			localSignature.update(paramString1.getBytes());
			if (!localSignature.verify(CryptoUtil.Base64Codec.decode(paramString2))) {
				Log.e("Security", "Signature verification failed.");
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			Log.e("Security", "NoSuchAlgorithmException.");
		} catch (InvalidKeyException localInvalidKeyException) {
			Log.e("Security", "Invalid key specification.");
		} catch (SignatureException localSignatureException) {
			Log.e("Security", "Signature exception.");
		} catch (Base64DecodingException localBase64DecodingException) {
			Log.e("Security", "Base64 decoding failed.");
		}
		return false;
	}

	/**
	 * Returns null for null data, unparsable JSON, an unknown nonce or a malformed order, and on
	 * each such return the nonce stays registered. Data without an orders array yields an empty
	 * list, and the nonce is then consumed.
	 */
	public static ArrayList<PurchaseRecord> verifyPurchase(String paramString1,
			String paramString2) {
		if (paramString1 == null) {
			Log.e("Security", "data is null");
			return null;
		}
		boolean bool = !TextUtils.isEmpty(paramString2);
		ArrayList localArrayList1 = new ArrayList();
		long l;
		JSONArray localJSONArray;
		int i;
		try {
			JSONObject localJSONObject1 = new JSONObject(paramString1);
			// optLong gives 0 when the nonce is absent, which passes only if 0 was issued.
			l = localJSONObject1.optLong("nonce");
			localJSONArray = localJSONObject1
					.optJSONArray("orders");
			i = localJSONArray != null ? localJSONArray.length() : 0;
		} catch (JSONException localJSONException) {
			return null;
		}
		if (!isNonceKnown(l)) {
			Log.w("Security", "Nonce not found: " + l);
			return null;
		}
		ArrayList localArrayList2 = new ArrayList();
		try {
			for (int j = 0; j < i; j++) {
				JSONObject localJSONObject2 = localJSONArray.getJSONObject(j);
				PurchaseModel.PurchaseState localPurchaseState = PurchaseModel.PurchaseState
						.valueOf(localJSONObject2.getInt("purchaseState"));
				String str1 = localJSONObject2.getString("productId");
				// A missing packageName throws and rejects the whole batch.
				localJSONObject2.getString("packageName");
				long l1 = localJSONObject2.getLong("purchaseTime");
				String str2 = localJSONObject2.optString("orderId", "");
				String str3 = null;
				if (localJSONObject2.has("notificationId"))
					str3 = localJSONObject2.getString("notificationId");
				localArrayList1.add(str1);
				// purchased items are only reported when a signature was supplied
				if ((localPurchaseState != PurchaseModel.PurchaseState.PURCHASED)
						|| (bool))
					localArrayList2
							.add(new PurchaseRecord(localPurchaseState,
									str3, str1, str2, l1));
			}
			// This runs before removeNonce, so if the provider throws an unchecked exception the
			// nonce remains.
			BillingService.getBilling().verifyPurchases(paramString1,
					paramString2, localArrayList1);
		} catch (JSONException localJSONException) {
			Log.e("Security", "JSON exception: ", localJSONException);
			return null;
		}
		removeNonce(l);
		return localArrayList2;
	}

	public static final class PurchaseRecord {
		public String notificationId;

		public PurchaseRecord(PurchaseModel.PurchaseState paramPurchaseState,
				String paramString1, String paramString2, String paramString3,
				long paramLong) {
			this.notificationId = paramString1;
		}
	}
}
