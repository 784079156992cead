/*
 * Text helpers. containsEmoji scans a string code point by code point for characters in
 * emoji-related Unicode ranges. toggleEllipsize shows text cut to two lines, and each click
 * switches between full and cut.
 */
package com.coder.kzxt.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 文字处理
 */
public class TextUitl {

	private static final int COLLAPSED_LINES = 2;

	/** 是否含有表情符号 */
	public static boolean containsEmoji(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if (isEmoji(cp)) {
				return true;
			}
			// Stepping by charCount treats a surrogate pair as one code point. For example,
			// U+1F600 is two chars and is tested whole.
			i += Character.charCount(cp);
		}
		return false;
	}

	private static boolean isEmoji(int cp) {
		// Joiners and selectors (U+200D, U+FE0F, U+20E3) and the © and ® signs also count, so a
		// text with any one of them returns true.
		return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2300 && cp <= 0x23FF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3
				|| (cp >= 0x2190 && cp <= 0x21FF) || (cp >= 0x3030 && cp <= 0x303D) || cp == 0x00A9 || cp == 0x00AE;
	}

	/** 显示文字：先收起为两行，点击展开全部，再次点击收起 */
	public static void toggleEllipsize(final TextView textView, String text) {
		textView.setText(text);
		textView.setMaxLines(COLLAPSED_LINES);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current max lines holds the state: 2 means collapsed.
				if (textView.getMaxLines() == COLLAPSED_LINES) {
					textView.setMaxLines(Integer.MAX_VALUE);
					textView.setEllipsize(null);
				} else {
					textView.setMaxLines(COLLAPSED_LINES);
					textView.setEllipsize(TextUtils.TruncateAt.END);
				}
			}
		});
	}
}
