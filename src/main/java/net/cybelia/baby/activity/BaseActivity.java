/*
 * Base screen for the app's activities: onCreate sets up the shared Config, a layout inflater and
 * the online "display_ads" flag, and the helpers cover toasts, a text-size picker, plain-text
 * sharing and copying a remote image into the public Pictures folder. Subclasses must call
 * super.onCreate before touching mConfig, since it is null until then. The text-size dialog
 * reports back through the Callback, while the image copy reports only through toasts.
 */
package net.cybelia.baby.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.cybelia.baby.R;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.Config;

public class BaseActivity extends Activity {

	/**
	 * Runs after the new text-size choice has been saved, so the implementation can read the new
	 * index from Config.
	 */
	public interface Callback {
		void callback();
	}

	protected String mTag = getClass().getSimpleName();
	protected Config mConfig;
	protected LayoutInflater mLayoutInflater;
	protected boolean mDisplayAds = true;
	/**
	 * True only when the online parameter is exactly "true"; a missing or different value gives
	 * false.
	 */
	protected boolean mOnlineDisplayAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfig = new Config(this);
		mLayoutInflater = LayoutInflater.from(this);
		mOnlineDisplayAds = "true".equals(OnlineConfigAgent.getInstance()
				.getConfigParams(this, "display_ads"));
	}

	protected void toast(int resId) {
		toast(getString(resId));
	}

	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The list preselects the saved index; a tap stores the new index, closes the dialog and only
	 * then calls back.
	 */
	protected void displayContentTextSizeOptionsDialog(final Callback callback) {
		new android.app.AlertDialog.Builder(this)
				.setSingleChoiceItems(R.array.content_text_size_names,
						mConfig.getContentTextSizeIndex(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mConfig.setContentTextSizeIndex(which);
								dialog.dismiss();
								callback.callback();
							}
						}).show();
	}

	protected void share(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	/**
	 * Glide's get() blocks until the download ends, so it runs inside the task's background step.
	 */
	protected void saveImageToSdcard(final String url) {
		new AbstractAsyncTask<Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				try {
					File source = Glide.with(getApplicationContext()).load(url)
							.downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
					File dir = Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES);
					dir.mkdirs();
					// The copy is named after the URL's last path segment, so
					// ".../check/picture.png" becomes picture.png in Pictures, and an existing
					// file of that name is overwritten.
					File file = new File(dir, Uri.parse(url).getLastPathSegment());
					InputStream in = new FileInputStream(source);
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);
					}
					in.close();
					out.close();
					return file;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				// Runs on the main thread, where the toast with the saved path can be shown.
				if (file != null) {
					toast(getString(R.string.copy_success, file.getPath()));
				} else {
					toast(R.string.copy_failure);
				}
			}
		}.execute();
	}
}
