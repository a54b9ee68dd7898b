/*
 * Opens a SQLite database file kept in a subfolder of the app's internal files directory and
 * defines its single login_history table for saved logins. The constructor resolves and creates
 * that folder before SQLiteOpenHelper opens the file; onCreate builds the table on first open, and
 * a version change drops and rebuilds it.
 */
package com.daldara.game.sdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldara.game.common.util.BaiYunSDKUtil;

import java.io.File;

public class ManageDatabase extends SQLiteOpenHelper {

    /** 保存的数据库版本号 */
    public static final int VERSION = 1;
    public static final String DB_PATH = "db";

    public ManageDatabase(Context context) {
        // The path is built in a static method so it is ready before the super constructor runs;
        // it is an absolute path ending in the file name.
        super(context, getMyDatabaseName(context), null, VERSION);
    }

    /**
     * 存储在应用私有的data/data文件下（其他应用读不到帐号密码），获取方式是从context中获取路径
     */
    private static String getMyDatabaseName(Context context) {
        String filePath = context.getFilesDir().getPath() +
                File.separator + BaiYunSDKUtil.FileDirName +
                File.separator + DB_PATH +
                File.separator;
        File file = new File(filePath);
        // SQLite does not create missing parent folders, so the folder chain is made here first.
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath + "yu_zjcc_sdk.db";
    }

    /**
     * 以下方法用来创建表
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sqlLoginHistory = "CREATE TABLE IF NOT EXISTS login_history (" +
                "id integer primary key autoincrement," +
                "uid varchar(32), " +
                "account varchar(20), " +
                "password varchar(32)," +
                "p2 varchar(32)," +
                "game_name varchar(60)," +
                "last_login_time varchar(13))";
        sqLiteDatabase.execSQL(sqlLoginHistory);
    }

    /**
     * 如果数据库版本更新了才调用
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading deletes every stored row, because onCreate recreates the table empty.
        String sql = "DROP TABLE IF EXISTS login_history";
        sqLiteDatabase.execSQL(sql);
        onCreate(sqLiteDatabase);
    }
}
