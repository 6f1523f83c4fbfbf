/*
 * Stores the login flag, API key, current company id and the has-an-event flag in one private
 * SharedPreferences file. Every setter writes through a single shared editor and commits at once.
 * The getters return false or 0 when nothing has been stored.
 */
package com.evmedor.etima.loginandregistration.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evmedor.etima.loginandregistration.app.AppConfig;

public class SessionManager  implements AppConfig{
	// LogCat tag
	private static String TAG = SessionManager.class.getSimpleName();
	// Shared Preferences
	public SharedPreferences pref;

	//Editor for Shared preferences
	SharedPreferences.Editor editor;
	
	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Shared preferences file name
	private static final String PREF_NAME = "AndroidHiveLogin";

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME,PRIVATE_MODE);
        // One editor is kept for the life of the object and reused by every setter.
        editor = pref.edit();
    }
	//Save user login Status
    public void setLogin(boolean isLoggedIn, String apiKey) {
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        editor.putString(KEY_IS_LOGGED_IN_API_KEY, apiKey);
        // commit writes to storage before returning, so a read that follows sees the new value.
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    //Save Current Company Id
    public void setCompany(Integer companyId) {
        // The Integer is unboxed here, so passing null throws a NullPointerException.
        editor.putInt(KEY_IS_LOGGED_IN_COMPANY_ID, companyId);
        editor.commit();
        Log.d(TAG, "User login session company modified!");
    }
    //GetCurrent Company Id
    public Integer getCurrentCompanyId() {
        // Returns 0 when no company has been saved yet.
        return pref.getInt(KEY_IS_LOGGED_IN_COMPANY_ID, 0);
    }
    //Save user login Sttus
    public void setLogin(boolean isLoggedIn) {
        // This overload changes only the flag and leaves any stored API key as it was.
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }
    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    //Has at least an event
    public void setEvent(boolean hasEvent) {
        editor.putBoolean(KEY_HAS_AT_LEAST_ONE_EVENT, hasEvent);
        editor.commit();
        Log.d(TAG, "Has event session modified!");
    }
    public boolean hasEvent(){
        return pref.getBoolean(KEY_HAS_AT_LEAST_ONE_EVENT, false);
    }

}
