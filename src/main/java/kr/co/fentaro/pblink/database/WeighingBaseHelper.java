/*
 * Creates and opens the local SQLite file weighingBase.db, building its Weighing and Product
 * tables from the names in WeighingDbSchema. SQLiteOpenHelper runs onCreate only when the file
 * does not exist yet, and calls onUpgrade when VERSION rises above the stored version.
 */
package kr.co.fentaro.pblink.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper 클래스 SQLOpenHelper를 상속받으며
 * 데이터베이스 생정의 필요한 함수를 override한다
 */
public class WeighingBaseHelper extends SQLiteOpenHelper
{
    /**
     * 데이터베이스 버전
     */
    private static final int VERSION = 1;

    /**
     * 데이터베이스 이름
     */
    private static final String DATABASE_NAME = "weighingBase.db";

    public WeighingBaseHelper(Context context)
    {
        // A null cursor factory leaves SQLite's default cursors in use.
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * 테이블을 설정한다
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Columns other than _id are declared without a type, which SQLite accepts, so values keep
        // whatever type they are inserted with.
        db.execSQL("CREATE TABLE " + WeighingDbSchema.WeighingTable.NAME + "(" +
                " _id integer PRIMARY KEY AUTOINCREMENT," +
                WeighingDbSchema.WeighingTable.Cols.UUID + ", " +
                WeighingDbSchema.WeighingTable.Cols.DATE + ", " +
                WeighingDbSchema.WeighingTable.Cols.NAME + ", " +
                WeighingDbSchema.WeighingTable.Cols.MEMO + ", " +
                WeighingDbSchema.WeighingTable.Cols.BARCODE + ", " +
                WeighingDbSchema.WeighingTable.Cols.WEIGHT + ")");

        db.execSQL("CREATE TABLE " + WeighingDbSchema.ProductTable.NAME + "(" +
                " _id integer PRIMARY KEY AUTOINCREMENT," +
                WeighingDbSchema.ProductTable.Cols.PRODUCT_NO + ", " +
                WeighingDbSchema.ProductTable.Cols.NAME + ", " +
                WeighingDbSchema.ProductTable.Cols.MIN_WEIGHT + ", " +
                WeighingDbSchema.ProductTable.Cols.MAX_WEIGHT + ", " +
                WeighingDbSchema.ProductTable.Cols.MEMO + ")");
    }

    /**
     * Left empty, so raising VERSION leaves the existing tables and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
