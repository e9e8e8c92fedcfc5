/*
 * Each instance opens the private SharedPreferences file named clinicaltreatment and a dd/MM/yyyy
 * date format; the AesCipher is static, so it is built once when the class loads and shared by all
 * instances.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannofen.clinicaltreatmentpro.tasks.AesCipher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class AppPreferences {

	DateFormat dateFormat;
	SharedPreferences preferences;
	static AesCipher cipher = AesCipher.create(Constants.cipherKey, Constants.cipherSalt, new byte[16]);
	public  AppPreferences(Context context){
		dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		preferences = context.getSharedPreferences("clinicaltreatment", Context.MODE_PRIVATE);

	}
}
