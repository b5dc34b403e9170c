/*
 * Dialog that reads three strings from its arguments, shows the title and content, and on the
 * share button sends all three as plain text through the system chooser; either button then closes
 * it.
 */
package com.draderen.fargment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbetra.wgs.R;

/**
 * Shows what is shared (share_title, share_content) and hands it, with share_url, to the system
 * share sheet.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
	private String title, content, url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be set before the dialog is shown; without them args is null and the next
		// lines throw.
		Bundle args = getArguments();
		title = args.getString("share_title");
		content = args.getString("share_content");
		url = args.getString("share_url");
		// The dialog title is set here because onCreateView runs after getDialog has created the
		// dialog.
		getDialog().setTitle("分享");
		View view = inflater.inflate(R.layout.share_dialog, container, false);
		((TextView) view.findViewById(R.id.share_title)).setText(title);
		((TextView) view.findViewById(R.id.share_content)).setText(content);
		view.findViewById(R.id.share_btn).setOnClickListener(this);
		view.findViewById(R.id.share_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_btn) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, title);
			// Joins the three strings on separate lines, e.g. title A, content B and url C give A,
			// B and C on three lines; a null one appears as the text null.
			send.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
			startActivity(Intent.createChooser(send, "分享到"));
		}
		// Runs for both buttons, so cancel only closes the dialog.
		dismiss();
	}
}
