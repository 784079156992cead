/*
 * Edits one text value passed as "content", choosing the nickname or signature title from the type
 * extra, and hands the trimmed text back in a "content" extra.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.coder.kzxt.utils.MyBaseActivity;
import com.gk.women.R;

/**
 * 修改昵称（type=name）或个性签名（type=signature）：编辑传来的content，保存时交回去
 * （昵称返回2，签名返回3，未保存返回4）
 */
public class EditInfoActivity extends MyBaseActivity {

	private EditText edit_content;
	private boolean isSignature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		isSignature = "signature".equals(getIntent().getStringExtra("type"));
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(isSignature ? R.string.edit_signature : R.string.edit_name);
		edit_content = (EditText) findViewById(R.id.edit_content);
		edit_content.setText(getIntent().getStringExtra("content"));
		// Puts the cursor after the existing text so typing continues at the end.
		edit_content.setSelection(edit_content.getText().length());
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow goes through onBackPressed so it returns the same code 4 as the
				// system back key.
				onBackPressed();
			}
		});
		TextView rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(R.string.save);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Saving does not check the text; an empty string is returned as is.
				data.putExtra("content", edit_content.getText().toString().trim());
				setResult(isSignature ? 3 : 2, data);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(4);
		finish();
	}
}
