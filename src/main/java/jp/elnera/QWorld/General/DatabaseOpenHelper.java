/*
 * Opens the app's SQLite database and, when it is first created, builds three tables: halls, news
 * keyed by news and hall, and quizzes keyed by quiz and hall with a pack number, four answer texts
 * and a choice column. onCreate runs all the statements inside one transaction, so if any CREATE
 * fails, the transaction rolls back and the exception reaches the caller. onUpgrade leaves the
 * schema as it is and only logs.
 */
package jp.elnera.QWorld.General;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * * データベース作成用
 * * **/

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	// /////////////////////////////////////
	// 初期化
	// /////////////////////////////////////
	public DatabaseOpenHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}

	// /////////////////////////////////////
	// 定数定義
	// /////////////////////////////////////
	public static final String dbName = "qworldDB";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which here alters
	 * no table.
	 */
	public static final int dbVersion = 1;

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			String sql;

			// 各テーブルを追加
			sql = "CREATE TABLE qworld_s_hall_info ("
					+ "'hall_id' INT,"//店舗ID
					+ "'hall_name' TEXT,"//店舗名
					+ "'hall_reading' TEXT,"//店舗名読み仮名
					+ "'hall_latitude' REAL,"//緯度
					+ "'hall_longitude' REAL,"//経度
					+ "'hall_distance' INT,"//距離
					+ "'hall_open_time' INT,"//開店時間
					+ "'hall_close_time' INT,"//閉店時間
				 	+ "'hall_feature' TEXT,"//店舗特徴
					+ "'hall_holiday' TEXT,"//休日
					+ "'hall_tel' TEXT,"//電話番号
					+ "'hall_address' TEXT,"//住所
					+ "'hall_building' TEXT,"//号
					+ "'hall_access' TEXT,"//アクセス
					+ "'hall_homepage' TEXT,"//ホームページ
					+ "'hall_parking' TEXT,"//駐車場情報
					+ "'hall_pachinko' TEXT,"//パチンコ台数
					+ "'hall_slot' TEXT,"//パチスロ台数
					+ "'rate_pachinko' TEXT,"//パチンコ貸玉レート
					+ "'rate_slot' TEXT,"//パチスロ貸メダルレート
					+ "'start_date' REAL,"//データ有効開始日時
					+ "'end_date' REAL,"//データ有効終了日時
					+ "'delete_flag' TINYINT,"//データ削除
					+ "PRIMARY KEY(hall_id)"
					+ ")";
			db.execSQL(sql);

			// The two-column key lets one news_id appear once per hall.
			sql = "CREATE TABLE qworld_s_news_info ("
					+ "'news_id' INT NOT NULL," //お知らせID
					+ "'hall_id' INT NOT NULL," //店舗ID
					+ "'news_title' TEXT," //お知らせタイトル
					+ "'news_contents' TEXT," //お知らせ文
					+ "'start_date' REAL," //開始日
					+ "'end_date' REAL," //終了日
					+ "'delete_flag' TINYINT," //削除フラグ
					+ "PRIMARY KEY(news_id, hall_id)"//お知らせID・店舗ID
					+ ")";
			db.execSQL(sql);

			// pack_id is not part of the key, so a quiz_id can exist only once per hall whatever
			// its pack.
			sql = "CREATE TABLE qworld_s_quiz_info ("
					+ "'quiz_id' INT NOT NULL," //クイズID
					+ "'hall_id' INT NOT NULL," //店舗ID
					+ "'pack_id' INT NOT NULL," //パックID
					+ "'quiz_model' TEXT," //機種
					+ "'quiz_question' TEXT," //問題
					+ "'quiz_answer' INT," //正解
					+ "'answer1' TEXT," //回答１
					+ "'answer2' TEXT," //回答２
					+ "'answer3' TEXT," //回答３
					+ "'answer4' TEXT," //回答４
					+ "'start_date' REAL," //データ有効開始日時
					+ "'end_date' REAL," //データ有効終了日時
					+ "'delete_flag' TINYINT," //削除フラグ
					+ "'choice' INT," //回答
					+ "PRIMARY KEY(quiz_id, hall_id)" //クイズID・店舗ID
					+ ")";
			db.execSQL(sql);

			// Without this mark, endTransaction rolls back every table created above.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try {
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		if (oldVersion < newVersion) {
			Log.v("Database", "database version upgrade");
		}
	}
}
