/*
 * Builds and sends a card payment request as one GET URL. startPay collects the request fields in
 * a map, encrypts the card details with DesCipher.encode and signs selected fields with an MD5
 * digest. It then starts an HttpRequest whose result goes to the caller's delegate, while
 * connectionFinished simply logs a response. The order ID and consumer name are static, so all
 * instances share them.
 */
package com.jalvedex.core;

import com.jalvedex.Papaya;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class ShenzhouPayment {
	private static ShenzhouPayment instance;
	private static String merchantUserName;	// 消費者姓名

	private static String orderId;	// 訂單號
	
	public ShenzhouPayment() {
		try {
			merchantUserName = new String("示例商戶".getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.e(e, "convert to UTF-8 error");
		}
	}
	
	/**
	 * Joins the three values with @, so 2, A1 and 99 give "2@A1@99", and returns the encrypted
	 * Base64 text, or an empty string if encryption fails.
	 */
	private String cardInfoDES(int cardType, String cardId, String cardNo){
		String des = "";
		String cardInfo = cardType +"@"+cardId+"@"+cardNo;
		try {
			des = DesCipher.encode(cardInfo, "DES_KEY");
		} catch (Exception e) {
			Logger.w("card Info Des encrype error");
		}
		return des;
	}
	
	private String generateMD5Verify(String inputString) {
		return CryptoUtil.md5(inputString);
	}

	/**
	 * Composes an eight-digit date, the merchant literal, the session user ID and a six-digit
	 * time, in the form yyyyMMdd-MERCHANT_ID-uid_HHmmss.
	 */
	private String generateOrderID() {
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
		SimpleDateFormat formatter2 = new SimpleDateFormat ("HHmmss");
		Date date = new Date();
		String date1 = formatter.format(date);
		String date2 = formatter2.format(date);
    	StringBuilder paypalSessionKey = new StringBuilder(date1).append("-").append("MERCHANT_ID").append("-").append(Papaya.getSession().getUserID()).append("_").append(date2);
    	return paypalSessionKey.toString();
	}
	
	public static ShenzhouPayment getInstance() {
		if (instance == null) {
			instance = new ShenzhouPayment();
		}
		return instance;
	}
	public final void connectionFailed(HttpRequest req, int code) {
		String error = StringUtils.utf8String(req.getData(), null);
		Integer.valueOf(error);
		Logger.w("failed ShenZhouFu data = %s status code = %d", error, code);
	}

	public final void connectionFinished(HttpRequest req) {
		String response = StringUtils.utf8String(req.getData(), null);
		Logger.w("finished ShenZhouFu data = %s", response);
	}
	

	public final void startPay(HttpRequest.RequestDelegate delegate, int payMoney, int theCase, int theMenu, String userName, String cardId) {
		HashMap<String, Object> query = new HashMap<String, Object>();
		query.put("version", 3);	// 接口版本
		String merchantId = "MERCHANT_ID";
		query.put("merId", merchantId);	//商戶號
		query.put("payMoney", payMoney);	// 支付金額
		// Stored in the static field, so the latest order ID outlives this call.
		orderId = generateOrderID();
		query.put("orderId", orderId);	// 訂單號
		String returnUrl = "http://cn.merchant.example/shzhf_callback";
		query.put("returnUrl", returnUrl);	// 返回地址
		String cardInfo = cardInfoDES(theCase, userName, cardId);
		query.put("cardInfo", cardInfo);	// 卡信息
		query.put("verifyType", 1);
		query.put("cardTypeCombine", theMenu);
		query.put("merUserName", merchantUserName);	// 消費者姓名
		query.put("merUserMail", "contact@merchant.example");	// 消費者信箱
		query.put("privateField", "a");
		
		// ******************************* 簽名 **********************************
		// 參與簽名的string
		StringBuilder mdString = new StringBuilder("3");
		// The signed string concatenates the version, merchant, amount, order ID, return URL, card
		// info, private field and verify type values sent above, then the MD5 key literal.
		// Changing a query value or this order without the other makes the digest disagree with
		// the sent fields.
		mdString.append(merchantId);
		mdString.append(payMoney);
		mdString.append(orderId);
		mdString.append(returnUrl);
		mdString.append(cardInfo);
		mdString.append("a");
		mdString.append("1");
		mdString.append("MD5_KEY");
		String md5String = generateMD5Verify(mdString.toString());
		query.put("md5String", md5String);
		query.put("signString", "bbbb");
		// ******************************* 發起請求 ******************************
		String url = ApiUtil.compositeUrl("http://pay3.shenzhoufu.com/interface/version3/serverconnszx/entry-noxml.aspx", query);
		HttpRequest req = new HttpRequest(ApiUtil.createURL(url), false);
		Logger.w("shenzhoufu url = %s", req.getUrl().toString());
		req.setDelegate(delegate);
		req.start(true);
	}
}
