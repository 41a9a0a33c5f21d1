/*
 * Loads the newest live news item of a hall, using the same delete flag and time window test as
 * the news count in HallData.
 */
package jp.elnera.QWorld.Hall;

import android.database.Cursor;

import jp.elnera.QWorld.General.Const;
import jp.elnera.QWorld.MainActivity;

public class NewsData {

	int news_id;
	int hall_id;
	String title;
	String contents;
	
	public NewsData(int hid) {
		if (hid > 0) {
			hall_id = hid;
			// Newest start_date first; among equal start dates the higher news_id comes first.
			String query = "SELECT news_id, news_title, news_contents "
					+ "FROM qworld_s_news_info "
					+ "WHERE hall_id = " + hall_id
					+ " AND delete_flag = 0"
					+ " AND start_date < " + Const.getRealTimeString()
					+ " AND " + Const.getRealTimeString() + " < end_date"
					+ " ORDER BY start_date DESC, news_id DESC";
			Cursor cursor = MainActivity.db.rawQuery(query, null);
			// Only the first row is read. With no match, or a non-positive hid, title and contents
			// stay null and news_id stays 0.
			if (cursor.moveToFirst()) {
				news_id = cursor.getInt(0);
				title = cursor.getString(1);
				contents = cursor.getString(2);
			}
			cursor.close();
		}
	}
	
	public int getNewsID() {
		return news_id;
	}
	
	public int getHallID() {
		return hall_id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getContents() {
		return contents;
	}
}
