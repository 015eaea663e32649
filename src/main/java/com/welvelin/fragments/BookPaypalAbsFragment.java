/*
 * Takes a booking's payment in one of two ways and hands the result to sendConfirmToServer.
 * startPaypalPayment starts the PayPal service, then opens its PaymentActivity for an
 * authorise-only payment of the meeting page's price in euros. onActivityResult then reads the
 * authorisation id from the returned confirmation. startStripePayment asks for a card in a dialog,
 * saveCreditCard turns the card into a Stripe token, and the token comes back through addToList.
 * Every cancel or failure on either path ends in the same purchase-error toast, and onDestroy
 * stops the PayPal service.
 */
package com.welvelin.fragments;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;
import com.welvelin.R;
import com.welvelin.stripe.PaymentForm;
import com.welvelin.stripe.PaymentFormDialog;
import com.welvelin.stripe.TokenList;

import org.json.JSONException;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Paid booking: the payment is taken by PayPal or by a Stripe card token, and only an authorised
 * payment is sent to the server.
 */
public abstract class BookPaypalAbsFragment<T extends BaseFragment> extends BookAbsFragment<T> implements TokenList {
    public static final String TAG = "BookPaypalAbsFragment";

    /**
     * onActivityResult compares the request code with this value to pick the PayPal result out of
     * any other result that reaches this fragment.
     */
    public static final int REQUEST_CODE_PAYPAL = 1;

    // Placeholders: the app's real keys are not part of the project.
    private static final String PAYPAL_CLIENT_ID = "paypal-client-id-placeholder";
    private static final String STRIPE_PUBLISHABLE_KEY = "pk_test_placeholder";

    private static PayPalConfiguration getPaypalConfiguration() {
        // The environment comes from the welvelin.paypal.environment system property and is
        // production when that property is unset. The same configuration object goes to both the
        // service and the payment activity.
        return new PayPalConfiguration()
                .environment(System.getProperty("welvelin.paypal.environment", PayPalConfiguration.ENVIRONMENT_PRODUCTION))
                .clientId(PAYPAL_CLIENT_ID);
    }

    protected void startPaypalPayment() {
        PayPalConfiguration configuration = getPaypalConfiguration();
        Intent service = new Intent(getActivity(), PayPalService.class);
        service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, configuration);
        // The service is started before the payment activity that uses it, and onDestroy stops it
        // again.
        getActivity().startService(service);

        // The price is scaled to two decimals with half-up rounding, so a whole price of 12 is
        // sent as 12.00. The authorise intent only holds the money; it is not captured here.
        PayPalPayment payment = new PayPalPayment(BigDecimal.valueOf(getMeetingPage().getPriceG()).setScale(2, RoundingMode.HALF_UP),
                "EUR", getString(R.string.app_name), PayPalPayment.PAYMENT_INTENT_AUTHORIZE);
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, configuration);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(intent, REQUEST_CODE_PAYPAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAYPAL) {
            // Authorised only when PayPal returns OK with its confirmation.
            PaymentConfirmation confirmation = resultCode == Activity.RESULT_OK && data != null
                    ? (PaymentConfirmation) data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION) : null;
            if (confirmation != null) {
                try {
                    // The authorisation id sits under response.id in the confirmation JSON. If
                    // that path is missing, the JSONException falls through to the error toast and
                    // nothing is sent.
                    String authorizationID = confirmation.toJSONObject().getJSONObject("response").getString("id");
                    sendConfirmToServer(authorizationID, PaymentType.PAYPAL);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showPurchaseError();
        }
    }

    @Override
    public void onDestroy() {
        // The service is stopped even when no PayPal payment was started; stopService on a service
        // that is not running does nothing.
        getActivity().stopService(new Intent(getActivity(), PayPalService.class));
        super.onDestroy();
    }

    protected void startStripePayment() {
        new PaymentFormDialog(getActivity(), new PaymentFormDialog.OnCardEnteredListener() {
            @Override
            public void onCardEntered(PaymentForm form) {
                saveCreditCard(form);
            }

            @Override
            public void onCardCancelled() {
                showPurchaseError();
            }
        }).show();
    }

    protected void saveCreditCard(PaymentForm form) {
        // No check is made on the card fields here; a refused card comes back through onError.
        Card card = new Card(form.getCardNumber(), form.getExpMonth(), form.getExpYear(), form.getCvc());
        // The progress bar stays on while the token is made. Both failure paths stop it, while the
        // success path leaves it running into addToList's send.
        startProgressBar();
        // Stripe's API base, where the card token is made.
        com.stripe.Stripe.overrideApiBase(System.getProperty("welvelin.stripe.api", "https://api.stripe.com"));
        try {
            // createToken answers asynchronously on the callback, while the catch below handles
            // the AuthenticationException that the call itself can throw.
            new Stripe(STRIPE_PUBLISHABLE_KEY).createToken(card, new TokenCallback() {
                @Override
                public void onSuccess(Token token) {
                    addToList(token);
                }

                @Override
                public void onError(Exception error) {
                    Log.e(TAG, "stripe token", error);
                    stopProgressBar();
                    showPurchaseError();
                }
            });
        } catch (AuthenticationException e) {
            e.printStackTrace();
            stopProgressBar();
            showPurchaseError();
        }
    }

    @Override
    public void addToList(Token token) {
        // This is the TokenList callback. It sends the Stripe token id as the payment reference
        // tagged STRIPE, where the PayPal path sends its authorisation id tagged PAYPAL.
        sendConfirmToServer(token.getId(), PaymentType.STRIPE);
    }

    private void showPurchaseError() {
        Toast.makeText(getActivity(), R.string.purchase_error, Toast.LENGTH_LONG).show();
    }
}
