/*
 * Thin helpers that hand an image URL to Glide with a loading placeholder and an error image.
 * displayAsGif also forces the GIF decoder so animated images play.
 */
package net.cybelia.baby.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** loadingResId while loading, defaultResId when the url is empty or fails. */
public class GlideDisplayUtils {

	public static void display(Context context, ImageView imageView, String url,
			int defaultResId, int loadingResId) {
		Glide.with(context).load(url).placeholder(loadingResId).error(defaultResId)
				.into(imageView);
	}

	public static void displayAsGif(Context context, ImageView imageView, String url,
			int defaultResId, int loadingResId) {
		Glide.with(context).load(url).asGif().placeholder(loadingResId)
				.error(defaultResId).into(imageView);
	}
}
