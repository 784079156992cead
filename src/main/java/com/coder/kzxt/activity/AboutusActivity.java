/*
 * Shows the about screen: the app name, the version from PublicUtils.getVersion, and a contact row
 * that opens ContactUsActivity when tapped.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

public class AboutusActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_about);
		addLine(getString(R.string.app_name));
		addLine(getString(R.string.plain_version) + PublicUtils.getVersion(this));
		// addLine returns the row's view, so the click listener attaches straight to the contact
		// row.
		addLine(getString(R.string.plain_contact_us)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutusActivity.this, ContactUsActivity.class));
			}
		});
	}
}
