/*
 * Pairs a connection id with an order id; toString prints both in quotes.
 */
package com.belnelia.docstudiopatient.model;

public class AdviceOrder {
	public String conId;
	public String orderId;

	@Override
	public String toString() {
		// A null field prints as 'null' inside the quotes.
		return "AdviceOrder{" +
				"conId='" + conId + '\'' +
				", orderId='" + orderId + '\'' +
				'}';
	}
}
