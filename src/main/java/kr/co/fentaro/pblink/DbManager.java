/*
 * Wraps a single SQLite database holding Product and Weighing rows and turns rows into entity
 * objects and back. All callers share one lazily created instance that keeps one writable
 * connection open. Inserts pass through the getContentValues overloads. Queries go through the two
 * private query helpers, which fix the sort order, and each cursor row is read back by getProduct
 * or getWeighing. The list methods always close their cursor, even when reading a row throws.
 */
package kr.co.fentaro.pblink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import kr.co.fentaro.pblink.database.WeighingBaseHelper;
import kr.co.fentaro.pblink.entity.Product;
import kr.co.fentaro.pblink.entity.Weighing;

public class DbManager {

    /**
     * Built on the first call to get and then reused for every later call.
     */
    private static DbManager sDbManager = null;

    private Context mContext;
    private SQLiteDatabase mDatabase;


    /**
     * Only the context from the very first call is used; later contexts are ignored once the
     * instance exists.
     */
    public static DbManager get(Context context) {
        if (sDbManager == null) {
            sDbManager = new DbManager(context);
        }
        return sDbManager;
    }

    private DbManager(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to whichever
        // Activity or other context was passed in.
        mContext = context.getApplicationContext();
        // The writable database is opened once here, and every method below reuses this
        // connection.
        mDatabase = new WeighingBaseHelper(mContext).getWritableDatabase();
    }

    public void addProduct(Product product) {
        mDatabase.insert("Product", null, getContentValues(product));
    }

    public void addWeighing(Weighing weighing) {
        mDatabase.insert("Weighing", null, getContentValues(weighing));
    }

    /**
     * Passing null for both arguments returns every product row, sorted by name in ascending
     * order.
     */
    private Cursor queryProductList(String whereClause, String[] whereArgs) {
        return mDatabase.query(
                "Product",
                null, // All columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                "name ASC"); //orderBy
    }

    /**
     * Weighings come back newest first, because rows are ordered by the stored millisecond date in
     * descending order.
     */
    private Cursor queryWeighingList(String whereClause, String[] whereArgs) {
        return mDatabase.query(
                "Weighing",
                null, // All columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                "date DESC"); //orderBy
    }

    /**
     * Reads the cursor's current row only and does not move the cursor. The weight columns are
     * read as strings and parsed, so a null or non-numeric stored value throws here.
     */
    private Product getProduct(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String productNo = cursor.getString(cursor.getColumnIndex("product_no"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String minWeight = cursor.getString(cursor.getColumnIndex("min_weight"));
        String maxWeight = cursor.getString(cursor.getColumnIndex("max_weight"));
        String memo = cursor.getString(cursor.getColumnIndex("memo"));

        Product p = new Product();
        p.setId(id);
        p.setProductNo(productNo);
        p.setName(name);
        p.setMinWeight(Float.parseFloat(minWeight));
        p.setMaxWeight(Float.parseFloat(maxWeight));
        p.setMemo(memo);
        return p;
    }

    private Weighing getWeighing(Cursor cursor) {
        String uuidString = cursor.getString(cursor.getColumnIndex("uuid"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String memo = cursor.getString(cursor.getColumnIndex("memo"));
        String barcode = cursor.getString(cursor.getColumnIndex("barcode"));
        String weight = cursor.getString(cursor.getColumnIndex("weight"));

        // The uuid column must hold a valid UUID string, as written by getContentValues; otherwise
        // UUID.fromString throws.
        Weighing w = new Weighing(UUID.fromString(uuidString));
        w.setDate(new Date(date));
        w.setName(name);
        w.setMemo(memo);
        w.setBarcode(barcode);
        w.setWeight(weight);
        return w;
    }

    /**
     * Passes an empty query, so every product name is returned in name order.
     */
    public String[] getProductListStringArray() {
        List<Product> items = getProductList("");
        List<String> data = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            data.add(items.get(i).getName());
        }
        return data.toArray(new String[0]);
    }

    /**
     * query must not be null. An empty string means no filter. Otherwise the match is a
     * case-insensitive substring: "ab" becomes "%AB%" and matches a name like "Cabbage". Any % or
     * _ in the query also act as LIKE wildcards.
     */
    public List<Product> getProductList(String query) {
        List<Product> products = new ArrayList<>();

        Cursor cursor;

        String whereClause = null;
        String[] whereArgs = null;
        if (!query.isEmpty()) {
            whereClause = "UPPER(name) LIKE ?";
            whereArgs = new String[]{"%" + query.toUpperCase() + "%"};
            cursor = queryProductList(whereClause, whereArgs);
        } else {
            cursor = queryProductList(null, null);
        }

        try {
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                Product product = getProduct(cursor);

                products.add(product);
                cursor.moveToNext();
            }
        } finally {
            // Runs even if getProduct throws partway through, so the cursor is never left open.
            cursor.close();
        }

        return products;
    }

    /**
     * Both bounds are inclusive whole days in the device's time zone. For start and end on the
     * same day, the arguments become that day at 00:00:00 and 23:59:59.
     */
    public List<Weighing> getWeighingList(Date start, Date end) {
        List<Weighing> weighings = new ArrayList<>();

        Cursor cursor;

        String dateColumn = "date";

        // The stored date is in milliseconds; compare it as a local datetime string
        String whereClause = "";
        // SQLite's 'localtime' converts the epoch seconds to the device's zone, matching
        // SimpleDateFormat's default zone. Both sides are "yyyy-MM-dd HH:mm:ss" text, so comparing
        // them as strings orders them the same way as the times.
        whereClause += String.format("datetime(round(%s / 1000), 'unixepoch', 'localtime') >= ? and ", dateColumn);
        whereClause += String.format("datetime(round(%s / 1000), 'unixepoch', 'localtime') <= ?", dateColumn);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String[] whereArgs = new String[]{
                dateFormat.format(start) + " 00:00:00",
                dateFormat.format(end) + " 23:59:59"};

        cursor = queryWeighingList(whereClause, whereArgs);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                Weighing weighing = getWeighing(cursor);

                weighings.add(weighing);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return weighings;
    }

    /**
     * Removes every weighing row; product rows are left untouched.
     */
    public void deleteAllWeighingData() {
        mDatabase.delete("Weighing", null, null);
    }

    /**
     * An id that matches no row deletes nothing and raises no error.
     */
    public void deleteProduct(String productId) {
        mDatabase.delete("Product", "_id = ?", new String[]{productId});
    }

    public void deleteWeighing(String weighingId) {
        // Weighings are matched by their uuid text, the same form addWeighing stores.
        mDatabase.delete("Weighing", "uuid = ?", new String[]{weighingId});
    }

    private ContentValues getContentValues(Weighing weighing) {
        ContentValues values = new ContentValues();

        // The UUID is stored as its string form and the date as epoch milliseconds, which are
        // exactly the forms getWeighing and the date filter read back.
        values.put("uuid", weighing.getId().toString());
        values.put("date", weighing.getDate().getTime());
        values.put("name", weighing.getName());
        values.put("memo", weighing.getMemo());
        values.put("barcode", weighing.getBarcode());
        values.put("weight", weighing.getWeight());
        return values;
    }

    private ContentValues getContentValues(Product product) {
        ContentValues values = new ContentValues();

        // The product's id is not written, so addProduct never sets _id from the entity.
        values.put("product_no", product.getProductNo());
        values.put("name", product.getName());
        values.put("min_weight", product.getMinWeight());
        values.put("max_weight", product.getMaxWeight());
        values.put("memo", product.getMemo());
        return values;
    }
}
