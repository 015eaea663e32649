package com.welvelin.stripe;

/**
 * The PaymentForm interface needs to be implemented by any custom Stripe form class
 */
public interface PaymentForm {
    String getCardNumber();
    /**
     * These are boxed Integers, so an implementation can return null when a value is absent.
     */
    Integer getExpMonth();
    Integer getExpYear();
    String getCvc();
}
