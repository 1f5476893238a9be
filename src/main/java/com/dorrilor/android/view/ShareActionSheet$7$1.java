package com.dorrilor.android.view;

class ShareActionSheet$7$1 implements Runnable {
		final ShareActionSheet$7 outer;

		ShareActionSheet$7$1(ShareActionSheet$7 outer) {
			this.outer = outer;
		}

		@Override
		public void run() {
			// Any exception from the final dismiss is ignored.
			try {
				outer.sheet.dismissWindow();
			} catch (Exception e) {
			}
		}
	}
