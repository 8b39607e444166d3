/*
 * Starts an Alipay payment from string arguments by building a PayOrder and passing its info to
 * AlipayPayment.
 */
package alipay;

import com.jalvedex.Papaya;
import com.jalvedex.core.AlipayPayment;
import com.jalvedex.core.PayOrder;
import com.jalvedex.core.PaymentWrapper;

public class AlipayWrapper extends PaymentWrapper {

	@Override
	public void start(String amount, String title, String body) {
		// A non-numeric amount makes parseFloat throw before any payment starts.
		PayOrder order = new PayOrder(Float.parseFloat(amount), title, body);
		AlipayPayment alipay = new AlipayPayment();
		alipay.pay(order.getInfo(), Papaya.getApplicationContext());
	}
}
