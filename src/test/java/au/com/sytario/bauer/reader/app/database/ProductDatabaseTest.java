/*
 * ProductDatabase tests on Robolectric's SQLite. One test checks how saveProducts treats updated,
 * inactive and null entries. The other checks how opening a database left at schema version 1
 * upgrades it. The base class clears the singleton first, so getInstance here does not return an
 * instance from an earlier test.
 */
package au.com.sytario.bauer.reader.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import au.com.sytario.bauer.reader.app.ReaderTestCase;
import au.com.sytario.bauer.reader.app.api.Product;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductDatabaseTest extends ReaderTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void saveProductsReplacesDeletesAndSkipsNullEntries() {
        ProductDatabase db = ProductDatabase.getInstance(context);
        db.saveProducts(Arrays.asList(product("1", "Title", "8.95", "1"), product("2", "Title", "8.95", "1"),
                product("3", "Title", "8.95", "1")));

        // Product 1 is updated in place. Product 2, inactive with no price, and product 3, with
        // neither, are removed. The null entry and the entry with no barcode are skipped without
        // error.
        db.saveProducts(Arrays.asList(product("1", "Title", "9.45", "1"), product("2", "Title", null, "0"),
                product("3", "Title", null, null), null, product(null, "Title", "1.00", "1")));

        assertEquals("9.45", db.findProduct("1").getPrice());
        assertNull(db.findProduct("2"));
        assertNull(db.findProduct("3"));
        assertEquals(1, db.countProducts());
    }

    @Test
    public void upgradeFromSchema1AddsColumnsKeepsRowsAndResetsTheLastUpdate() {
        // Builds the file as schema 1 left it, with only barcode, price and title columns and
        // version 1, so getInstance has to upgrade it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("products.sqlite"), null);
        old.execSQL("create table product (_id integer primary key autoincrement, barcode text, price text, title text)");
        old.execSQL("create unique index barcode_idx on product (barcode)");
        old.execSQL("insert into product (barcode, price, title) values (?, ?, ?)", new Object[]{"1", "8.95", "Home Cooking"});
        old.setVersion(1);
        old.close();

        ProductDatabase db = ProductDatabase.getInstance(context);
        Product kept = db.findProduct("1");
        db.saveProducts(Arrays.asList(product("2", "Title", "7.95", "1")));

        assertEquals("Home Cooking", kept.getTitle());
        // The kept row has no NZ price, so the upgrade adds the column without filling it in.
        assertNull(kept.getNz_price());
        assertEquals("9.95", db.findProduct("2").getNz_price());
        // The upgrade resets the stored last-updated time, read here straight from the shared
        // preferences. GregorianCalendar counts months from zero, so month 1 is February.
        long lastUpdated = context.getSharedPreferences("bauer-preferences", Context.MODE_PRIVATE).getLong("LAST_UPDATED", 0);
        assertEquals(new GregorianCalendar(2014, 1, 1).getTime(), new Date(lastUpdated));
    }
}
