/*
 * Builds an alert dialog from a card form layout and reports its outcome to one listener.
 * Confirming passes this object, through which the listener reads the four fields; the cancel
 * button, back and a tap outside all report a cancellation. The getters read the fields on each
 * call, so they give what is typed at that moment. The dialog is built once in the constructor and
 * appears only after show is called.
 */
package com.welvelin.stripe;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welvelin.R;

/**
 * The card form of a Stripe payment: a dialog with the card number, the expiry month and year and
 * the CVC.
 */
public class PaymentFormDialog implements PaymentForm {

    public interface OnCardEnteredListener {
        void onCardEntered(PaymentForm form);

        void onCardCancelled();
    }

    private final EditText cardNumber;
    private final EditText expMonth;
    private final EditText expYear;
    private final EditText cvc;
    private final AlertDialog dialog;

    public PaymentFormDialog(Context context, final OnCardEnteredListener listener) {
        // Inflated with no parent, since the dialog supplies its own container through setView.
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_stripe_payment_form, null);
        cardNumber = (EditText) dialogLayout.findViewById(R.id.card_number);
        expMonth = (EditText) dialogLayout.findViewById(R.id.exp_month);
        expYear = (EditText) dialogLayout.findViewById(R.id.exp_year);
        cvc = (EditText) dialogLayout.findViewById(R.id.cvc);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.card_payment);
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes this form rather than the values, so the listener reads the card fields
                // itself while the dialog still holds them.
                listener.onCardEntered(PaymentFormDialog.this);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCardCancelled();
            }
        });
        // Back or a tap outside cancels the dialog without any button click, so this listener
        // makes those paths report a cancellation too.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCardCancelled();
            }
        });
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    @Override
    public String getCardNumber() {
        // Trimmed, so spaces typed before or after the number are dropped.
        return cardNumber.getText().toString().trim();
    }

    @Override
    public Integer getExpMonth() {
        return getInteger(expMonth);
    }

    @Override
    public Integer getExpYear() {
        return getInteger(expYear);
    }

    @Override
    public String getCvc() {
        return cvc.getText().toString().trim();
    }

    private static Integer getInteger(EditText field) {
        // An empty or unreadable field gives null.
        try {
            // Trimmed before parsing, so " 12 " gives 12, while "" or "1a" throws and ends as
            // null.
            return Integer.valueOf(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
