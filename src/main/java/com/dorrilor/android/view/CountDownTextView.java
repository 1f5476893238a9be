package com.dorrilor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Resend button for verification codes. startCountDown disables it and shows the seconds left;
 * after 60 seconds the original text comes back and it is enabled again.
 */
public class CountDownTextView extends TextView implements Runnable {

	private static final int SECONDS = 60;
	private int secondsLeft;
	private CharSequence originalText;

	public CountDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startCountDown() {
		if (secondsLeft == 0) {
			originalText = getText();
		}
		removeCallbacks(this);
		secondsLeft = SECONDS;
		setEnabled(false);
		run();
	}

	@Override
	public void run() {
		if (secondsLeft > 0) {
			setText(secondsLeft + "秒后重新发送");
			secondsLeft--;
			postDelayed(this, 1000);
		} else {
			setText(originalText);
			setEnabled(true);
		}
	}
}
