package com.jalvedex.core;

public final class PurchaseModel {
	/**
	 * The state of an in-app order, by the store's number for it.
	 */
	public enum PurchaseState {
		/**
		 * Order matters: the store's numbers 0, 1 and 2 map by position.
		 */
		PURCHASED, CANCELED, REFUNDED;

		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			// A state number out of range counts as CANCELED.
			return index >= 0 && index < values.length ? values[index] : CANCELED;
		}
	}
}
