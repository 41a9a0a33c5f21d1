/*
 * Loads one hall's details from the database shared through MainActivity.db and counts its news
 * and quizzes that are currently live. All loading happens in the constructor, which runs three
 * queries in turn and closes each cursor before the next. An item counts as live when delete_flag
 * is 0 and its start_date and end_date strictly enclose the current time from
 * Const.getRealTimeString. The getters return the stored values, except getQuizCountNow, which
 * repeats the quiz count at call time, and the time getters, which format the stored HHMM numbers.
 */
package jp.elnera.QWorld.Hall;

import android.database.Cursor;

import jp.elnera.QWorld.General.Const;
import jp.elnera.QWorld.MainActivity;

public class HallData {

	int id;
	String name;			// ホール名
	String reading;			// 読み
	double latitude;		// 緯度
	double longitude;		// 経度
	int openTime;			// 開店時間 (例 900)
	int closeTime;			// 閉店時間 (例 2300)
	String feature;			// 特色
	String holiday;			// 定休日
	String tel;				// 電話番号
	String address;			// 住所
	String building;		// 建物名
	String access;			// アクセス
	String homepage;		// HP
	String parking;			// 駐車場
	String pachinko;		// パチンコ台数
	String slot;			// スロット台数
	String ratePachinko;	// パチンコ貸玉
	String rateSlot;		// スロット貸玉
	double startDate;		// 開始日
	double endDate;			// 終了日
	int deleteFlag;			// 削除フラグ
	
	int newsCount;			// 新着情報数
	int quizCount;			// クイズ数
	
	public HallData(int hall_id) {
		// A non-positive id skips every query, leaving id, counts and numbers at 0 and the strings
		// null.
		if (hall_id > 0) {
			id = hall_id;
			newsCount = 0;
			quizCount = 0;
			
			// The id is an int, so splicing it into the text gives a plain number; only the first
			// matching row is read.
			String query = "SELECT "
				+"hall_id, "
				+"hall_name, "
				+"hall_reading, "
				+"hall_latitude, "
				+"hall_longitude, "
				+"hall_open_time, "
				+"hall_close_time, "
				+"hall_feature, "
				+"hall_holiday, "
				+"hall_tel, "
				+"hall_address, "
				+"hall_building, "
				+"hall_access, "
				+"hall_homepage, "
				+"hall_parking, "
				+"hall_pachinko, "
				+"hall_slot, "
				+"rate_pachinko, "
				+"rate_slot, "
				+"start_date, "
				+"end_date, "
				+"delete_flag "
				+"FROM qworld_s_hall_info "
				+"WHERE hall_id = " + hall_id;
			Cursor cursor = MainActivity.db.rawQuery(query, null);
			// Indices follow the SELECT list. Column 0 is hall_id, which is skipped because id
			// already holds it, and adding or reordering a column means shifting every later
			// index. If no row matches, the fields keep their defaults.
			if (cursor.moveToFirst()) {
				this.name = cursor.getString(1);
				this.reading = cursor.getString(2);
				this.latitude = cursor.getDouble(3);
				this.longitude = cursor.getDouble(4);
				this.openTime = cursor.getInt(5);
				this.closeTime = cursor.getInt(6);
				this.feature = cursor.getString(7);
				this.holiday = cursor.getString(8);
				this.tel = cursor.getString(9);
				this.address = cursor.getString(10);
				this.building = cursor.getString(11);
				this.access = cursor.getString(12);
				this.homepage = cursor.getString(13);
				this.parking = cursor.getString(14);
				this.pachinko = cursor.getString(15);
				this.slot = cursor.getString(16);
				this.ratePachinko = cursor.getString(17);
				this.rateSlot = cursor.getString(18);
				this.startDate = cursor.getDouble(19);
				this.endDate = cursor.getDouble(20);
				this.deleteFlag = cursor.getInt(21);
			}
			cursor.close();
			
			// The time string is inserted unquoted on both sides with strict comparisons, so an
			// item is not counted at the exact moment its start_date or end_date equals the
			// current time.
			query = "SELECT "
				+"COUNT(news_id) "
				+"FROM qworld_s_news_info "
				+"WHERE hall_id = " + hall_id
				+" AND delete_flag = 0"
				+" AND start_date < " + Const.getRealTimeString()
				+" AND " + Const.getRealTimeString() + " < end_date";
			cursor = MainActivity.db.rawQuery(query, null);
			// COUNT without grouping always yields one row, so this branch runs even when nothing
			// matches and stores 0.
			if (cursor.moveToFirst()) {
				this.newsCount = cursor.getInt(0);
			}
			cursor.close();
			
			query = "SELECT "
				+"COUNT(quiz_id) "
				+"FROM qworld_s_quiz_info "
				+"WHERE hall_id = " + hall_id
				+" AND delete_flag = 0"
				+" AND start_date < " + Const.getRealTimeString()
				+" AND " + Const.getRealTimeString() + " < end_date";
			cursor = MainActivity.db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				this.quizCount = cursor.getInt(0);
			}
			cursor.close();
		}
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getReading() {
		return reading;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude(){
		return longitude;
	}
	
	public int getOpenTime() {
		return openTime;
	}
	
	public String getOpenTimeString() {
		// No zero padding: 900 gives "9:0" and 2330 gives "23:30".
		return String.valueOf(openTime/100)+":"+String.valueOf(openTime%100);
	}
	
	public int getCloseTime() {
		return closeTime;
	}
	
	public String getCloseTimeString() {
		return String.valueOf(closeTime/100)+":"+String.valueOf(closeTime%100);
	}
	
	public String getOpenCloseTime() {
		// Pads each part to two digits and joins them with a wave dash: 900 and 2300 give
		// 09:00〜23:00.
		return String.format("%1$02d", (openTime/100))+":"+String.format("%1$02d", (openTime%100))
				+"\u301c"
				+String.format("%1$02d", (closeTime/100))+":"+String.format("%1$02d", (closeTime%100));
	}
	
	public String getFeature() {
		return feature;
	}
	
	public String getHoliday() {
		return holiday;
	}
	
	public String getTel() {
		return tel;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getBuilding() {
		return building;
	}
	
	public String getAccess() {
		return access;
	}
	
	public String getHomepage() {
		return homepage;
	}
	
	public String getParking() {
		return parking;
	}
	
	public String getPachinko() {
		return pachinko;
	}
	
	public String getSlot() {
		return slot;
	}
	
	public String getRatePachinko() {
		return ratePachinko;
	}
	
	public String getRateSlot() {
		return rateSlot;
	}
	
	public double getStartDate() {
		return startDate;
	}
	
	public double getEndDate() {
		return endDate;
	}
	
	public int getDeleteFlag() {
		return deleteFlag;
	}
	
	/**
	 * Uses the stored id, which is still 0 when the constructor got a non-positive id. The result
	 * can differ from quizCount once time has passed since construction.
	 */
	public int getQuizCountNow() {
		int count = 0;
		
		String query = "SELECT "
			+"COUNT(quiz_id) "
			+"FROM qworld_s_quiz_info "
			+"WHERE hall_id = " + id
			+" AND delete_flag = 0"
			+" AND start_date < " + Const.getRealTimeString()
			+" AND " + Const.getRealTimeString() + " < end_date";
		Cursor cursor = MainActivity.db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		
		return count;
	}
}
