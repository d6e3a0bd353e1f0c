// Stand-in for the feedback SDK: there is no feedback service here, so it shows a plain dialog
// saying so.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;

public class FeedbackAgent {
	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		new AlertDialog.Builder(context).setTitle("Feedback")
				.setMessage("No feedback service is available here.")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
