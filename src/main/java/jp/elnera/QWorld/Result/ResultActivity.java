/*
 * Shows the quiz results for one hall as a scrolling list under a navigation bar. The ResultView
 * constructor reads hall_id from the launching intent, builds the bar with the hall name and a
 * button that goes back to HallActivity, and then fills a MainListView. MainListView.listUpdate
 * reads the hall's quiz rows from the shared database, turns each row into a MainData entry, and
 * puts a header entry before them and a footer entry after them. ListAdapter picks a cell class
 * from each entry's headerFlag, and only quiz-row cells are ever recycled. hall_id is an activity
 * field that the ResultView constructor writes and listUpdate reads, so it must be assigned before
 * the list is filled.
 */
package jp.elnera.QWorld.Result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elnera.QWorld.General.Const;
import jp.elnera.QWorld.Hall.HallActivity;
import jp.elnera.QWorld.Hall.HallData;
import jp.elnera.QWorld.MainActivity;
import jp.elnera.QWorld.R;

public class ResultActivity extends Activity {

	/**
	 * The root view, created once in onCreate and used as the whole content view.
	 */
	ResultView mainView;
	/**
	 * Assigned inside the ResultView constructor, which also calls listUpdate on it once the view
	 * tree is built.
	 */
	MainListView listView;
	/**
	 * Hall whose results are listed; it is 0 when the intent carries no "hall_id" extra.
	 */
	int hall_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//========================================================
		// System.
		//========================================================

