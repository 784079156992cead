/*
 * Finds phone numbers in a text and turns them into links that open the dialer with the number
 * filled in, then puts the result into the TextView.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字中的电话号码可点击拨号
 */
public class SpannableStringUtil {

	/**
	 * Tries three forms: an area code with a hyphen such as 010-12345678, eleven digits starting
	 * with 1, or a 400 number with optional hyphens such as 400-123-4567.
	 */
	private static final Pattern PHONE = Pattern.compile("0\\d{2,3}-\\d{7,8}|1\\d{10}|400-?\\d{3}-?\\d{4}");

	public static void setTelUrl(final Context context, TextView textView, String text) {
		SpannableString span = new SpannableString(text);
		Matcher matcher = PHONE.matcher(text);
		while (matcher.find()) {
			final String number = matcher.group();
			span.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// ACTION_DIAL only opens the dialer with the number, so nothing is called
					// without the user.
					context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
				}
			}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(span);
		// Without this movement method the spans receive no clicks.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
