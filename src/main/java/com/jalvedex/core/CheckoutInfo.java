package com.jalvedex.core;

/**
 * Where a checkout button goes; filled by the payment wrappers that show one.
 */
public class CheckoutInfo {
}
