/*
 * Base for booking screens. It sends a checkout for the shown meeting page to the server, using
 * the timestamp and coupon that subclasses supply plus a payment authorization id and payment
 * type.
 */
package com.welvelin.fragments;

import android.widget.Toast;

import com.welvelin.R;
import com.welvelin.connectivity.DaoUtil;

public abstract class BookAbsFragment<T extends BaseFragment> extends MeetingPageBaseAbsFragment<T> {
    public static final String TAG = "BookAbsFragment";

    /**
     * Shows progress first. On error it toasts and stops progress, but on success it only calls
     * showPurchaseSuccess, so stopping progress on success is left to that hook.
     */
    protected void sendConfirmToServer(String authorizationID, PaymentType paymentType) {
        startProgressBar();
        DaoUtil.getCheckoutTransaction(
                getMeetingPage(),
                getSelectedTimestamp(),
                getCoupon(),
                authorizationID,
                paymentType,
                new DaoUtil.OnConnectionResponseListener<Boolean>() {
                    @Override
                    public void onConnectionResponseSuccess(Boolean response) {
                        showPurchaseSuccess();
                    }

                    @Override
                    public void onConnectionResponseError(String result) {
                        Toast.makeText(getActivity(), R.string.purchase_error, Toast.LENGTH_LONG).show();
                        stopProgressBar();
                    }
                }
        );
    }

    protected abstract void showPurchaseSuccess();

    protected abstract String getSelectedTimestamp();

    protected abstract String getCoupon();

    /**
     * Payment method sent with the checkout request.
     */
    public enum PaymentType {
        UNDEFINED,
        STRIPE,
        PAYPAL,
        FREE
    }
}
