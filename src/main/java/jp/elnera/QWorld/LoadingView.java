/*
 * Downloads changed data from a server, applies it to the local database and shows progress while
 * doing so. updateData shows a modal progress dialog and starts a DataDownloadThread, which runs
 * dataDownload off the UI thread. dataDownload sends the last saved server time and the UUID,
 * reads a pipe-separated Shift_JIS response line by line, and inserts, replaces or deletes hall,
 * news and quiz rows inside one transaction. Handlers report back on the thread that built this
 * object: success saves the new server time and calls the listener with true, and failure shows a
 * retry dialog.
 */
package jp.elnera.QWorld;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.elnera.QWorld.General.Const;

public class LoadingView {
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Set true once dataDownload ends either way, so the thread dismisses the progress dialog
     * after both success and failure.
     */
    private boolean dataGetFlag;
    
    private OnLoadingFinishListener listener;
    
    /**
     * 読み込み完了リスナ登録メソッド
     */
    public void setOnLoadingFinishListener(OnLoadingFinishListener lis){
        listener = lis;
    }

    public LoadingView(Context context) {
        this.context = context;
    
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog is not cancellable, so the user cannot dismiss it while the download thread
        // is still writing to the database.
        progressDialog.setCancelable(false);
    }

    public void updateData() {
        String lastUpdateServerTime = MainActivity.sharedPreferences.getString(Const.kPreferences_LastUpdateServerTime, Const.kDefault_LastUpdateServerTime);
    
        // The default value means no server time has been saved, that is, no download has
        // succeeded yet, so the longer first-time message is shown.
        if(lastUpdateServerTime.equals(Const.kDefault_LastUpdateServerTime)) {
            progressDialog.setMessage("データの取得中です。\n初回通信時には内部構成データを取得する必要があり、それに伴い通信時間が長くなってしまう場合がございます。\n申し訳ございませんが、ご了承下さい。");
        } else {
            progressDialog.setMessage("データ取得中");
        }
        progressDialog.setProgress(0);
        progressDialog.show();
        // Reset before each run, including retries from the error dialog, which call updateData
        // again.
        dataGetFlag = false;
        
        DataDownloadThread dlThread = new DataDownloadThread();
        dlThread.start();
    }
    
