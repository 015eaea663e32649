package com.welvelin.stripe;

import com.stripe.android.model.Token;

/**
 * Receives the Stripe tokens that are created.
 */
public interface TokenList {
    /**
     * Called with each token as it is created. The interface sets no limit on how many calls are
     * made.
     */
    void addToList(Token token);
}
