/*
 * Keeps a local SQLite copy of a manufacturer, product and product-quantity catalogue, plus
 * transaction and notification records, on top of Android's SQLiteOpenHelper. The catalogue rows
 * are linked by text codes rather than ids: each product row holds its manufacturer_code and each
 * quantity row its product_code. Callers therefore walk the hierarchy by asking getProduct for a
 * manufacturer code, then getProductQuantity for a product code. The catalogue is replaced as a
 * whole: resyncTables empties the three catalogue tables before fresh rows go in through the add
 * methods, while logoutClearData empties all five tables. Every reader maps columns by position,
 * so the column order in onCreate and the index order in the getters must change together.
 */
package peldalix.connect.pharmacy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

import peldalix.connect.pharmacy.database.models.ManufacturerTable;
import peldalix.connect.pharmacy.database.models.NotificationTable;
import peldalix.connect.pharmacy.database.models.ProductQuantityTable;
import peldalix.connect.pharmacy.database.models.ProductTable;
import peldalix.connect.pharmacy.database.models.TransactionTable;

public class SQLiteDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, and that
     * drops every table, including all transactions and notifications.
     */
    private static final int DATABASE_VERSION = 1; // change version if schema changes
    private static final String DATABASE_NAME = "ConnectPharmacyDB"; // database name

    // manufacturer table
    private static final String TABLE_MANUFACTURER = "manufacturer";
    /**
     * This column name is also the link column in the product table: addProduct writes it there
     * and getProduct filters on it.
     */
    private static final String KEY_MANUFACTURER_ID = "manufacturer_id";
    private static final String KEY_MANUFACTURER_CODE = "manufacturer_code";
    private static final String KEY_MANUFACTURER_PRIORITY = "manufacturer_priority";
    private static final String KEY_MANUFACTURER_NAME = "manufacturer_name";
    private static final String KEY_MANUFACTURER_DESCRIPTION = "manufacturer_description";
    private static final String KEY_MANUFACTURER_IMAGE = "manufacturer_image";

    // product table
    private static final String TABLE_PRODUCT = "product";
    private static final String KEY_PRODUCT_ID = "product_id";
    /**
     * This name is also the link column in product_quantity: addProductQuantity writes it there
     * and getProductQuantity filters on it.
     */
    private static final String KEY_PRODUCT_CODE = "product_code";
    private static final String KEY_PRODUCT_PRIORITY = "product_priority";
    /**
     * This name is reused as a column of the transaction table, where addTransaction stores the
     * product name as plain text.
     */
    private static final String KEY_PRODUCT_NAME = "product_name";

    // product quantity table
    private static final String TABLE_PRODUCT_QUANTITY = "product_quantity";
    private static final String KEY_PRODUCT_QUANTITY_ID = "product_quantity_id";
    /**
     * This name is also reused in the transaction table, where it holds the quantity description
     * copied from the order.
     */
    private static final String KEY_PRODUCT_QUANTITY_DESCRIPTION = "product_quantity_description";
    private static final String KEY_PRODUCT_QUANTITY = "product_quantity";

    // transaction table
    private static final String TABLE_TRANSACTION = "transaction_table";
    private static final String KEY_TRANSACTION_ID = "transaction_id";
    private static final String KEY_TRANSACTION_MOBILE = "transaction_mobile";
    private static final String KEY_TRANSACTION_DATE_TIME = "transaction_date_time";
    private static final String KEY_TRANSACTION_STATUS = "transaction_status";
    private static final String KEY_TRANSACTION_SMS = "transaction_sms";

    // notification table
    private static final String TABLE_NOTIFICATION = "notification";
    private static final String KEY_NOTIFICATION_ID = "notification_id";

    private static final String KEY_NOTIFICATION_DATE = "notification_date";
    private static final String KEY_NOTIFICATION_HAS = "notification_has";

    public SQLiteDBHelper(Context context) {
        // No cursor factory is passed, so default cursors are used; the first getWritableDatabase
        // call creates the file or upgrades it according to DATABASE_VERSION.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The column positions here (id 0, code 1, priority 2, name 3, description 4, image 5) are
        // the indexes that getAllManufacturer reads.
        String CREATE_MANUFACTURER_TABLE = "CREATE TABLE IF NOT EXISTS manufacturer" +
                " ( " +
                "manufacturer_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "manufacturer_code TEXT, " +
                "manufacturer_priority INTEGER, " +
                "manufacturer_name TEXT, " +
                "manufacturer_description TEXT, " +
                "manufacturer_image TEXT" +
                " )";

        // manufacturer_code is the last column (index 4) and ties each product to its manufacturer
        // by code, not by manufacturer_id.
        String CREATE_PRODUCT_TABLE = "CREATE TABLE IF NOT EXISTS product" +
                " ( " +
                "product_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "product_code TEXT, " +
                "product_priority INTEGER, " +
                "product_name TEXT, " +
                "manufacturer_code TEXT" +
                " )";

        // The quantity is kept as TEXT, not a number, and product_code (index 3) links the row to
        // its product.
        String CREATE_PRODUCT_QUANTITY_TABLE = "CREATE TABLE IF NOT EXISTS product_quantity" +
                " ( " +
                "product_quantity_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "product_quantity_description TEXT, " +
                "product_quantity TEXT, " +
                "product_code TEXT" +
                " )";

        // Product name and quantity description are stored as copied text, not as codes. That
        // keeps transactions readable after resyncTables wipes and rebuilds the catalogue tables.
        String CREATE_TRANSACTION_TABLE = "CREATE TABLE IF NOT EXISTS transaction_table" +
                " ( " +
                "transaction_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "product_name TEXT, " +
                "product_quantity_description TEXT, " +
                "transaction_mobile TEXT, " +
                "transaction_date_time TEXT, " +
                "transaction_status TEXT, " +
                "transaction_sms TEXT" +
                " )";

        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS notification" +
                " ( " +
                "notification_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "notification_date TEXT, " +
                "notification_has TEXT" +
                " )";

        // IF NOT EXISTS lets onCreate run again from onUpgrade, or on a database that already has
        // some tables, without raising an error.
        db.execSQL(CREATE_MANUFACTURER_TABLE); // create manufacturer table
        db.execSQL(CREATE_PRODUCT_TABLE); // create product table
        db.execSQL(CREATE_PRODUCT_QUANTITY_TABLE); // create product quantity table
        db.execSQL(CREATE_TRANSACTION_TABLE); // create transaction table
        db.execSQL(CREATE_NOTIFICATION_TABLE); // create notification table

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop the table if exist
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANUFACTURER); // drop manufacturer table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT); // drop product table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_QUANTITY); // drop product quantity table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSACTION); // drop transaction table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION); // drop notification table

        onCreate(db); // create again on upgrade

    }

    /**
     * Only the catalogue tables are emptied; transactions and notifications survive. AUTOINCREMENT
     * ids keep rising after the DELETE, so refilled rows get new ids rather than reusing old ones.
     */
    public void resyncTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_MANUFACTURER);
        db.execSQL("DELETE FROM " + TABLE_PRODUCT);
        db.execSQL("DELETE FROM " + TABLE_PRODUCT_QUANTITY);
    }

    /**
     * The id is left out so SQLite assigns it. The row id or -1 that insert returns is discarded,
     * so a failed insert leaves no trace for the caller.
     */
    public void addManufacturer(ManufacturerTable manufacturer) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MANUFACTURER_CODE, manufacturer.getManufacturerCode());
        values.put(KEY_MANUFACTURER_PRIORITY, manufacturer.getPriority());
        values.put(KEY_MANUFACTURER_NAME, manufacturer.getName());
        values.put(KEY_MANUFACTURER_DESCRIPTION, manufacturer.getDescription());
        values.put(KEY_MANUFACTURER_IMAGE, manufacturer.getImage());

        db.insert(TABLE_MANUFACTURER, null, values);
    }

    public void addProduct(ProductTable product) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_CODE, product.getCode());
        values.put(KEY_PRODUCT_PRIORITY, product.getPriority());
        values.put(KEY_PRODUCT_NAME, product.getName());
        // Stores the parent manufacturer's code in the product row; getProduct later matches on
        // exactly this text.
        values.put(KEY_MANUFACTURER_CODE, product.getManufacturerCode());
        db.insert(TABLE_PRODUCT, null, values);
    }

    public void addProductQuantity(ProductQuantityTable quantity) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_QUANTITY_DESCRIPTION, quantity.getDescription());
        values.put(KEY_PRODUCT_QUANTITY, quantity.getQuantity());
        // Stores the parent product's code; getProductQuantity later matches on exactly this text.
        values.put(KEY_PRODUCT_CODE, quantity.getProductCode());
        db.insert(TABLE_PRODUCT_QUANTITY, null, values);
    }

    public void addTransaction(TransactionTable transaction) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_NAME, transaction.getProduct());
        values.put(KEY_PRODUCT_QUANTITY_DESCRIPTION, transaction.getQuantity());
        values.put(KEY_TRANSACTION_MOBILE, transaction.getMobileNumber());
        values.put(KEY_TRANSACTION_DATE_TIME, transaction.getDateTime());
        values.put(KEY_TRANSACTION_STATUS, transaction.getStatus());
        values.put(KEY_TRANSACTION_SMS, transaction.getSms());

        db.insert(TABLE_TRANSACTION, null, values);
    }

    public void addNotification(NotificationTable notification) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NOTIFICATION_DATE, notification.getDatetime());
        values.put(KEY_NOTIFICATION_HAS, notification.getHasNotif());
        db.insert(TABLE_NOTIFICATION, null, values);
    }

    /**
     * Returns every manufacturer ordered by priority ascending, and SQLite sorts NULL priorities
     * first. An empty table yields an empty list, never null.
     */
    public List<ManufacturerTable> getAllManufacturer() {

        List<ManufacturerTable> listManufacturer = new LinkedList<ManufacturerTable>();

        String query = "SELECT * FROM " + TABLE_MANUFACTURER + " ORDER BY " + KEY_MANUFACTURER_PRIORITY;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                ManufacturerTable m = new ManufacturerTable();
                // The id is INTEGER PRIMARY KEY, so it is never null and its string form always
                // parses.
                m.setId(Integer.parseInt(cursor.getString(0)));
                m.setManufacturerCode(cursor.getString(1));
                m.setPriority(cursor.getInt(2));
                m.setName(cursor.getString(3));
                m.setDescription(cursor.getString(4));
                m.setImage(cursor.getString(5));

                listManufacturer.add(m);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return listManufacturer;

    }

    /**
     * The query has no ORDER BY, so no particular row order is promised to callers.
     */
    public List<TransactionTable> getAllTransaction() {

        List<TransactionTable> listTransactions = new LinkedList<TransactionTable>();

        String query = "SELECT * FROM " + TABLE_TRANSACTION;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                TransactionTable m = new TransactionTable();
                m.setId(Integer.parseInt(cursor.getString(0)));
                m.setProduct(cursor.getString(1));
                m.setQuantity(cursor.getString(2));
                m.setMobileNumber(cursor.getString(3));
                m.setDateTime(cursor.getString(4));
                m.setStatus(cursor.getString(5));
                m.setSms(cursor.getString(6));

                listTransactions.add(m);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return listTransactions;
    }

    /**
     * Matches rows whose notification_date contains datetime anywhere. For example, "abc" matches
     * a stored "xabcx". Any % or _ inside the argument also acts as a LIKE wildcard, and LIKE
     * ignores ASCII case.
     */
    public List<NotificationTable> getNotification(String datetime) {

        List<NotificationTable> listNotification = new LinkedList<NotificationTable>();

        String query = "SELECT * FROM " + TABLE_NOTIFICATION + " WHERE " + KEY_NOTIFICATION_DATE + " LIKE ?";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{"%" + datetime + "%"});

        if (cursor.moveToFirst()) {
            do {
                NotificationTable m = new NotificationTable();
                m.setId(Integer.parseInt(cursor.getString(0)));
                m.setDatetime(cursor.getString(1));
                // notification_has is a TEXT column; getInt relies on SQLite converting numeric
                // text, and text that is not numeric reads as 0.
                m.setHasNotif(cursor.getInt(2));

                listNotification.add(m);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return listNotification;
    }

    /**
     * Returns the products whose manufacturer_code equals code, ordered by product priority.
     * String.valueOf turns a null code into the text "null", which only matches that literal
     * value.
     */
    public List<ProductTable> getProduct(String code) {

        List<ProductTable> listProduct = new LinkedList<ProductTable>();

        String query = "SELECT * FROM " + TABLE_PRODUCT + " WHERE " + KEY_MANUFACTURER_CODE + " = ? ORDER BY " + KEY_PRODUCT_PRIORITY;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(code)});

        if (cursor.moveToFirst()) {
            do {
                ProductTable m = new ProductTable();
                m.setId(Integer.parseInt(cursor.getString(0)));
                m.setCode(cursor.getString(1));
                m.setPriority(cursor.getInt(2));
                m.setName(cursor.getString(3));
                m.setManufacturerCode(cursor.getString(4));

                listProduct.add(m);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return listProduct;
    }

    /**
     * Returns the quantity rows for one product code in no declared order; a null code becomes the
     * text "null" in the same way as in getProduct.
     */
    public List<ProductQuantityTable> getProductQuantity(String code) {

        List<ProductQuantityTable> listProductQuantity = new LinkedList<ProductQuantityTable>();

        String query = "SELECT * FROM " + TABLE_PRODUCT_QUANTITY + " WHERE " + KEY_PRODUCT_CODE + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(code)});

        if (cursor.moveToFirst()) {
            do {
                ProductQuantityTable m = new ProductQuantityTable();
                m.setId(Integer.parseInt(cursor.getString(0)));
                m.setDescription(cursor.getString(1));
                m.setQuantity(cursor.getString(2));
                m.setProductCode(cursor.getString(3));

                listProductQuantity.add(m);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return listProductQuantity;
    }

    public void deleteTransaction() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_TRANSACTION);
    }

    /**
     * Status and date/time are bound as parameters, and the row is chosen by the transaction's id.
     * If no row has that id, nothing changes. A null status or datetime is stored as the text
     * "null".
     */
    public void updateTransaction(String status, String datetime, TransactionTable transaction) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + TABLE_TRANSACTION + " SET " + KEY_TRANSACTION_STATUS + " = ?, " + KEY_TRANSACTION_DATE_TIME + " = ?" +
                " WHERE " + KEY_TRANSACTION_ID + " = " + transaction.getId(),
                new Object[]{String.valueOf(status), String.valueOf(datetime)});
    }

    /**
     * Unlike resyncTables, this also clears transactions and notifications, so nothing stored by
     * this helper remains afterwards.
     */
    public void logoutClearData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_MANUFACTURER);
        db.execSQL("DELETE FROM " + TABLE_PRODUCT);
        db.execSQL("DELETE FROM " + TABLE_PRODUCT_QUANTITY);
        db.execSQL("DELETE FROM " + TABLE_TRANSACTION);
        db.execSQL("DELETE FROM " + TABLE_NOTIFICATION);
    }

    /**
     * Closes the helper when the garbage collector finalizes this object; when that happens
     * depends on the JVM.
     */
    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }

}
