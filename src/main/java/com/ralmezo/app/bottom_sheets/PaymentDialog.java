/*
 * Stores the message in the fragment arguments, so it survives the fragment being recreated, and
 * reads it back when the view is built. The pay button starts MakePaymentActivity and then closes
 * the sheet.
 */
package com.ralmezo.app.bottom_sheets;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrinor.app.R;
import com.ralmezo.app.activities.MakePaymentActivity;

/**
 * Bottom sheet with a greeting and a button that opens the payment page.
 */
public class PaymentDialog extends BottomSheetDialogFragment {

    /**
     * Use this instead of the constructor, because a dialog with no arguments makes getArguments()
     * return null in onCreateView.
     */
    public static PaymentDialog newInstance(String message) {
        PaymentDialog dialog = new PaymentDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_payment, container, false);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(getArguments().getString("message"));
        view.findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MakePaymentActivity.class));
                // The sheet is closed right after the payment screen starts, so it is gone when
                // the user comes back.
                dismiss();
            }
        });
        return view;
    }
}
