/*
 * Displays one week's pregnancy details that arrive in the launching Intent, and lets the user
 * rescale the body text. open() packs the week number and a PregnancyData parcelable as extras,
 * and onCreate reads them back to set the title and fill four text views. When the parcelable is
 * absent, the title and content stay empty. Text size comes from a percentage chosen by the index
 * stored in config. That percentage is applied to the layout's text views at creation and again
 * through mCallback after the size dialog closes.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cybelia.baby.R;
import net.cybelia.baby.data.PregnancyData;

public class PregnancyDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private LinearLayout mGroupPregnancyDetails;
	private TextView mTextMainPoint;
	private TextView mTextBabyChanged;
	private TextView mTextMotherChanged;
	private TextView mTextRequiredReading;
	private ImageButton mBtnRight;
	/**
	 * Holds percentages from a resource array. It must be loaded before initContentTextSize, which
	 * indexes into it.
	 */
	private int[] mContentTextSizeValues;

	/**
	 * @see BaseActivity#displayContentTextSizeOptionsDialog(BaseActivity.Callback)
	 */
	private Callback mCallback = new Callback() {
		// Runs after the size dialog so that the new index takes effect immediately.
		@Override
		public void callback() {
			initContentTextSize();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pregnancy_details);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mGroupPregnancyDetails = (LinearLayout) findViewById(R.id.groupPregnancyDetails);
		mTextMainPoint = (TextView) findViewById(R.id.textMainPoint);
		mTextBabyChanged = (TextView) findViewById(R.id.textBabyChanged);
		mTextMotherChanged = (TextView) findViewById(R.id.textMotherChanged);
		mTextRequiredReading = (TextView) findViewById(R.id.textRequiredReading);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);

		mBtnRight.setImageResource(R.drawable.ic_statusbar_text_size);
		mBtnRight.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnRight.setVisibility(View.VISIBLE);

		mContentTextSizeValues = getResources().getIntArray(
				R.array.content_text_size_values);
		initContentTextSize();

		Intent intent = getIntent();

		PregnancyData pregnancyData;
		if (intent != null) {
			// A missing week extra defaults to 0 in the title.
			int week = intent.getIntExtra("extra_week", 0);

			String title = getString(R.string.pregnancy_week, week);
			pregnancyData = intent.getParcelableExtra("extra_pregnancy");
			if (pregnancyData != null) {
				mTextTitle.setText(title);
				loadData(pregnancyData);
			}
		}

	}

	@Override
	public void onClick(View view) {
		if (view == mBtnBack) {
			this.finish();
		} else if (view == mBtnRight) {
			displayContentTextSizeOptionsDialog(mCallback);
		}

	}

	private void initContentTextSize() {
		int index = mConfig.getContentTextSizeIndex();

		// The stored index must lie within the array's bounds.
		int value = mContentTextSizeValues[index];
		// The multiply happens before the divide and truncates; for example, a 40 px base at 120
		// percent gives 48 px.
		int rawSize = getResources().getDimensionPixelSize(
				R.dimen.story_text_size)
				* value / 100;

		TextView textView;
		// Only direct children of the group are resized, and nested text views keep their size.
		for (int i = 0; i < mGroupPregnancyDetails.getChildCount(); i++) {
			View view = mGroupPregnancyDetails.getChildAt(i);
			if (view != null && view instanceof TextView) {
				textView = (TextView) view;
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawSize);
			}
		}
	}

	private void loadData(PregnancyData pregnancyData) {
		mTextMainPoint.setText(pregnancyData.getMainPoint());
		mTextBabyChanged.setText(pregnancyData.getBabyChanged());
		mTextMotherChanged.setText(pregnancyData.getMotherChanged());
		mTextRequiredReading.setText(pregnancyData.getRequiredReading());
	}

	/**
	 * Both extras written here are the keys that onCreate reads back.
	 */
	public static final void open(Context context, int week,
			PregnancyData pregnancyData) {

		Intent intent = new Intent(context, PregnancyDetailsActivity.class);
		intent.putExtra("extra_week", week);
		intent.putExtra("extra_pregnancy", pregnancyData);

		context.startActivity(intent);
	}
	
    @Override
    public void onBackPressed() {
    	Ucb.b(this, 1);
    }
}
