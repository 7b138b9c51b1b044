/*
 * Home screen showing the current pregnancy week, counted from the last-menstruation time in
 * Config. The date button edits that time through a date picker, which saves it and recomputes the
 * week. The check button opens the list of checks, and the details button reads the week's record
 * from the database and opens it, or toasts that there is none.
 */
package net.cybelia.baby.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import net.cybelia.baby.R;
import net.cybelia.baby.data.PregnancyData;
import net.cybelia.baby.util.DatabaseManager;
import net.cybelia.baby.util.NormalUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {

	private TextView mTextWeek;
	/**
	 * Kept from the last showWeek so the details lookup uses the week shown on screen.
	 */
	private int mWeek;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		findViewById(R.id.btnBack).setVisibility(View.GONE);
		((TextView) findViewById(R.id.textTitle)).setText(R.string.app_name);
		mTextWeek = (TextView) findViewById(R.id.textWeek);
		findViewById(R.id.btnDate).setOnClickListener(this);
		findViewById(R.id.btnCheck).setOnClickListener(this);
		findViewById(R.id.btnDetails).setOnClickListener(this);

		showWeek();
	}

	private void showWeek() {
		// Whole days divided by 7 with integer division: 100 days gives 14, and with no saved date
		// the default of now gives 0.
		mWeek = NormalUtils.getDay(mConfig.getLastMenstruationTime(),
				System.currentTimeMillis()) / 7;
		mTextWeek.setText(getString(R.string.pregnancy_week, mWeek));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnDate) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mConfig.getLastMenstruationTime());
			new DatePickerDialog(this, this, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)).show();
		} else if (view.getId() == R.id.btnCheck) {
			PregnancyCheckActivity.open(this);
		} else {
			DatabaseManager databaseManager = DatabaseManager.getInstance(this);
			// The database is opened only for this lookup and closed before the next screen
			// starts; if it was never imported, getPregnancy returns null.
			databaseManager.openDatabase();
			PregnancyData data = databaseManager.getPregnancy(mWeek);
			databaseManager.closeDatabase();
			if (data != null) {
				PregnancyDetailsActivity.open(this, mWeek, data);
			} else {
				toast(R.string.no_data);
			}
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// set() keeps the current time of day, so a date N days back lies exactly N whole days
		// before now.
		calendar.set(year, month, dayOfMonth);
		mConfig.setLastMenstruationTime(calendar.getTimeInMillis());
		showWeek();
	}
}
