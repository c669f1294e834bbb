/*
 * Stores and reads string values in the private preferences file named Default; both methods must
 * use that same file name to see each other's data.
 */
package peldalix.connect.pharmacy.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {

    public static void setPreference(Context context, String key, String value){

        SharedPreferences spDefault = context.getSharedPreferences("Default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spDefault.edit();
        editor.putString(key, value);
        // commit() writes to storage synchronously on the calling thread before returning.
        editor.commit();
    }

    public static String getPreference(Context context, String key){
        SharedPreferences spDefault = context.getSharedPreferences("Default",Context.MODE_PRIVATE);
        // A key that was never set returns an empty string.
        return spDefault.getString(key, "");
    }
}
