/*
 * Shows the list of scheduled pregnancy checks, dating each one from the stored last menstruation
 * time, and picks out the nearest check that is still ahead. onCreate works out the elapsed days
 * and the current week, then starts LoadDataTask. That task opens the database before it runs,
 * scans the cursor in the background to choose the next check, and then hands the cursor to
 * PregnancyCheckCursorAdapter. It also scrolls to the chosen check, closes the database and shows
 * how many days remain. The adapter reads the same shared fields (mNextCheckData, mAllDay,
 * mLastMenstruationTime) to colour and date each row, and a tap on a row opens an HTML asset named
 * by that row's week.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import net.cybelia.baby.R;
import net.cybelia.baby.data.PregnancyCheckData;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.DatabaseManager;
import net.cybelia.baby.util.NormalUtils;

public class PregnancyCheckActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String ASSET_PREGNANCY_CHECK_PATH_FORMAT = "file:///android_asset/check/%s.html";

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private TextView mTextEmpty;
	private ListView mListCheck;
	private TextView mTextCheckHasDay;
	private View mProgress;

	private DatabaseManager mDatabaseManager;
	private PregnancyCheckCursorAdapter mAdapter;

	// the week of now
	private int mWeek = 0;
	private int mAllDay = 0;// 总天数

	private long mLastMenstruationTime;
	private PregnancyCheckData mNextCheckData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pregnancy_check);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mListCheck = (ListView) findViewById(R.id.listCheck);
		mTextCheckHasDay = (TextView) findViewById(R.id.textCheckHasDay);
		mProgress = findViewById(R.id.progress);

		mListCheck.setOnItemClickListener(this);
		mBtnBack.setOnClickListener(this);

		mTextTitle.setText(R.string.baby_check_time);

		mLastMenstruationTime = mConfig.getLastMenstruationTime();

		long now = System.currentTimeMillis();

		mAllDay = NormalUtils.getDay(mLastMenstruationTime, now);
		// Integer division gives whole weeks elapsed; for example, 45 days gives week 6.
		mWeek = mAllDay / 7;

		loadData();
	}

	@Override
	public void onClick(View view) {

		if (view == mBtnBack) {
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			// Swapping in a null cursor makes CursorAdapter close the cursor it was holding.
			mAdapter.changeCursor(null);
		}
	}

	private void loadData() {
		new LoadDataTask().execute();
	}

	private class LoadDataTask extends AbstractAsyncTask<Void, Cursor> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress.setVisibility(View.VISIBLE);
			// The database is opened here on the UI thread, before doInBackground queries it, and
			// is closed again in onPostExecute.
			mDatabaseManager = DatabaseManager.getInstance(getBaseContext());
			mDatabaseManager.openDatabase();
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			Cursor cursor = mDatabaseManager.getAllPregnancyCheck();
			PregnancyCheckData data;

			if (cursor != null) {
				try {
					// Keeps the check with the smallest week strictly greater than the current
					// week, so a check in the current week is never chosen. When weeks are equal,
					// the first one seen is kept. For example, with mWeek 12 and checks at weeks
					// 12, 16 and 20, the week 16 check is chosen.
					while (cursor.moveToNext()) {
						data = new PregnancyCheckData(cursor);

						// 保证取差别最小的下次产检
						if (data.getWeek() > mWeek) {
							if (mNextCheckData == null) {
								mNextCheckData = data;
							} else if (mNextCheckData.getWeek() > data.getWeek()) {
								mNextCheckData = data;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Rewinds the cursor after the scan has moved it past the last row.
				cursor.moveToFirst();

			}
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			super.onPostExecute(cursor);
			// A null or empty cursor leaves no adapter set and shows the empty message instead.
			if (cursor != null && cursor.getCount() > 0) {
				mAdapter = new PregnancyCheckCursorAdapter(getBaseContext(),
						cursor, true);
				mListCheck.setAdapter(mAdapter);
				mListCheck.setVisibility(View.VISIBLE);
				mTextEmpty.setVisibility(View.GONE);
			} else {
				// 显示无数据信息
				mTextEmpty.setText(R.string.no_data);
				mTextEmpty.setVisibility(View.VISIBLE);
				mListCheck.setVisibility(View.GONE);
			}

			// Turns the check's times number into a zero-based list position, clamped at 0. For
			// example, times 5 gives position 4, and with no next check the fallback 1 gives
			// position 0.
			int selection = mNextCheckData != null ? mNextCheckData.getTimes()
					: 1;
			--selection;
			if (selection < 0) {
				selection = 0;
			}

			mListCheck.setSelection(selection);

			mProgress.setVisibility(View.GONE);

			mDatabaseManager.closeDatabase();

			if (mNextCheckData != null) {

				// This is always at least 1, because the chosen week exceeds mAllDay / 7. For
				// example, week 16 with mAllDay 100 gives 112 - 100 = 12 days.
				int day = mNextCheckData.getWeek() * 7 - mAllDay;
				String hasDay = String.valueOf(day);

				String text = getString(R.string.pregnancy_check_has_day, day);

				SpannableStringBuilder builder = new SpannableStringBuilder(
						text);

				// Finds the day count inside the formatted text so that only that number is
				// coloured. The clamps keep the span indices from going negative when the number
				// is not found.
				int start = text.indexOf(hasDay);
				int end = start + hasDay.length();

				if (start < 0) {
					start = 0;
				}

				if (end < 0) {
					end = 0;
				}

				int textColor = getResources().getColor(R.color.pink_text_color);
				ForegroundColorSpan span = new ForegroundColorSpan(textColor);
				builder.setSpan(span, start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				mTextCheckHasDay.setText(builder);
				mTextCheckHasDay.setVisibility(View.VISIBLE);
			} else {
				mTextCheckHasDay.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Builds each row from the cursor row. It reads the activity's shared fields, so those must be
	 * set before the list binds.
	 */
	private class PregnancyCheckCursorAdapter extends CursorAdapter {

		public PregnancyCheckCursorAdapter(Context context, Cursor c,
				boolean autoRequery) {
			super(context, c, autoRequery);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			PregnancyCheckData data = new PregnancyCheckData(cursor);

			int week = data.getWeek();

			TextView textTime = (TextView) view.findViewById(R.id.textTime);
			TextView textTimes = (TextView) view.findViewById(R.id.textTimes);
			TextView textDescription = (TextView) view
					.findViewById(R.id.textDescription);
			ImageView imageTimeout = (ImageView) view
					.findViewById(R.id.imageTimeout);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mLastMenstruationTime);

			// A check's date is the last menstruation time plus week × 7 days; for example, week
			// 12 lands 84 days later.
			int add_day = week * 7;

			calendar.add(Calendar.DAY_OF_YEAR, add_day);

			textTime.setText(DateFormat.format(getString(R.string.yyyy_MM_dd_chinese_date_format), calendar));
			textTimes.setText(getString(R.string.pregnancy_check_info, String.valueOf(data.getTimes()), String.valueOf(data.getWeek())));
			textDescription.setText("" + data.getDescription());

			// Pink marks the next check (every row with the same week matches). Gray marks checks
			// whose day is already past, and every other row gets the normal colour.
			if (mNextCheckData != null && mNextCheckData.getWeek() == data.getWeek()) {
				textTime.setTextColor(getResources().getColor(R.color.pink_text_color));
			} else if (add_day < mAllDay) {
				textTime.setTextColor(getResources().getColor(R.color.gray));
			} else {
				textTime.setTextColor(getResources().getColor(R.color.title_item_color));
			}
			
			// Shows the overdue icon when the check day comes before the elapsed day count.
			if (add_day < mAllDay) {
				imageTimeout.setVisibility(View.VISIBLE);
			} else {
				imageTimeout.setVisibility(View.GONE);
			}

			// The tag carries the row's data to onItemClick.
			view.setTag(data);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mLayoutInflater.inflate(R.layout.pregnancy_check_item,
					parent, false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		PregnancyCheckData data = (PregnancyCheckData) view.getTag();
		if (data != null) {
			String path = String.format(ASSET_PREGNANCY_CHECK_PATH_FORMAT, data.getWeek());
			BrowserActivity.open(this, path, true, false, false, true);
		}
		
	}

	/**
	 * Starts the screen with no extras, because everything it shows comes from config and the
	 * database.
	 */
	public static final void open(Context context) {
		Intent intent = new Intent(context, PregnancyCheckActivity.class);
		context.startActivity(intent);
	}
	
    @Override
    public void onBackPressed() {
    	Ucb.b(this, 1);
    }

}
