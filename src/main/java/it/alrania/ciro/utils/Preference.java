/*
 * Wraps the app's default SharedPreferences. A generic setter chooses the typed write from the
 * runtime type of the value, and typed getters read values back with a caller-supplied default.
 * Two profile helpers write or blank a fixed set of user fields under keys taken from string
 * resources. Every write goes through set, which opens and commits its own editor, so each field
 * is saved by a separate synchronous commit.
 */
package it.alrania.ciro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.alrania.ciro.R;

public class Preference {

    /**
     * Only String, Integer and Boolean values are stored. Any other type, including null, matches
     * no branch, so the commit writes nothing and the key keeps its previous value.
     */
    public static void set(Context context, String key, Object value){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        if (value instanceof String)
            editor.putString(key, String.valueOf(value));
        else if (value instanceof Integer)
            editor.putInt(key, Integer.parseInt(String.valueOf(value)));
        else if (value instanceof Boolean)
            editor.putBoolean(key, Boolean.parseBoolean(String.valueOf(value)));

        // commit writes synchronously before returning; its success flag is ignored here.
        editor.commit();
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning defValue.
     */
    public static int getInt(Context context, String key, int defValue){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(key, defValue);
    }

    /**
     * A key blanked by deleteProfilePreferences returns "" here, not defValue, because the key
     * still exists.
     */
    public static String getString(Context context, String key, String defValue){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, defValue);
    }



    /* *********************************************************************
     *                          PROFILE CONTROL
     * ********************************************************************* */

    public static void setProfilePreferences(Context context, String nome, String cognome, String password, String data_nascita,
                                              String luogo_nascita, String email, String telefono, String scadenza_abbonamento,
                                              String idUtente){
        set(context, context.getString(R.string.sp_nome), nome);
        set(context, context.getString(R.string.sp_cognome), cognome);
        set(context, context.getString(R.string.sp_password), password);
        set(context, context.getString(R.string.sp_data_nascita), data_nascita);
        set(context, context.getString(R.string.sp_luogo_nascita), luogo_nascita);
        set(context, context.getString(R.string.sp_email), email);
        set(context, context.getString(R.string.sp_telefono), telefono);
        set(context, context.getString(R.string.sp_scadenza_abbonamento), scadenza_abbonamento);
        set(context, context.getString(R.string.sp_idUtente), idUtente);
    }


    /**
     * The fields are overwritten with empty strings, not removed. Afterwards getString(context,
     * key, "x") returns "" rather than "x".
     */
    public static void deleteProfilePreferences(Context context){
        set(context, context.getString(R.string.sp_nome), "");
        set(context, context.getString(R.string.sp_cognome), "");
        set(context, context.getString(R.string.sp_password), "");
        set(context, context.getString(R.string.sp_data_nascita), "");
        set(context, context.getString(R.string.sp_luogo_nascita), "");
        set(context, context.getString(R.string.sp_email), "");
        set(context, context.getString(R.string.sp_telefono), "");
        set(context, context.getString(R.string.sp_scadenza_abbonamento), "");
        set(context, context.getString(R.string.sp_idUtente), "");
    }
}
