/*
 * Runs several once-per-second countdowns on this Handler's thread, each keyed by a message code
 * from 0 to 5. On each tick the handler updates a view in the referenced activity, lowers a
 * counter and posts the same code again one second later. When the counter reaches zero it makes a
 * final UI change or calls a listener instead. Code 0 counts with resendSeconds, while codes 2 to
 * 5 all share skipSeconds, so two of those running together drain the same counter. The caller
 * sends the first message, and must set finishListener before codes 2, 4 or 5 reach zero and
 * advertiseListener before code 3 does.
 */
package com.galrarel.android.hotchat.activity.register;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;

import java.lang.ref.SoftReference;

public class CountdownHandler extends Handler {

	/**
	 * Seconds left on the resend countdown; set back to 60 when it reaches zero so the next run
	 * starts full.
	 */
	private int resendSeconds = 60;
	/**
	 * Seconds left on the skip countdowns; codes 2, 3, 4 and 5 all read and lower this one field.
	 */
	private int skipSeconds = 3;
	/**
	 * Held softly so the handler does not keep the activity alive by itself; each tick does
	 * nothing once get() returns null, and that also ends the chain of delayed messages.
	 */
	private SoftReference<Activity> activityRef;

	public CountdownHandler(Activity activity) {
		activityRef = new SoftReference<Activity>(activity);
	}

	/**
	 * Writes the bare number, so 3 shows as "3"; if there is no advertise_time view, nothing is
	 * written.
	 */
	private void showSkipText(Activity activity) {
		TextView tvTime = (TextView) activity.findViewById(R.id.advertise_time);
		if (tvTime != null) {
			tvTime.setText(skipSeconds + "");
		}
	}

	/**
	 * Acts only if the counter has moved from 3, then redraws "3". Pending messages are not
	 * removed, so a running countdown carries on from 3.
	 */
	public void resetCountdown() {
		if (skipSeconds != 3) {
			skipSeconds = 3;
			Activity activity = activityRef != null ? activityRef.get() : null;
			if (activity != null) {
				showSkipText(activity);
			}
		}
	}

	private CountdownFinishListener finishListener;

	private AdvertiseListener advertiseListener;

	public interface CountdownFinishListener {
		public void onCountdownFinished();
	}

	public interface AdvertiseListener {
		void clickadAdvertise();
	}

	public void setAdvertiseListener(AdvertiseListener advertiseListener) {
		this.advertiseListener = advertiseListener;
	}

	public void setCountdownFinishListener(CountdownFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// With resendSeconds at 60 the button first shows the formatted text for 60, then 59 a
		// second later, and so on. After the tick that shows 1 the counter is 0, so the next tick
		// re-enables the button and restores its label.
		case 0:
			Activity activity = activityRef != null ? activityRef.get() : null;
			if (activity != null) {
				if (resendSeconds > 0) {
					((Button) activity.findViewById(R.id.btn_re_input_code)).setText(LibApplication.getStringFormat(R.string.also_seconds_to_obtain, resendSeconds));
					resendSeconds--;
					sendEmptyMessageDelayed(0, 1000);
				} else {
					activity.findViewById(R.id.btn_re_input_code).setEnabled(true);
					((Button) activity.findViewById(R.id.btn_re_input_code)).setText(LibApplication.getStringRes(R.string.ge_ver_code));
					resendSeconds = 60;
				}
			}
			break;

		// One-shot message: shows send_feedback and gives focus to the webView, with no counter
		// and no repost.
		case 1:
			activity = activityRef != null ? activityRef.get() : null;
			if (activity != null) {
				activity.findViewById(R.id.send_feedback).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.webView).requestFocus();
			}
			break;
		// Starting from 3 it shows "3", "2" and "1" a second apart. On the fourth tick it hides
		// the number, replaces the explanation text and notifies finishListener.
		case 2:
			activity = activityRef != null ? activityRef.get() : null;
			if (activity != null) {
				if (skipSeconds > 0) {
					showSkipText(activity);
					skipSeconds--;
					sendEmptyMessageDelayed(2, 1000);
				} else {
					activity.findViewById(R.id.advertise_time).setVisibility(View.GONE);
					((TextView) activity.findViewById(R.id.advertise_explain)).setText(LibApplication.getStringRes(R.string.click_adver_info));
					finishListener.onCountdownFinished();
				}
			}
			break;
		// Counts like code 2 but writes a formatted message into advites_time_info. At zero it
		// calls advertiseListener and leaves the views as they are.
		case 3:
			activity = activityRef != null ? activityRef.get() : null;
			if (activity != null) {
				if (skipSeconds > 0) {
					((TextView) activity.findViewById(R.id.advites_time_info))
							.setText(LibApplication.getStringFormat(R.string.get_adver_time, skipSeconds));
					skipSeconds--;
					sendEmptyMessageDelayed(3, 1000);
				} else {
					advertiseListener.clickadAdvertise();
				}
			}
			break;

		// Same steps as code 2, applied to the media_advertise views.
		case 4:
			activity = activityRef != null ? activityRef.get() : null;
			if (activity != null) {
				if (skipSeconds > 0) {
					((TextView) activity.findViewById(R.id.media_advertise_time)).setText(skipSeconds + "");
					skipSeconds--;
					sendEmptyMessageDelayed(4, 1000);
				} else {
					activity.findViewById(R.id.media_advertise_time).setVisibility(View.GONE);
					((TextView) activity.findViewById(R.id.media_advertise_explain)).setText(LibApplication.getStringRes(R.string.click_adver_info));
					finishListener.onCountdownFinished();
				}
			}
			break;

		// Like code 2, but each tick also shows advertise_title and formats the time text. At zero
		// it makes advertise_explain visible before setting its text.
		case 5:
			activity = activityRef != null ? activityRef.get() : null;
			if (activity != null) {
				if (skipSeconds > 0) {
					activity.findViewById(R.id.advertise_title).setVisibility(View.VISIBLE);
					((TextView) activity.findViewById(R.id.advertise_time)).setText(LibApplication.getStringFormat(R.string.get_adver_time, skipSeconds));
					skipSeconds--;
					sendEmptyMessageDelayed(5, 1000);
				} else {
					activity.findViewById(R.id.advertise_time).setVisibility(View.GONE);
					activity.findViewById(R.id.advertise_explain).setVisibility(View.VISIBLE);
					((TextView) activity.findViewById(R.id.advertise_explain)).setText(LibApplication.getStringRes(R.string.click_adver_info));
					finishListener.onCountdownFinished();
				}
			}
			break;

		// Unknown codes are ignored.
		default:
			break;
		}
	}

}
