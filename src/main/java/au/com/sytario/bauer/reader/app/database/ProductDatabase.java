/*
 * Local SQLite store of products keyed by barcode, used to look up a product by barcode and to
 * apply record updates from the service. A single shared helper opens products.sqlite at schema
 * version 2. onCreate builds the current table, and onUpgrade adds the two later columns to a
 * version-1 file. saveProducts applies a list in one transaction, while findProduct and
 * countProducts read the same table.
 */
package au.com.sytario.bauer.reader.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.sytario.bauer.reader.app.UpdateUtils;
import au.com.sytario.bauer.reader.app.api.Product;

import java.util.GregorianCalendar;
import java.util.List;

public class ProductDatabase extends SQLiteOpenHelper {

    private static ProductDatabase instance = null;

    /**
     * Creates the shared helper lazily on the first call and keeps the context given then;
     * contexts passed on later calls are ignored.
     */
    public static ProductDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ProductDatabase(context);
        }
        return instance;
    }

    public ProductDatabase(Context context) {
        // Version 2 is what makes onUpgrade run on a file created at version 1.
        super(context, "products.sqlite", null, 2);
        this.context = context;
    }


    /**
     * count(*) returns one row even for an empty table, so the result is then 0; the empty-cursor
     * branch only guards against a missing row. The method also returns 0 when no database is
     * available.
     */
    public int countProducts() {
        int count = 0;
        SQLiteDatabase database = getReadableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select count(*) from product", null);
            boolean empty = !cursor.moveToFirst();
            if (empty) {
                cursor.close();
            } else {
                count = cursor.getInt(0);
                cursor.close();
            }
        }
        return count;
    }

    /**
     * The unique index on barcode allows at most one match, and the method returns null when there
     * is none. active is not selected, so the returned product's getActive is null.
     */
    public Product findProduct(String barcode) {
        Product product = null;
        SQLiteDatabase database = getReadableDatabase();
        if (database != null) {
            Cursor cursor = database.query("product", new String[]{"barcode", "title", "price", "nz_price", "issue"}, "barcode = ?", new String[]{barcode}, null, null, null);
            boolean empty = !cursor.moveToFirst();
            if (empty) {
                cursor.close();
            } else {
                product = new Product();
                product.setBarcode(cursor.getString(0));
                product.setTitle(cursor.getString(1));
                product.setPrice(cursor.getString(2));
                product.setNz_price(cursor.getString(3));
                product.setIssue(cursor.getString(4));
                cursor.close();
            }
        }
        return product;
    }

    /**
     * Applies each product with a barcode according to its active flag: exactly the string 1
     * upserts the row, and anything else deletes any row with that barcode. Null products and
     * products without a barcode are skipped. All changes commit together at the end.
     */
    public void saveProducts(List<Product> productList) {
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            database.beginTransaction();
            for (Product product : productList) {
                if (product != null && product.getBarcode() != null) {
                    ContentValues values = new ContentValues();
                    values.put("barcode", product.getBarcode());
                    values.put("title", product.getTitle());
                    values.put("price", product.getPrice());
                    values.put("nz_price", product.getNz_price());
                    values.put("issue", product.getIssue());
                    if ("1".equals(product.getActive())) {
                        // With the unique barcode index, CONFLICT_REPLACE deletes an existing row
                        // with the same barcode and inserts the new one, so that row gets a new
                        // _id. Example: saving barcode 123 twice leaves one row holding the second
                        // product's values.
                        database.insertWithOnConflict("product", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    } else {
                        database.delete("product", "barcode = ?", new String[]{product.getBarcode()});
                    }
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        // Creates the version-2 layout directly, nz_price and issue included, so a fresh install
        // does not go through onUpgrade.
        database.execSQL("create table if not exists product (_id integer primary key autoincrement, barcode text, price text, title text, issue text, nz_price text )");
        // This index is what limits findProduct to a single row and makes the replace in
        // saveProducts act per barcode.
        database.execSQL("create unique index if not exists barcode_idx on product (barcode)");
    }

    /**
     * Kept for onUpgrade, which needs a context for UpdateUtils.
     */
    private Context context;

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(getClass().getSimpleName(), "OnUpgrade from " + oldVersion);
        // Runs on every upgrade, whatever the old version, before the schema changes, and sets the
        // last-updated time to a fixed past time.
        UpdateUtils.saveLastUpdated(context, new GregorianCalendar(2014, 1, 1).getTime());
        // Only version 1 needs work, because it lacks nz_price and issue. Both columns are added
        // in one transaction, so a failure adds neither.
        switch (oldVersion) {
            case 1:
                Log.d(getClass().toString(), "Adding fields... ");
                database.beginTransaction();
                try {
                    database.execSQL("ALTER TABLE product ADD COLUMN nz_price TEXT;");
                    database.execSQL("ALTER TABLE product ADD COLUMN issue TEXT;");
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                break;
        }
    }
}
