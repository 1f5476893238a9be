package com.dorrilor.android.utill;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Methods {

	/** 让指定的控件获得焦点，并弹出输入法 */
	public static void showKeyboard(final View view) {
		// Runs 100 ms later on the view's thread. Focus comes first, as the input method shows the
		// keyboard only for the focused view.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.requestFocus(); // 获取焦点
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		}, 100);
	}
}
