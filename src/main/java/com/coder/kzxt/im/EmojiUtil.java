package com.coder.kzxt.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows emoji codes in chat text as pictures: a code "[name]" becomes the drawable "emoji_name"
 * (e.g. "[smile]" -> R.drawable.emoji_smile); codes without such a drawable stay text.
 */
public class EmojiUtil {
    private static final EmojiUtil instance = new EmojiUtil();
    private static final Pattern CODE = Pattern.compile("\\[([a-z0-9_]+)\\]");

    public static EmojiUtil getInstace() {
        return instance;
    }

    public SpannableString getSpannableString(Context context, String text) {
        SpannableString ss = new SpannableString(text);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            int id = context.getResources().getIdentifier("emoji_" + m.group(1), "drawable", context.getPackageName());
            if (id != 0) {
                Drawable d = context.getResources().getDrawable(id);
                d.setBounds(0, 0, size, size);
                ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }
}
