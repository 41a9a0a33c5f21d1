/*
 * Builds the hall screen entirely in code: a navigation bar with back, hall name and detail
 * controls sits over a white area. That area holds a scrolling news cell and a bottom bar with a
 * quiz button. The hall id arrives in the launching Intent. One HallData built from it supplies
 * the title and news count, and NewsData supplies the text of the newest news item. The detail and
 * quiz buttons pass the same id on to HallDetailActivity and QuizActivity, while the back button
 * ends this activity.
 */
package jp.elnera.QWorld.Hall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.elnera.QWorld.General.Const;
import jp.elnera.QWorld.General.ResizeTextView;
import jp.elnera.QWorld.MainActivity;
import jp.elnera.QWorld.Quiz.QuizActivity;
import jp.elnera.QWorld.R;

/**
 * Holds only the root view; all layout and click handling live in the inner HallView.
 */
public class HallActivity extends Activity {
	HallView hallView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Removing the title bar has to happen before setContentView, because Android rejects
    	// window feature requests once content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	hallView	= new HallView(this);
    	setContentView(hallView);
    }
    
    /**
     * Inner rather than static because it reads the enclosing activity's Intent and finishes or
     * starts activities through HallActivity.this, so only this activity can build it.
     */
    public class HallView extends FrameLayout {

    	int hall_id;
    	HallData hallData;
    	FrameLayout fl_topView;
    	
        public HallView(Context context) {
        	super(context);
        	
        	// 背景
        	this.setBackgroundColor(Color.BLACK);
        	
        	// データ取得
    		Intent intent = getIntent();
    		Const.LOG("Intent", "hall_id = "+intent.getIntExtra("hall_id", 0));
    		// A missing extra yields 0, which HallData treats as no hall.
    		hall_id = intent.getIntExtra("hall_id", 0);
    		// The title, news and quiz steps below all read hallData. Without a positive id its
    		// fields stay empty, so the screen shows no news and finds no quiz.
    		hallData = new HallData(hall_id);
    		
    		// 垂れ幕の大きさ指定
    		fl_topView = new FrameLayout(context);
    		// Fixed to the terminal size recorded by MainActivity and centred, so every child
    		// below is laid out against that box rather than the window.
    		fl_topView.setLayoutParams(new FrameLayout.LayoutParams(
    				MainActivity.terminalWidth, MainActivity.terminalHeight,
    				Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL));
    		
    		// ナビゲーションバー
    		FrameLayout fl_navigationView = new FrameLayout(context);
    		fl_navigationView.setBackgroundResource(R.drawable.bar_top);
    		fl_navigationView.setLayoutParams(new FrameLayout.LayoutParams(
    				FrameLayout.LayoutParams.FILL_PARENT,
    				Const.getRatioValue(Const.kNavigationBarHeight)));
    		
    		// 戻るボタン
    		FrameLayout.LayoutParams flp_back = new FrameLayout.LayoutParams(
    				Const.getRatioValue(176), Const.getRatioValue(108),
    				Gravity.CENTER_VERTICAL|Gravity.LEFT);
    		flp_back.setMargins(Const.getRatioValue(16), 0, 0, 0);
    		View backButton = new View(context);
    		backButton.setBackgroundResource(R.drawable.bt_back);
    		backButton.setLayoutParams(flp_back);
    		fl_navigationView.addView(backButton);
    		backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HallActivity.this.finish();
				}
			});
    		
    		// 店名
    		FrameLayout.LayoutParams flp_title = new FrameLayout.LayoutParams(
    				Const.getRatioValue(676), Const.getRatioValue(108),
    				Gravity.CENTER);
    		ResizeTextView titleView = new ResizeTextView(context);
    		titleView.setSingleLine(true);
    		titleView.setEllipsize(TextUtils.TruncateAt.END);
    		titleView.setGravity(Gravity.CENTER);
    		titleView.setText(hallData.getName());
    		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(60));
    		titleView.setTextColor(Color.argb(0xFF, 0x46, 0x46, 0x46));
    		titleView.setTypeface(Typeface.DEFAULT_BOLD);
    		titleView.setLayoutParams(flp_title);
    		fl_navigationView.addView(titleView);
    		
    		// 詳細ボタン
    		FrameLayout.LayoutParams flp_detail = new FrameLayout.LayoutParams(
    				Const.getRatioValue(176), Const.getRatioValue(108),
    				Gravity.CENTER_VERTICAL|Gravity.LEFT);
    		// Left gravity plus a left margin puts the detail button at a fixed offset: with
    		// margin 888 and width 176 its right edge is at 1064 in the same scaled units,
    		// mirroring the back button at 16 to 192.
    		flp_detail.setMargins(Const.getRatioValue(888), 0, 0, 0);
    		View detailButton = new View(context);
    		detailButton.setBackgroundResource(R.drawable.bt_detail);
    		detailButton.setLayoutParams(flp_detail);
    		fl_navigationView.addView(detailButton);
    		detailButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HallActivity.this, HallDetailActivity.class);
					// The detail screen reads this same key, so the id has to travel under this
					// exact name.
					intent.putExtra("hall_id", hall_id);
					HallActivity.this.startActivity(intent);
				}
			});
    		
    		fl_topView.addView(fl_navigationView);
    		
    		// メインの画面
    		FrameLayout fl_mainView = new FrameLayout(context);
    		fl_mainView.setBackgroundColor(Color.WHITE);
    		// Bottom gravity with a height of terminalHeight minus the bar height places this area
    		// exactly under the navigation bar.
    		FrameLayout.LayoutParams flp_main = new FrameLayout.LayoutParams(
    				FrameLayout.LayoutParams.FILL_PARENT,
    				MainActivity.terminalHeight-Const.getRatioValue(Const.kNavigationBarHeight),
    				Gravity.BOTTOM);
    		fl_mainView.setLayoutParams(flp_main);
    		
    		FrameLayout fl_top = new FrameLayout(context);
    		// Leaves room for the 236-unit bottom bar: if the main area scaled to 1000 px and the
    		// bar to 200 px, the scroll area gets the top 800 px and the bar the rest.
    		FrameLayout.LayoutParams flp_top = new FrameLayout.LayoutParams(
    				FrameLayout.LayoutParams.FILL_PARENT,
    				MainActivity.terminalHeight-Const.getRatioValue(Const.kNavigationBarHeight)-Const.getRatioValue(236),
    				Gravity.TOP);
    		fl_top.setLayoutParams(flp_top);
    		fl_mainView.addView(fl_top);
    		
    		// 情報
    		ScrollView scrollView = new ScrollView(context);
    		LinearLayout ll_scroll = new LinearLayout(context);
    		ll_scroll.setOrientation(LinearLayout.VERTICAL);
    		LinearLayout.LayoutParams llp_scroll = new LinearLayout.LayoutParams(
    				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    		ll_scroll.setLayoutParams(llp_scroll);
    		
    		// ヘッダー
    		FrameLayout.LayoutParams flp_header = new FrameLayout.LayoutParams(
    				FrameLayout.LayoutParams.FILL_PARENT, Const.getRatioValue(84),
    				Gravity.TOP);
    		TextView headerView = new TextView(context);
    		headerView.setBackgroundResource(R.drawable.bar_title);
    		headerView.setGravity(Gravity.CENTER);
    		headerView.setText("新着情報");
    		headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50));
    		headerView.setTextColor(Color.WHITE);
    		headerView.setTypeface(Typeface.DEFAULT_BOLD);
    		headerView.setLayoutParams(flp_header);
    		ll_scroll.addView(headerView);
    		
    		HallCell cell;
    		// newsCount was counted when hallData was built, so news that starts or ends while the
    		// screen is open is not reflected here.
    		if (hallData.newsCount > 0) {
    			NewsData newsData = new NewsData(hall_id);
    			// NewsData keeps only the newest live item; its text marks line breaks with <br>,
    			// which a TextView would show literally, so they become newline characters.
    			String news = newsData.contents.replaceAll("<br>", "\n");
	    		cell = new HallCell(context, news);
    		} else {
	    		cell = new HallCell(context, "新着情報はありません。");
    		}
    		ll_scroll.addView(cell);

    		scrollView.addView(ll_scroll);
    		fl_top.addView(scrollView);
    		
    		// ボタン下部の画面
    		FrameLayout fl_bottom = new FrameLayout(context);
    		fl_bottom.setBackgroundResource(R.drawable.bar_btm);
    		FrameLayout.LayoutParams flp_bottom = new FrameLayout.LayoutParams(
    				FrameLayout.LayoutParams.FILL_PARENT,
    				Const.getRatioValue(236),
    				Gravity.BOTTOM);
    		fl_bottom.setLayoutParams(flp_bottom);
    		fl_mainView.addView(fl_bottom);
    		
    		// クイズボタン
    		FrameLayout.LayoutParams flp_button = new FrameLayout.LayoutParams(
    				Const.getRatioValue(676), Const.getRatioValue(182),
    				Gravity.CENTER);
    		View quizButton = new View(context);
    		quizButton.setBackgroundResource(R.drawable.bt_quiz);
    		quizButton.setLayoutParams(flp_button);
    		fl_bottom.addView(quizButton);
    		quizButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Counts again at tap time instead of using the count taken at screen
					// creation, so a quiz whose window has closed since then leads to the dialog
					// instead of QuizActivity.
					if (hallData.getQuizCountNow() > 0) {
						Intent intent = new Intent(HallActivity.this, QuizActivity.class);
						intent.putExtra("hall_id", hall_id);
						// The quiz screen is told to begin at index 0, the first quiz.
						intent.putExtra("quiz_index", 0);
						HallActivity.this.startActivity(intent);
					} else {
						// Not cancelable, so only the button closes the message; its empty handler
						// relies on the dialog dismissing itself after a button press.
						new AlertDialog.Builder(context)
						.setMessage("クイズが見つかりませんでした。")
						.setCancelable(false)
						.setPositiveButton("はい", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog,int which ) {
							}
						}).show();
					}
				}
			});
    		
    		// The main area is added after the bar; they do not overlap because the main area is
    		// bottom-aligned and shorter by the bar height.
    		fl_topView.addView(fl_mainView);
    		this.addView(fl_topView);
        }
    }
}