		// Title hide.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//========================================================
		// Create view.
		//========================================================
		mainView = new ResultView(this);
		setContentView(mainView);
	}

	/**
	 * Override key.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down press of the back key is consumed, so it never reaches the default handler
		// and the hardware back key cannot leave this screen. The navigation bar button is the way
		// out; every other key goes to super.
		if(event.getAction() == KeyEvent.ACTION_DOWN ) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}


	/**
	 * The top view.
	 */
	public class ResultView extends FrameLayout {

		HallData hallData = null;
		FrameLayout fl_topView;

		public ResultView(Context context) {
			super(context);
			setBackgroundColor(Color.BLACK);

			// Hall id.
			hall_id = getIntent().getIntExtra("hall_id", 0);
			hallData = new HallData(hall_id);

			// Main view.
			fl_topView = new FrameLayout(context);
			// Every size in this file goes through Const.getRatioValue except this one, which uses
			// MainActivity's terminal size directly and centres the content on the black
			// background.
			fl_topView.setLayoutParams(new FrameLayout.LayoutParams(MainActivity.terminalWidth, MainActivity.terminalHeight, Gravity.CENTER));

			// Navigation view.
			FrameLayout fl_navigationView = new FrameLayout(context);
			fl_navigationView.setBackgroundResource(R.drawable.bar_top);
			fl_navigationView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Const.getRatioValue(Const.kNavigationBarHeight)));

			// Title.
			FrameLayout.LayoutParams flp_title = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Const.getRatioValue(108), Gravity.CENTER);
			TextView titleView = new TextView(context);
			titleView.setGravity(Gravity.CENTER);
			titleView.setText(hallData.getName());
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(60));
			titleView.setTextColor(Color.argb(0xff, 0x46, 0x46, 0x46));
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setLayoutParams(flp_title);
			fl_navigationView.addView(titleView);

			// To menu.
			FrameLayout.LayoutParams flp_back = new FrameLayout.LayoutParams(Const.getRatioValue(176), Const.getRatioValue(108), Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// With a left margin of 888 and a width of 176, the button spans 888 to 1064 in the
			// same ratio units, on the right side of the bar.
			flp_back.setMargins(Const.getRatioValue(888), 0, 0, 0);
			View backButton = new View(context);
			backButton.setBackgroundResource(R.drawable.bt_end);
			backButton.setLayoutParams(flp_back);
			fl_navigationView.addView(backButton);

			// Event.
			backButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// CLEAR_TOP together with SINGLE_TOP means that if a HallActivity is already
					// in the task, the activities above it, this one included, are finished. The
					// existing instance then receives this intent instead of a new one being
					// created. The hall_id extra sent is the constant 1.
					Intent hall_intent = new Intent(ResultActivity.this, HallActivity.class);
					hall_intent.putExtra("hall_id", 1);
					hall_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					hall_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(hall_intent);
				}
			});

			// Add navigation view.
			fl_topView.addView(fl_navigationView);

			// Main view.
			FrameLayout fl_mainView = new FrameLayout(context);
			fl_mainView.setBackgroundColor(Color.argb(255, 229, 229, 229));
			// The height is the terminal height minus the bar height, and BOTTOM gravity places
			// the area directly under the bar. For example, a terminal height of 1800 and a bar of
			// 150 give a 1650-high area starting at 150.
			FrameLayout.LayoutParams flp_main = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MainActivity.terminalHeight - Const.getRatioValue(Const.kNavigationBarHeight), Gravity.BOTTOM);
			fl_mainView.setLayoutParams(flp_main);

			// List.
			FrameLayout.LayoutParams flp_listView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
			listView = new MainListView(context);
			listView.setLayoutParams(flp_listView);
			fl_mainView.addView(listView);

			// Add main view.
			fl_topView.addView(fl_mainView);

			// Add top view.
			addView(fl_topView);

			// List update.
			listView.listUpdate();
		}


	}


	public class MainListView extends ListView {
		/**
		 * Backing list for the adapter. It is cleared and refilled on every listUpdate, so
		 * repeated calls do not duplicate rows.
		 */
		List<MainData> list = new ArrayList<MainData>();

		public MainListView(Context context) {
			super(context);
			setScrollingCacheEnabled(false);
			setDividerHeight(1);
		}

		public void listUpdate() {
			//--------------------------------------------------------
			// List setting.
			//--------------------------------------------------------
			list.clear();
			// The header entry goes first, so list position 0 is always the section header.
			list.add(new MainData(Const.kTableSectionHeader, "回答一覧", false, "", null));

			SharedPreferences sp = MainActivity.sharedPreferences;
			// The stored start time is pasted straight into the SQL text as a bare value, so it
			// must be something SQL can compare against start_date and end_date.
			String quizStartTime = sp.getString(Const.kPreferences_QuizStartTime, "");

			// The column order fixes the cursor indexes used below: 0 quiz_answer, 1 choice, 2 to
			// 5 answer1 to answer4, and 6 quiz_model.
			Cursor cursor = MainActivity.db.rawQuery("SELECT quiz_answer, choice, answer1, answer2, answer3, answer4, quiz_model FROM qworld_s_quiz_info WHERE hall_id = " + hall_id + " AND delete_flag = 0 AND start_date < " + quizStartTime + " AND "+quizStartTime+" < end_date ", null);
			int idx = 0;
			while (cursor.moveToNext()) {
				// idx counts rows from 1 and numbers each row's title, so the third row returned
				// gets 3.
				idx++;
				boolean correct = false;
				String answer_text = "";
				// A row counts as correct when the stored quiz_answer equals choice.
				if(cursor.getInt(0) == cursor.getInt(1)){
					correct = true;
				}

				// quiz_answer values 1 to 4 pick cursor columns 2 to 5. For example, 3 reads
				// column 4 (answer3). Any other value leaves the text empty.
				if(cursor.getInt(0) == 1){
					answer_text = cursor.getString(2);
				}else if(cursor.getInt(0) == 2){
					answer_text = cursor.getString(3);
				}else if(cursor.getInt(0) == 3){
					answer_text = cursor.getString(4);
				}else if(cursor.getInt(0) == 4){
					answer_text = cursor.getString(5);
				}

				String model_text = cursor.getString(6);

				list.add(new MainData(Const.kTableSectionData, "第"+idx+"問", correct, answer_text, model_text));
			}
			// Closed only after the loop has read every row.
			cursor.close();

			// The footer goes last, with null answer and model, which the footer cell never reads.
			list.add(new MainData(Const.kTableSectionFooter, "【製作・著作】\nサンプルソフト(株)", false, null, null));

			// A new adapter is made on every call and replaces the previous one.
			ListAdapter adapter = new ListAdapter(getContext(), list);
			setAdapter(adapter);
		}

	}


	private class ListAdapter extends ArrayAdapter<MainData> {
		public ListAdapter(Context context, List<MainData> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MainData data = getItem(position);

			// Header and footer cells are built fresh on every call and tagged null, so they are
			// never handed back as reusable rows.
			if(data.headerFlag == Const.kTableSectionHeader) {
				// Header.
				MainHeaderCell cell = new MainHeaderCell(getContext());
				cell.setCellData(data, parent);
				cell.setTag(null);
				return cell;

			}else if(data.headerFlag == Const.kTableSectionFooter){
				// Footer.
				MainFooterCell cell = new MainFooterCell(getContext());
				cell.setCellData(data, parent);
				cell.setTag(null);
				return cell;

			}else{
				MainListCell cell = null;

				// A convertView is reused only when its tag is non-null, and only MainListCell
				// gets a non-null tag. The default single view type lets the ListView pass back a
				// header or footer view, and this check keeps such a view from being cast to
				// MainListCell.
				if (convertView == null || convertView.getTag() == null) {
					// Create.
					cell = new MainListCell(getContext());
				} else {
					// Reuse.
					cell = (MainListCell) convertView;
				}
				cell.setCellData(data, parent);
				// The non-null position tag marks this view as a recyclable quiz cell for the
				// check above.
				cell.setTag(position);

				return cell;

			}
		}
	}

	/**
	 * One list entry. headerFlag is the table section: header, quiz row (data) or footer.
	 * answer and model are used only by quiz rows.
	 */
	public class MainData {
		public int headerFlag;
		public String title;
		public boolean correct;
		public String answer;
		public String model;

		public MainData(int headerFlag_, String title_, boolean correct_, String answer_, String model_) {
			headerFlag = headerFlag_;
			title = title_;
			correct = correct_;
			answer = answer_;
			model = model_;
		}
	}

	/**
	 * Cell.
	 */
	public class MainListCell extends FrameLayout {

		TextView titleText;
		ImageView imgView;
		TextView answerText;
		TextView modelText;

		/**
		 * Row layout in ratio units, 169 high: the title spans x 16 to 220, and the 102-square
		 * result image sits at x 236, y 33. The model text fills the band from y 0 to 72 at x 370,
		 * and the answer text fills y 72 to 169 (72 + 97), so the two bands exactly cover the row
		 * height.
		 */
		public MainListCell(Context context) {
			super(context);

			// Main view.
			FrameLayout fl_list_main = new FrameLayout(context);
			fl_list_main.setBackgroundColor(Color.WHITE);
			fl_list_main.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Const.getRatioValue(169)));

			// Title text.
			FrameLayout.LayoutParams flp_title = new FrameLayout.LayoutParams(Const.getRatioValue(204), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
			flp_title.setMargins(Const.getRatioValue(16),0,0,0);
			titleText = new TextView(context);
			titleText.setGravity(Gravity.CENTER);
			titleText.setLayoutParams(flp_title);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50));
			titleText.setTextColor(Color.BLACK);
			titleText.setTypeface(Typeface.DEFAULT_BOLD);
			fl_list_main.addView(titleText);

			// Image.
			FrameLayout.LayoutParams flp_img = new FrameLayout.LayoutParams(Const.getRatioValue(102), Const.getRatioValue(102), Gravity.LEFT | Gravity.TOP);
			flp_img.setMargins(Const.getRatioValue(236),Const.getRatioValue(33),0,0);
			imgView = new ImageView(context);
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imgView.setLayoutParams(flp_img);
			fl_list_main.addView(imgView);

			// Model text.
			FrameLayout.LayoutParams flp_model = new FrameLayout.LayoutParams(Const.getRatioValue(678), Const.getRatioValue(72), Gravity.LEFT | Gravity.TOP);
			flp_model.setMargins(Const.getRatioValue(370),0,0,0);
			modelText = new TextView(context);
			modelText.setPadding(0,Const.getRatioValue(15),0,0);
			modelText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			modelText.setLayoutParams(flp_model);
			modelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(40));
			modelText.setTextColor(Color.argb(0xff, 0xc4, 0x00, 0xcc));
			modelText.setTypeface(Typeface.DEFAULT_BOLD);
			fl_list_main.addView(modelText);

			// Answer text.
			FrameLayout.LayoutParams flp_answer = new FrameLayout.LayoutParams(Const.getRatioValue(678), Const.getRatioValue(97), Gravity.LEFT | Gravity.TOP);
			flp_answer.setMargins(Const.getRatioValue(370),Const.getRatioValue(72),0,0);
			answerText = new TextView(context);
			answerText.setPadding(0,0,0,Const.getRatioValue(15));
			answerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			answerText.setLayoutParams(flp_answer);
			answerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50));
			answerText.setTextColor(Color.BLACK);
			answerText.setTypeface(Typeface.DEFAULT_BOLD);
			fl_list_main.addView(answerText);

			// Line.
			FrameLayout.LayoutParams flp_line = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Const.getRatioValue(2), Gravity.BOTTOM);
			View lineView = new View(context);
			lineView.setBackgroundColor(Color.argb(0xff, 0xc1, 0xc1, 0xc1));
			lineView.setLayoutParams(flp_line);
			fl_list_main.addView(lineView);

			// Add main view.
			addView(fl_list_main);
		}

		/**
		 * Every child view is overwritten, image included, so a recycled cell keeps nothing from
		 * the row it showed before.
		 */
		public void setCellData(MainData data, ViewGroup parent){
			// Set text.
			titleText.setText(data.title);

			// The image is chosen only by data.correct: result_ok when true, result_miss
			// otherwise.
			if(data.correct){
				imgView.setImageResource(R.drawable.result_ok);
			}else{
				imgView.setImageResource(R.drawable.result_miss);
			}

			modelText.setText(data.model);

			answerText.setText(data.answer);
		}

	}

	/**
	 * Header cell.
	 */
	public class MainHeaderCell extends FrameLayout {

		TextView titleText;

		/**
		 * A single 84-high bar with the bar_title background and white centred text, sized by its
		 * content.
		 */
		public MainHeaderCell(Context context) {
			super(context);

			// Main view.
			FrameLayout fl_list_main = new FrameLayout(context);
			fl_list_main.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

			// Title text.
			FrameLayout.LayoutParams flp_title = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Const.getRatioValue(84), Gravity.TOP);
			titleText = new TextView(context);
			titleText.setLayoutParams(flp_title);
			titleText.setGravity(Gravity.CENTER);
			titleText.setBackgroundResource(R.drawable.bar_title);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50));
			titleText.setTypeface(Typeface.DEFAULT_BOLD);
			titleText.setTextColor(Color.WHITE);
			fl_list_main.addView(titleText);

			// Add main view.
			addView(fl_list_main);
		}

		/**
		 * Only the title is used; data.correct, answer and model are ignored for the header.
		 */
		public void setCellData(MainData data, ViewGroup parent){
			// Set text.
			titleText.setText(data.title);
		}
	}

	/**
	 * Footer cell.
	 */
	public class MainFooterCell extends FrameLayout {

		TextView titleText;

		/**
		 * The footer text is padded by 20 ratio units above and below inside a white background.
		 */
		public MainFooterCell(Context context) {
			super(context);

			// Main view.
			FrameLayout fl_list_footer = new FrameLayout(context);
			fl_list_footer.setBackgroundColor(Color.WHITE);
			fl_list_footer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			// Title text.
			FrameLayout.LayoutParams flp_title = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
			titleText = new TextView(context);
			titleText.setPadding(0,Const.getRatioValue(20),0,Const.getRatioValue(20));
			titleText.setGravity(Gravity.CENTER);
			titleText.setLayoutParams(flp_title);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50));
			titleText.setTextColor(Color.BLACK);
			titleText.setTypeface(Typeface.DEFAULT_BOLD);
			fl_list_footer.addView(titleText);

			// Add main view.
			addView(fl_list_footer);
		}

		/**
		 * Only the title is shown; the footer entry's text contains a newline, so it draws as two
		 * centred lines.
		 */
		public void setCellData(MainData data, ViewGroup parent){
			// Set text.
			titleText.setText(data.title);
		}
	}

}
