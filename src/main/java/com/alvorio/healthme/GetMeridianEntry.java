package com.alvorio.healthme;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class GetMeridianEntry {
	
	String strMrdnEntryNm;
	/**
	 * Joins the meridian entry names for one food type into a comma-separated string. "zh_CN" and
	 * "en" pick their own column; any other code uses mrdn_entry_nm. With no rows, null is
	 * returned.
	 */
	public String getMrdnEntryLst(int fd_typ_cd, SQLiteDatabase db, String strlnggTypTxt) {
		return GetMENm(fd_typ_cd, db, strlnggTypTxt);
	}
	private String GetMENm(int fd_typ_cd,SQLiteDatabase db, String strlnggTypTxt)
	{
		Cursor c = db.rawQuery("SELECT met.mrdn_entry_nm, met.mrdn_entry_nm_zh_CN, mrdn_entry_nm_en " +
									"FROM food_mrdn_entry fme " +
									"\tINNER JOIN mrdn_entry_typ met " +
									"\tON met.mrdn_entry_cd = fme.mrdn_entry_cd " +
									"WHERE fme.fd_typ_cd = " +  fd_typ_cd, null);
		strMrdnEntryNm = null;
		if(c.getCount() > 0)
		{
			int index;
			if (strlnggTypTxt.equals("zh_CN")) {
				index = c.getColumnIndex("mrdn_entry_nm_zh_CN");
			}
			else if (strlnggTypTxt.equals("en")) {
				index = c.getColumnIndex("mrdn_entry_nm_en");
			}
			else {
				index = c.getColumnIndex("mrdn_entry_nm");
			}

			c.moveToFirst();
			if (c != null) 
			{
				// Reset here so that names from an earlier food type are not carried over.
				strMrdnEntryNm = "";
				String strMERow;
				do 
				{
					if (strMrdnEntryNm != "")
						strMrdnEntryNm = strMrdnEntryNm + ", ";
					strMERow = c.getString(index);
					strMrdnEntryNm = strMrdnEntryNm + strMERow;
				}while (c.moveToNext());
			}
		}
		c.close();
		return strMrdnEntryNm;

		
	}
}
