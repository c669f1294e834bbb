/*
 * Holds app-wide static settings: the API base URL, mutable public selection and code fields that
 * any caller can read or overwrite, two short codes, and a fixed query string describing
 * manufacturers, their products and product quantities.
 */
package peldalix.connect.pharmacy.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Constants {

    public static String API = "https://ph.api.rxpartner.example/api/";
    public static String SELECTED_MANUFACTURER = "";
    public static String SELECTED_PRODUCT = "";
    public static String SELECTED_PRODUCT_QUANTITY = "";
    public static String MANUFACTURER_CODE = "";
    public static String PRODUCT_CODE = "";
    public static String PRODUCT_QUANTITY_CODE = "";
    public static String SHORTCODE1 = "2900000000";
    public static String SHORTCODE2 = "21000000";
    /**
     * Reads this package's versionName from PackageManager and returns an empty string when the
     * package lookup fails.
     */
    public static String APP_VERSION(Context context) {
        String appver = "";
        try {
            appver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CONNECT PHARMACY", " || VERSION || ", e);
        }
        return appver;
    }

    public static final String FRAGMENT_BACKSTACK           = "stack";
    /**
     * Entities are chained with > from manufacturer to product to quantity, each followed by its
     * field list in parentheses; the child entities carry manufacturer_code and product_code
     * fields.
     */
    public static final String QUERY_FORMAT                 = "manufacturer(id,code,priority,name,description,image)>product(id,code,priority,name,manufacturer_code)>quantity(id,description,quantity,product_code)";
    public static final String VOID                         = "VOID";
    public static final String SECRET_KEY                   = "YOUR_SECRET_KEY";

}
