package com.pelralix.invoicehash.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Singleton holding one shared SQLiteDatabase, copied from the bundled ssh.db asset on first use.
 */
public class DBManager {

    /**
     * 缓冲区大小
     */
    private final int BUFFER_SIZE = 3000000;

    private static DBManager instance = null;
    /**
     * /data/data/项目的包名
     */
    public static final String DB_PATH = "/data"
            + Environment.getDataDirectory().getAbsolutePath() + "/"
            + AppUtils.getAppPackageName();

    public static SQLiteDatabase database = null;

    private DBManager() {

    }

    /**
     * The first call must pass a Context so the asset can be copied; later calls reuse the
     * instance once its database is open (null while the copy fails).
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            syncInit(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has opened the database.
     */
    public static DBManager getInstance(){
        if (instance != null){
            return instance;
        }
        return null;
    }

    /**
     * The second null check under the lock keeps two threads from both copying and opening the
     * file; an instance without a database is not kept, so a later call tries again.
     */
    private synchronized static void syncInit(Context context) {
        if (instance == null) {
            instance = new DBManager();
            instance.openDatabase(context, "invoice3.0");
            if (database == null) {
                instance = null;
            }

        }
    }

    private void openDatabase(Context context, String name) {
        File file = new File(DB_PATH + "/" + name);
        try {
            // The asset is copied only when the file is absent, so an existing database file is
            // kept as it is.
            if (!file.exists()) {
                // 获得资源
                AssetManager assetManager = context.getResources().getAssets();
                // 获得数据库
                try (InputStream is = assetManager.open("ssh.db");
                     FileOutputStream fos = new FileOutputStream(DB_PATH + "/" + name)) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int count;
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                }
            }
            //打开
            database = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + name, null);
        } catch (FileNotFoundException e) {
            Log.e("Database", "File not found");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Database", "IO exception");
            file.delete();
            e.printStackTrace();
        }

    }

    public synchronized void closeDatabase() {
        //关闭
        if (database.isOpen()) {
            database.close();
        }
    }


    public Cursor query(String sql) {
        return database.rawQuery(sql, null);
    }

    /** 带绑定参数的查询 */
    public Cursor query(String sql, String[] args) {
        return database.rawQuery(sql, args);
    }

    public void exeSql(String sql) {
        database.execSQL(sql);
    }


    /** 以下是事务方法 */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }


}
