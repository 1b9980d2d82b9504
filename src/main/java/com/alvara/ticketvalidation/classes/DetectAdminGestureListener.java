package com.alvara.ticketvalidation.classes;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alvara.ticketvalidation.enums.PinMode;

/**
 * Only one of the three views holds this listener at a time, so a tap on any other view never
 * reaches it. Sequence state lives in lastTouchedView.
 */
public class DetectAdminGestureListener implements View.OnTouchListener {

	Handler handler = new Handler();
	private long touchDownMs = 0L;

	private TVSActivity activity = null;

	private TVSTouchView lastTouchedView = null;

	private final TVSTouchView view1, view2, view3;
	private final boolean requiresPin;

	/**
	 * Enables secret admin access by tapping 3 views in the order view1, view2, view3.
	 * The requiresPin boolean tells if a pin is required for access.
	 * The listener is attached to view1 first and moves on to the next view after each tap.
	 */
	public DetectAdminGestureListener(TVSTouchView view1, TVSTouchView view2, TVSTouchView view3, boolean requiresPin) {
		this.requiresPin = requiresPin;
		this.view1 = view1;
		this.view2 = view2;
		this.view3 = view3;

		view1.setOnTouchListener(this);
	}

	public TVSActivity getActivity() {
		return activity;
	}

	public void setActivity(TVSActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View view, MotionEvent motionEvent) {
		final int action = motionEvent.getAction();
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			touchDownMs = System.currentTimeMillis();
			break;

		case MotionEvent.ACTION_UP:

			// make sure we remove pending callbacks if we are still waiting
			handler.removeCallbacksAndMessages(null);

			// If the touch lasted longer than the double-tap timeout, count it as a normal touch event.
			if (System.currentTimeMillis() - touchDownMs > ViewConfiguration.getDoubleTapTimeout()) {
				// Returning true below consumes the event, so long presses are passed on as a
				// click here to keep normal view behaviour.
				view.performClick();
			} else {
				// it was not a long touch: register the taps

				if (view instanceof TVSTouchView) {

					if ((lastTouchedView == null) && (view == view1)) {
						lastTouchedView = view1;
						view1.setOnTouchListener(null);
						view2.setOnTouchListener(this);
					} else if ((lastTouchedView == view1) && (view == view2)) {
						lastTouchedView = view2;
						view2.setOnTouchListener(null);
						view3.setOnTouchListener(this);
					} else {
						view3.setOnTouchListener(null);
						view1.setOnTouchListener(this);
						if ((lastTouchedView == view2) && (view == view3)) {
							if (requiresPin) {
								// The activity must be set through setActivity before the third
								// tap, or this call fails on null.
								activity.readPinCode(PinMode.AdminPin, "");
							} else {
								activity.setAdminMode(true);
							}
						}
						lastTouchedView = null;
					}
				}
			}
			break;
		}
		return true;
	}
}
