/*
 * Shows a full-screen page with a fixed top bar and an embedded web view of the event blog.
 * onCreate builds one EventView, and its constructor lays out everything. The root frame is sized
 * to MainActivity.terminalWidth by terminalHeight and centred. A navigation bar across its top
 * holds a back button and a bold title, and below it a grey frame holds a WebView that starts
 * loading the blog as soon as it is built. All sizes pass through Const.getRatioValue, so the
 * layout depends on MainActivity's terminal dimensions being set before this activity opens.
 */
package jp.elnera.QWorld.Event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.elnera.QWorld.General.Const;
import jp.elnera.QWorld.MainActivity;
import jp.elnera.QWorld.R;

public class EventActivity extends Activity {
    public class EventView extends FrameLayout {
        // Screen Parts
        FrameLayout fl_topView;
    
        public EventView(Context context) {
            super(context);
        
            setBackgroundColor(Color.BLACK);
        
            fl_topView = new FrameLayout(context);
            // The root frame takes the terminal size instead of filling the window, and
            // Gravity.CENTER keeps it centred if the window is larger.
            fl_topView.setLayoutParams(new LayoutParams(MainActivity.terminalWidth, MainActivity.terminalHeight, Gravity.CENTER));
      
            ////////// ナビゲーション関連 //////////
            // ナビゲーションView
            FrameLayout fl_navigationView = new FrameLayout(context);
            fl_navigationView.setBackgroundResource(R.drawable.bar_top);
            fl_navigationView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, Const.getRatioValue(Const.kNavigationBarHeight)));
      
            // Backボタン
            LayoutParams flp_back = new LayoutParams(Const.getRatioValue(176.0), Const.getRatioValue(108.0), Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Only a left margin is set; the button is vertically centred in the bar by its
            // gravity.
            flp_back.setMargins(Const.getRatioValue(16.0), 0, 0, 0);

            View backButton = new View(context);
            backButton.setBackgroundResource(R.drawable.bt_back);
            backButton.setLayoutParams(flp_back);
      
            fl_navigationView.addView(backButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back only closes this activity, returning to whatever started it.
                    finish();
                }
            });
            //-- Backボタン --//
      
            // タイトル
            LayoutParams flp_title = new LayoutParams(LayoutParams.FILL_PARENT, Const.getRatioValue(108.0), Gravity.CENTER);
      
            TextView titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            titleView.setText("Q-WORLD ブログ");
            // COMPLEX_UNIT_PX treats the scaled value as a raw pixel size, matching how the other
            // dimensions are given.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(60.0));
            titleView.setTextColor(Color.argb(0xFF, 0x46, 0x46, 0x46));
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setLayoutParams(flp_title);
      
            fl_navigationView.addView(titleView);
            //-- タイトル --//
      
            fl_topView.addView(fl_navigationView);
            //-- ナビゲーションView --//
            ////////// ------- //////////
      
      
      
            ////////// Webビュー //////////
            FrameLayout fl_mainView = new FrameLayout(context);
            fl_mainView.setBackgroundColor(Color.argb(0xFF, 0xE5, 0xE5, 0xE5));
            // The height is the terminal height minus the bar height, and Gravity.BOTTOM pins it
            // to the root's bottom, so it fills the space under the bar without overlapping it.
            LayoutParams flp_main = new LayoutParams(LayoutParams.FILL_PARENT, MainActivity.terminalHeight - Const.getRatioValue(Const.kNavigationBarHeight), Gravity.BOTTOM);
            fl_mainView.setLayoutParams(flp_main);
      
      
            WebView webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            // Installing a WebViewClient keeps link navigation inside this WebView, and returning
            // the default result lets the view load each URL itself.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            webView.loadUrl("http://blog.example/event-blog/");
            fl_mainView.addView(webView);
      
            fl_topView.addView(fl_mainView);
            //-- メインView --//
            ////////// ------- //////////
      
      
            addView(fl_topView);
            //-- 全体View --//
        }
    }
    
    
    EventView eventView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // タイトルの非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    
        eventView = new EventView(this);
        setContentView(eventView);
    }
}
