/*
 * Wraps one private preferences file in a typed getter and setter pair per setting, covering
 * display options, the signed-in user's details and a new-favorite flag, plus free-form string
 * keys. Every setter writes through the single editor made in the constructor and commits at once,
 * so the value is stored before the setter returns. Getters fall back to 0, false,
 * AppConfig.TEXT_SIZE_MIDDLE or the empty string when a key has never been set.
 */
package com.pelsanor.tools;

import android.content.Context;
import android.content.SharedPreferences;
import com.pelsanor.entity.AppConfig;

public class DBSharedPreferences {
	SharedPreferences sp = null;
	/**
	 * One editor is reused for the object's whole lifetime. Each setter stages one key and commits
	 * it, so no change waits for a later call.
	 */
	SharedPreferences.Editor spEd = null;

	public DBSharedPreferences(Context context) {
		sp = context.getSharedPreferences("com.obrerix",
				Context.MODE_PRIVATE);
		spEd = sp.edit();
	}

	public void SetChannelIndex(int index) {
		spEd.putInt("ChannelIndex", index);
		// commit writes to storage synchronously on the calling thread before it returns.
		spEd.commit();
	}

	public int GetChannelIndex() {
		return sp.getInt("ChannelIndex", 0);
	}

	public void SetIsShowPic(boolean IsShowPic) {
		spEd.putBoolean("IsShowPic", IsShowPic);
		spEd.commit();
	}

	public boolean GetIsShowPic() {
		return sp.getBoolean("IsShowPic", false);
	}

	public void SetIsFullScreen(boolean IsFullScreen) {
		spEd.putBoolean("IsFullScreen", IsFullScreen);
		spEd.commit();
	}

	public boolean GetIsFullScreen() {
		return sp.getBoolean("IsFullScreen", false);
	}

	public void SetIsDarkState(boolean IsDarkState) {
		spEd.putBoolean("IsDarkState", IsDarkState);
		spEd.commit();
	}

	public boolean GetIsDarkState() {
		return sp.getBoolean("IsDarkState", false);
	}

	public void SetTextSize(int CurTextSize) {
		spEd.putInt("CurTextSize", CurTextSize);
		spEd.commit();
	}

	public int GetTextSize() {
		return sp.getInt("CurTextSize", AppConfig.TEXT_SIZE_MIDDLE);
	}

	public void SetUserName(String UserName) {
		spEd.putString("UserName", UserName);
		spEd.commit();
	}

	public String GetUserName() {
		return sp.getString("UserName", "");
	}

	public void SetSessionID(String SessionID) {
		spEd.putString("SessionID", SessionID);
		spEd.commit();
	}

	public String GetSessionID() {
		return sp.getString("SessionID", "");
	}

	public void SetNickName(String NickName) {
		spEd.putString("NickName", NickName);
		spEd.commit();
	}

	public String GetNickName() {
		return sp.getString("NickName", "");
	}

	public void SetUserID(String UserID) {
		spEd.putString("UserID", UserID);
		spEd.commit();
	}

	public String GetUserID() {
		return sp.getString("UserID", "");
	}

	public void SetUserAvatar(String UserAvatar) {
		spEd.putString("UserAvatar", UserAvatar);
		spEd.commit();
	}

	public String GetUserAvatar() {
		return sp.getString("UserAvatar", "");
	}

	/**
	 * putBoolean unboxes the boxed argument, so passing null throws a NullPointerException.
	 */
	public void SetHasNewFavo(Boolean HasNewFavo) {
		spEd.putBoolean("HasNewFavo", HasNewFavo);
		spEd.commit();
	}

	public boolean GetHasNewFavo() {
		return sp.getBoolean("HasNewFavo", false);
	}

	/**
	 * Free-form keys share one namespace with the named settings, so a key such as "UserName"
	 * reads or overwrites that setting. Reading a key that was stored with a non-string type
	 * throws ClassCastException.
	 */
	public void SetStrVarValue(String strVarName, String strVarValue) {
		spEd.putString(strVarName, strVarValue);
		spEd.commit();
	}

	public String GetStrVarValue(String strVarName) {
		return sp.getString(strVarName, "");
	}
}
