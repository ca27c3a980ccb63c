/*
 * Builds a SpannableString from message text and lays an ImageSpan over each bracketed code that
 * is in a fixed table of six drawables. Only exact table hits get an image, so "[abc]" stays plain
 * text. Each image is 20 dp square.
 */
package com.jh.contact.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.jh.contact.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji codes such as "[微笑]" in a message into images; unknown codes stay as text.
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance = new FaceConversionUtil();
	/**
	 * Matches a bracketed run with no inner brackets. In "[[微笑]" the match starts at the second
	 * "[", so "[微笑]" still becomes an image.
	 */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
	private Map<String, Integer> faces = new HashMap<String, Integer>();

	private FaceConversionUtil() {
		faces.put("[微笑]", R.drawable.face_weixiao);
		faces.put("[大笑]", R.drawable.face_daxiao);
		faces.put("[流泪]", R.drawable.face_liulei);
		faces.put("[生气]", R.drawable.face_shengqi);
		faces.put("[惊讶]", R.drawable.face_jingya);
		faces.put("[害羞]", R.drawable.face_haixiu);
	}

	public static FaceConversionUtil getInstace() {
		return instance;
	}

	public SpannableString getExpressionString(Context context, String str) {
		// Null text gives an empty spannable instead of an exception.
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		// Converts 20 dp to pixels: at density 2.0, size is 40, so each face is drawn 40 by 40 px.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = FACE.matcher(spannable);
		while (matcher.find()) {
			Integer id = faces.get(matcher.group());
			if (id != null) {
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, 0, size, size);
				// With EXCLUSIVE_EXCLUSIVE, text inserted right at either edge of the code does
				// not join the image span.
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
