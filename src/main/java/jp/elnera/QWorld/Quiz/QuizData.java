/*
 * Loads one question of a hall from qworld_s_quiz_info in MainActivity.db. It takes the row at a
 * zero-based position among the hall's rows with delete_flag 0 whose start_date and end_date
 * bracket the quiz start time saved in shared preferences, and counts those rows. setChoice writes
 * the user's pick back to that row inside a transaction, which is rolled back if the update
 * throws.
 */
package jp.elnera.QWorld.Quiz;

import android.database.Cursor;

import jp.elnera.QWorld.General.Const;
import jp.elnera.QWorld.MainActivity;

public class QuizData {
	int hall_id;
	int quiz_index;

	int quiz_id;
	String quiz_model;
	String question;
	String answer1;
	String answer2;
	String answer3;
	String answer4;
	int answer;
	
	int quiz_count;

	/**
	 * A hall_id of 0 or less runs no query, leaving every field at its Java default.
	 */
	public QuizData(int hall_id, int quiz_index) {
		if(hall_id > 0) {
			this.hall_id = hall_id;
			this.quiz_index = quiz_index;

			String quizStartTime = 
					MainActivity.sharedPreferences.getString(Const.kPreferences_QuizStartTime, "");

			Cursor cursor = MainActivity.db.rawQuery(
					"SELECT quiz_question, quiz_answer, answer1, answer2, answer3, answer4, quiz_id, quiz_model FROM qworld_s_quiz_info" +
					" WHERE hall_id = " + hall_id +
					" AND delete_flag = 0" +
					" AND start_date < " + quizStartTime + " AND " + quizStartTime + " < end_date" +
					" LIMIT 1 OFFSET " + quiz_index,
					null);

			if(cursor.moveToFirst()) {
			    question = cursor.getString(0);
			    answer = cursor.getInt(1);
			    answer1 = cursor.getString(2);
			    answer2 = cursor.getString(3);
			    answer3 = cursor.getString(4);
			    answer4 = cursor.getString(5);
			    quiz_id = cursor.getInt(6);
			    quiz_model = cursor.getString(7);
			}
			cursor.close();
			
			// Same filter without LIMIT, so quiz_count bounds quiz_index: with 5 matching rows,
			// indexes 0 to 4 each load a row.
			Cursor cursor2 = MainActivity.db.rawQuery(
					"SELECT COUNT(quiz_id) FROM qworld_s_quiz_info" +
					" WHERE hall_id = " + hall_id +
					" AND delete_flag = 0" +
					" AND start_date < " + quizStartTime + " AND " + quizStartTime + " < end_date",
					null);
			
			if(cursor2.moveToFirst()) {
			    quiz_count = cursor2.getInt(0);
			}
			cursor2.close();
		}
	}

	public void setChoice(int choice) {
		try {
			MainActivity.db.beginTransaction();

			MainActivity.db.execSQL(
					"UPDATE qworld_s_quiz_info" +
					" SET choice = " + choice +
					" WHERE hall_id = " + hall_id +
					" AND quiz_id = " + quiz_id);

			MainActivity.db.setTransactionSuccessful();
		} finally {
			MainActivity.db.endTransaction();
		}
	}
}
