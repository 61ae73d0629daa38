/*
 * Shows one coupon from the extras of the Intent that started it: the id, the promo flag, the
 * title, the details, the expiry and the renewable flag. The use button opens a dialog that asks
 * for a numeric merchant code. useCoupon then sends the id and the code to RequestManager's
 * promo-code request or its coupon request, chosen by the flag read in onCreate. Both requests
 * report to useCallback, which shows the answer text or an error in a one-button alert.
 */
package com.dorbero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbero.fragments.CouponsFragment;
import com.dorbero.network.RequestManager;
import com.dorbero.object.AlertBox;
import com.dorbero.object.Callback;
import com.dorbero.object.DefaultErrorMessage;

/**
 * Shows the coupon that a tapped Coupon row hands over. The staff type the merchant code to use
 * it; the API checks the code, and its answer is shown as it comes.
 */
public class CouponDetail extends Activity {

	/**
	 * Set once in onCreate from the Intent and passed unchanged to whichever request useCoupon
	 * makes.
	 */
	private String mCouponId;
	/**
	 * True only when the isPromo extra is exactly "1"; a missing extra or any other value, such as
	 * "0", picks the coupon request.
	 */
	private boolean mIsPromo;

	private Callback useCallback = new Callback() {
		@Override
		public void handleSuccess(Object... arg) {
			// Expects the answer text as a String in the first argument.
			AlertBox.showAlertBoxWithOneButton(getString(R.string.title_activity_coupon_detail), (String) arg[0],
					CouponDetail.this);
		}

		@Override
		public void handleFail(Object... arg) {
			// Only a single DefaultErrorMessage argument gets its own text; any other failure,
			// including one with no arguments, shows the generic error string as both title and
			// message.
			if (arg.length == 1 && arg[0] instanceof DefaultErrorMessage) {
				AlertBox.showAlertBoxWithOneButton((DefaultErrorMessage) arg[0], CouponDetail.this);
			} else {
				AlertBox.showAlertBoxWithOneButton(getString(R.string.error), getString(R.string.error),
						CouponDetail.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);

		Intent intent = getIntent();
		mCouponId = intent.getStringExtra(CouponsFragment.couponIdMessage);
		// Calling equals on the literal keeps a missing extra from throwing, and such a coupon
		// counts as not promo.
		mIsPromo = "1".equals(intent.getStringExtra(CouponsFragment.isPromo));
		// String concatenation turns a missing expiry extra into the text "null" after the label.
		String expiry = getString(R.string.coupon_cell_expiration)
				+ intent.getStringExtra(CouponsFragment.couponExpiryMessage);
		// Only the exact string "true" adds the suffix, and the suffix is fixed English text, not
		// a string resource.
		if ("true".equals(intent.getStringExtra(CouponsFragment.couponIsRenewableMessage))) {
			expiry += " (renewable)";
		}
		((TextView) findViewById(R.id.couponDTitle)).setText(intent.getStringExtra(CouponsFragment.couponTitleMessage));
		((TextView) findViewById(R.id.couponDDescription))
				.setText(intent.getStringExtra(CouponsFragment.couponDetailsMessage) + "\n" + expiry);

		findViewById(R.id.button_use_coupon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askMerchantCode();
			}
		});
	}

	private void askMerchantCode() {
		final EditText input = new EditText(this);
		// Limits the keyboard to digits, but the text is still read and sent as a String, empty
		// included.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(this).setTitle(R.string.coupon_use_buttonString).setMessage(R.string.coupon_message)
				.setView(input).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The code is read only when OK is pressed; Cancel has no listener and
						// sends nothing.
						useCoupon(input.getText().toString());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void useCoupon(String merchantCode) {
		if (mIsPromo) {
			new RequestManager(this).createRequestUsePromocode(mCouponId, merchantCode, useCallback);
		} else {
			new RequestManager(this).createRequestUseCoupon(mCouponId, merchantCode, useCallback);
		}
	}

}