    public void dataDownload() {
        String serverTime;
        try {
            // Stays "0" unless the response contains an id 1000 section, and whatever value it
            // ends with is saved as the last update time.
            serverTime = "0";
            String beforeTime = MainActivity.sharedPreferences.getString(Const.kPreferences_LastUpdateServerTime, Const.kDefault_LastUpdateServerTime);
            String uuid = MainActivity.sharedPreferences.getString(Const.kPreferences_UUID, "");
            // lud carries the server time saved by the last successful download, and the default
            // value is sent on first use.
            URL url = new URL("http://data-server.example/qworld/server/getData.cgi?lud=" + beforeTime + "&uuid=" + uuid + "&os=2");

            HttpURLConnection http = (HttpURLConnection)url.openConnection();
            http.setRequestMethod("GET");
            http.setConnectTimeout(Const.kTimeOutCheckMS);
            http.setReadTimeout(Const.kTimeOutCheckMS);
            http.connect();
    
            // Decodes the body as Shift_JIS; LineNumberReader also counts lines for the progress
            // bar.
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(http.getInputStream(), "SJIS"));
            int checkID = 0;  // 0=init, 1=hallInfo, 2=newsInfo, 3=hallQuizDelete, 4=quizInfo, 1000=info
            String line;
           
            // DATAの挿入
            MainActivity.db.beginTransaction();
            try {
                while((line = reader.readLine()) != null) {
                    if(reader.getLineNumber() % 500 == 499) {
                        progressIncrement(1);
                    }
            
                    // StringのsplitはJavaの"|"では正しく動作しないとのことなので"\\|"で動作
                    String[] splitData = line.split("\\|");
        
                    // CheckID
                    if(splitData[0].equals("id")) {
                        // A line of the form "id|N" switches which table the following lines apply
                        // to; it carries no row data, hence the continue.
                        checkID = Integer.parseInt(splitData[1]);
                        Const.LOG("LoadingView", "id : " + checkID);
                        // Section ids below 100 raise progress to at least the id times 4, so
                        // reaching section 4 sets it to 16 unless line steps have already passed
                        // that; section 1000 is left out.
                        if(checkID < 100 && progressDialog.getProgress() < checkID * 4) {
                            progressDialog.setProgress(checkID * 4); 
                        } 
                        continue;
                    }
          
                    if(checkID == 1) {  // HallInfo
                        ContentValues values = new ContentValues();
                   
                        // 削除区分のチェック
                        if(splitData[21].equals("1")) {
                            // Field 21 is the delete flag; a "1" removes the hall row by hall_id
                            // and skips the insert.
                            MainActivity.db.delete("qworld_s_hall_info", "hall_id=?", new String[] { splitData[0] }); // 削除区分が削除済みならDBから削除
                            continue;
                        } else {
                            Const.LOG("debug", "ID:1");
                            values.put("hall_id",splitData[0]);
                            values.put("hall_name",splitData[1]);
                            values.put("hall_reading",splitData[2]);
                            values.put("hall_latitude",splitData[3]);
                            values.put("hall_longitude",splitData[4]);
                            values.put("hall_open_time",splitData[5]);
                            values.put("hall_close_time",splitData[6]);
                            values.put("hall_feature",splitData[7]);
                            values.put("hall_holiday",splitData[8]);
                            values.put("hall_tel",splitData[9]);
                            values.put("hall_address",splitData[10]);
                            values.put("hall_building",splitData[11]);
                            values.put("hall_access",splitData[12]);
                            values.put("hall_homepage",splitData[13]);
                            values.put("hall_parking",splitData[14]);
                            values.put("hall_pachinko",splitData[15]);
                            values.put("hall_slot",splitData[16]);
                            values.put("rate_pachinko",splitData[17]);
                            values.put("rate_slot",splitData[18]);
                            values.put("start_date",splitData[19]);
                            values.put("end_date",splitData[20]);
                            values.put("delete_flag",splitData[21]);
                     
                            // check already exist
                            MainActivity.db.replace("qworld_s_hall_info", null, values);
                        }
                    } else if(checkID == 2) {  // newsInfo
                        Const.LOG("debug", "ID:2");
                   
                        ContentValues values = new ContentValues();
                   
                        // 削除区分のチェック
                        if(splitData[6].equals("1")) {
                            // News rows are matched by news_id plus hall_id, so both are needed to
                            // delete one.
                            MainActivity.db.delete("qworld_s_news_info", "news_id=? AND hall_id=?", new String[] { splitData[0], splitData[1] });  // 削除区分が削除済みならDBから削除
                            continue;
                        }
                   
                        values.put("news_id",splitData[0]);
                        values.put("hall_id",splitData[1]);
                        values.put("news_title",splitData[2]);
                        values.put("news_contents",splitData[3]);
                        values.put("start_date",splitData[4]);
                        values.put("end_date",splitData[5]);
                        values.put("delete_flag",splitData[6]);
                   
                        MainActivity.db.replace("qworld_s_news_info", null, values);
                    } else if(checkID == 3) {  // hallQuizDelete
                        Const.LOG("debug", "ID:3");
                   
                        // Here field 2 is the delete flag, and a "1" deletes every quiz of the
                        // given pack for that hall rather than a single quiz.
                        if(splitData[2].equals("1")) {  //　クイズの削除区分が変更されている場合、クイズを削除する.(そのお店の指定パックの指定番号のクイズを全て削除)
                            MainActivity.db.delete("qworld_s_quiz_info", "pack_id=? AND hall_id=?", new String[] { splitData[0], splitData[1] });  // 削除区分が削除済みならDBから削除
                        }
                    } else if(checkID == 4) {  //quizInfo
                        ContentValues values = new ContentValues();
                   
                        // 削除区分のチェック
                        if(splitData[12].equals("1")) {
                            Const.LOG("debug", "ID:4 REMOVE");
                            MainActivity.db.delete("qworld_s_quiz_info", "quiz_id=? AND hall_id=?", new String[] { splitData[0], splitData[1] });  // 削除区分が削除済みならDBから削除
                            continue;
                        }
            
                        Const.LOG("debug", "ID:4, quiz_id:" + splitData[0] + ", hall_id:" + splitData[1]);
                   
                        values.put("quiz_id",splitData[0]);
                        values.put("hall_id",splitData[1]);
                        values.put("pack_id",splitData[2]);
                        values.put("quiz_model",splitData[3]);
                        values.put("quiz_question",splitData[4]);
                        values.put("quiz_answer",splitData[5]);
                        values.put("answer1",splitData[6]);
                        values.put("answer2",splitData[7]);
                        values.put("answer3",splitData[8]);
                        values.put("answer4",splitData[9]);
                        values.put("start_date",splitData[10]);
                        values.put("end_date",splitData[11]);
                        values.put("delete_flag",splitData[12]);
                   
                        MainActivity.db.replace("qworld_s_quiz_info", null, values);
                    } else if(checkID == 1000) {  // info
                        // The info section carries the new server time in its first field; if
                        // several lines arrive, the last one wins.
                        serverTime = splitData[0];
                    }
                }
        
                // Reached only when every line was applied; if any line throws, such as a short
                // line causing an index error or a non-numeric id, endTransaction rolls back every
                // change from this response.
                MainActivity.db.setTransactionSuccessful();
            } finally {
                // Runs on both paths, ending the transaction before releasing the stream and the
                // connection.
                MainActivity.db.endTransaction();
                reader.close();
                http.disconnect();
            }
            // DATAの挿入 end
      
        } catch (Exception e) {
            e.printStackTrace();
            Const.LOG("LoadingView", "connection error.");
            // Marked done so the thread still dismisses the progress dialog, then the retry dialog
            // is raised through the handler.
            dataGetFlag = true;
            dlErrorHandler.sendMessage(new Message());
            // Returning here skips saving the server time, so the next attempt sends the same lud
            // again.
            return;
        }
            
