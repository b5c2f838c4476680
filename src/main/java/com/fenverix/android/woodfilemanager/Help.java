/*
 * Shows the help layout titled Help and closes itself when the close view is tapped.
 */
package com.fenverix.android.woodfilemanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Says in a few lines what each toolbar button does.
 */
public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		// init runs after setContentView because its findViewById calls need the layout set first.
		init();
	}

	private void init() {
		View close = findViewById(R.id.close);
		close.setOnClickListener(onClickListener);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("Help");
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

}
