/*
 * Shows one image from the "extra_url" Intent extra in a zoomable PhotoView. The image is loaded
 * through GlideDisplayUtils as an animated GIF when the URL ends in ".gif", and as a still image
 * otherwise. Closing the screen happens through the close button or a tap on the photo. The save
 * and share buttons pass the URL to inherited helpers, or show a failure toast when there is no
 * URL.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import net.cybelia.baby.R;
import net.cybelia.baby.util.GlideDisplayUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewImageActivity extends BaseActivity implements
		View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {

	private PhotoView mImagePhoto;
	private TextView mBtnSave;
	private TextView mBtnShare;
	private ImageButton mBtnClose;

	private String mImageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_preview_image);

		mImagePhoto = (PhotoView) findViewById(R.id.imagePhoto);
		mBtnSave = (TextView) findViewById(R.id.btnSave);
		mBtnShare = (TextView) findViewById(R.id.btnShare);
		mBtnClose = (ImageButton) findViewById(R.id.btnClose);

		mBtnClose.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mImagePhoto.setOnPhotoTapListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			mImageUrl = intent.getStringExtra("extra_url");

			// The URL is lowercased first so that ".GIF" also counts as a GIF.
			if (!TextUtils.isEmpty(mImageUrl)
					&& mImageUrl.toLowerCase(Locale.CHINESE).endsWith(
							".gif")) {
				// for gif
				GlideDisplayUtils.displayAsGif(getBaseContext(), mImagePhoto,
						mImageUrl, R.drawable.ic_big_default,
						R.drawable.ic_big_loading);
			} else {
				// This branch also runs for a null or empty URL, which still goes to the loader
				// with its default and loading drawables.
				GlideDisplayUtils.display(getBaseContext(), mImagePhoto,
						mImageUrl, R.drawable.ic_big_default,
						R.drawable.ic_big_loading);
			}
		}

	}

	@Override
	public void onClick(View view) {
		if (view == mBtnClose) {// 关闭当前界面
			this.finish();
		} else if (view == mBtnSave) {// 保存图片

			// Without a URL there is nothing to save, so the failure message is shown instead.
			if (!TextUtils.isEmpty(mImageUrl)) {
				saveImageToSdcard(mImageUrl);
			} else {
				toast(R.string.copy_failure);
			}

		} else if (view == mBtnShare) {// 分享图片
			if (!TextUtils.isEmpty(mImageUrl)) {
				share(mImageUrl);
			} else {
				toast(R.string.share_failure);
			}
		}

	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		// Only taps on the photo itself close the screen.
		if (mImagePhoto == view) {
			this.finish();
		}

	}

	public static final void open(Context context, String imageUrl) {
		Intent intent = new Intent(context, PreviewImageActivity.class);
		// An empty URL is not stored, so onCreate reads null for it.
		if (!TextUtils.isEmpty(imageUrl)) {
			intent.putExtra("extra_url", imageUrl);
		}

		context.startActivity(intent);
	}

    @Override
    public void onBackPressed() {
    	Ucb.b(this, 1);
    }
}
