/*
 * Builds the hall detail screen: the same navigation bar as the hall screen, without the detail
 * button, above a grey area holding a scrolling list of label and value rows. The hall id comes
 * from the Intent sent by HallActivity's detail button. One HallData built from it supplies the
 * title and every row. The back button only finishes this activity.
 */
package jp.elnera.QWorld.Hall;

import android.app.Activity;
import android.content.Context;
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
import jp.elnera.QWorld.R;

/**
 * Holds the root view; layout is done in the inner HallView.
 */
public class HallDetailActivity extends Activity {
	HallView hallView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Has to come before setContentView, as Android refuses window features once content is
    	// set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	hallView	= new HallView(this);
    	setContentView(hallView);
    }


    /**
     * A separate class from HallActivity.HallView despite the shared name. Being inner, it reads
     * this activity's Intent.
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
    		// Defaults to 0 when the extra is absent.
    		hall_id = intent.getIntExtra("hall_id", 0);
    		// Every row below reads hallData, whose fields stay empty without a positive id.
    		hallData = new HallData(hall_id);
    		
    		// 垂れ幕の大きさ指定
    		fl_topView = new FrameLayout(context);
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
					HallDetailActivity.this.finish();
				}
			});
    		
    		// 店名
    		FrameLayout.LayoutParams flp_title = new FrameLayout.LayoutParams(
    				Const.getRatioValue(676), Const.getRatioValue(108),
    				Gravity.CENTER);
    		ResizeTextView titleView = new ResizeTextView(context);
    		titleView.setSingleLine(true);
    		// Single line with an end ellipsis, so long names are cut rather than wrapped onto a
    		// second line.
    		titleView.setEllipsize(TextUtils.TruncateAt.END);
    		titleView.setGravity(Gravity.CENTER);
    		titleView.setText(hallData.getName());
    		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(60));
    		titleView.setTextColor(Color.argb(0xFF, 0x46, 0x46, 0x46));
    		titleView.setTypeface(Typeface.DEFAULT_BOLD);
    		titleView.setLayoutParams(flp_title);
    		fl_navigationView.addView(titleView);
    		
    		fl_topView.addView(fl_navigationView);
    		
    		// メインの画面
    		FrameLayout fl_mainView = new FrameLayout(context);
    		// This light grey shows below the white HallCell rows.
    		fl_mainView.setBackgroundColor(Color.argb(0xff, 0xe5, 0xe5, 0xe5));
    		FrameLayout.LayoutParams flp_main = new FrameLayout.LayoutParams(
    				FrameLayout.LayoutParams.FILL_PARENT,
    				MainActivity.terminalHeight-Const.getRatioValue(Const.kNavigationBarHeight),
    				Gravity.BOTTOM);
    		fl_mainView.setLayoutParams(flp_main);
    		
    		FrameLayout fl_top = new FrameLayout(context);
    		// Shortened by 236 units as on the hall screen, although no bottom bar is added here.
    		// That strip at the bottom of the main area therefore shows the grey background.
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
    		headerView.setText("店舗詳細");
    		headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50));
    		headerView.setTextColor(Color.WHITE);
    		headerView.setTypeface(Typeface.DEFAULT_BOLD);
    		headerView.setLayoutParams(flp_header);
    		ll_scroll.addView(headerView);
    		
    		// One variable is reused for each row. Every row is a new HallCell added in turn, so
    		// the order of these blocks is the order on screen.
    		HallCell cell;
    		
    		// 貸玉
    		cell = new HallCell(context, "貸玉", 
    				"パチ："+hallData.ratePachinko+"\nスロ："+hallData.rateSlot);
    		ll_scroll.addView(cell);
    		
    		// 台数
    		cell = new HallCell(context, "台数", 
    				"パチ："+hallData.pachinko+"\nスロ："+hallData.slot);
    		ll_scroll.addView(cell);
    		
    		// 住所
    		cell = new HallCell(context, "住所", hallData.address);
    		ll_scroll.addView(cell);
    		
    		// 営業時間
    		cell = new HallCell(context, "営業時間", hallData.getOpenCloseTime());
    		ll_scroll.addView(cell);
    		
    		// 駐車場
    		cell = new HallCell(context, "駐車場", hallData.parking);
    		ll_scroll.addView(cell);
    		
    		// 定休日
    		cell = new HallCell(context, "定休日", hallData.holiday);
    		ll_scroll.addView(cell);
    		
    		// Rows go into ll_scroll, the ScrollView's single child, which grows with them and
    		// scrolls once they exceed the area.
    		scrollView.addView(ll_scroll);
    		fl_top.addView(scrollView);
    		
    		// Only the navigation bar and the main area are added. The main area is bottom-aligned
    		// and shorter by the bar height, so the two do not overlap.
    		fl_topView.addView(fl_mainView);
    		this.addView(fl_topView);
        }
    }
}