        // Jumps to full after the transaction commits, whatever the incremental steps reached.
        progressDialog.setProgress(100);
    
        Const.LOG("Server:", serverTime);
        Const.LOG("Terminal:", Const.getNowDateString());
   
        // 取得できた場合のみ各情報更新
        SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
        editor.putString(Const.kPreferences_LastUpdateServerTime, serverTime);  // サーバータイム更新
        editor.putString(Const.kPreferences_TerminalDate, Const.getNowDateString());  // DL日時更新
        // Saved only after a committed download, pairing the server time with the local time of
        // that download.
        editor.commit();
        //--- PreferenceのサーバータイムとDL日時を更新 ---//
   
        dataGetFlag = true;
        // Posts to dlhandler so the listener runs on the looper thread that created this object
        // rather than on the download thread.
        dlhandler.sendMessage(new Message());
    }
    
    
    
    public boolean getFile(String downloadPath, String localPath) throws Exception {  
        // localPath is appended directly to the files directory path, so it needs to begin with a
        // separator.
        File dataFile = new File(context.getFilesDir() + localPath);

        dataFile.getParentFile().mkdirs();
        // Any old copy is deleted and the stream opened without append, so the file holds only
        // this download.
        if(dataFile.exists()) dataFile.delete();
  
        URL url = new URL(downloadPath);
        InputStream in = url.openStream();
        OutputStream out = new FileOutputStream(dataFile, false);
  
        try {
            byte[] buf = new byte[1024];
            int len;

            // Copies in 1024-byte chunks until read reports the end of the stream.
            while((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.flush();
        } finally {
            out.close();
            in.close();
        }
   
        // Each finished file adds one progress step, subject to the same cap below 99.
        progressIncrement(1);
   
        return true;
    }
    
    private void progressIncrement(int value) {
        // The cap keeps incremental steps from filling the bar; only the explicit setProgress(100)
        // after a commit reaches full.
        if(progressDialog.getProgress() < 99) {
            progressDialog.incrementProgressBy(value);
        }
    }
    
    
    
    public void dataDownloadFinished() {
   
        Const.LOG("download", "download finished");
        progressDialog.dismiss();
    }
    
    
    
    public class DataDownloadThread extends Thread {
        @Override
        public void run() {
            Const.LOG("LoadingView", "DataDownloadThread start.");
            progressDialog.setProgress(0);
            dataDownload();
            
            // True after both success and failure, so the dialog is dismissed in either case.
            if(dataGetFlag)
                dataDownloadFinished();
        }
    }

    /**
     * Created without a Looper, so it binds to the thread constructing LoadingView, which must
     * therefore have one, and handles messages there.
     */
    private final Handler dlhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(listener != null) {
                listener.onLoadingFinish(true);
            }
        }
    };
    
    private final Handler dlErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setMessage("データの取得に失敗しました。\n電波状況の良い場所で\n再度お試し下さい。\n\n再取得してよろしいですか？");
      
            // Cancel is offered only when the first-activation flag is true; otherwise OK, which
            // retries, is the only choice.
            if(MainActivity.sharedPreferences.getBoolean(Const.kPreferences_FirstActivationFlag, Const.kDefault_FirstActivationFlag)) {
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null) {
                            listener.onLoadingFinish(false);
                        }
                    }
                });
            }
      
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Retries through the full flow: resets the flag, shows the progress dialog
                    // again and starts a new thread.
                    updateData();
                }
            });
            builder.show();
        }
    };
    
    /**
     * Receives true after a committed download, and false only when the user cancels the retry
     * dialog.
     */
    public interface OnLoadingFinishListener {
        // コンテンツ表示の準備が完了したら実行されます
        void onLoadingFinish(boolean success);
    }
}
