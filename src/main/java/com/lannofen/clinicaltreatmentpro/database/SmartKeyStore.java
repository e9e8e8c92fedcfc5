/*
 * Keeps one saved search, a SearchParams, in its own private preferences file, encrypting only the
 * keyword through CryptoHelper. addSmartKey first clears the previous entry with deleteSmartKey,
 * then writes all six fields and commits synchronously, returning the commit result. getSmartKey
 * rebuilds a SearchParams only when both the query and keyword entries exist, and getInstance
 * lazily creates one shared store.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lannofen.clinicaltreatmentpro.Models.SearchParams;

public class SmartKeyStore {
    public static SmartKeyStore instance = null;
    public Context context;
    public SharedPreferences prefs;
    public CryptoHelper crypto;

    public SmartKeyStore(Context currentContext){
        this.context = currentContext;
        prefs = context.getSharedPreferences("_123450", Context.MODE_PRIVATE);
        // Builds its own CryptoHelper instead of using CryptoHelper.getInstance as AppPreferences2
        // does; both use CryptoHelper.keyAlias.
        crypto = new CryptoHelper(context);
    }

    public static SmartKeyStore getInstance(Context context){
        if(instance == null){
            instance = new SmartKeyStore(context);
        }

        return instance;
    }
    public boolean addSmartKey(SearchParams searchParams){
        boolean result = false;
        try{

            // The removal is applied asynchronously, but the commit below runs later on the same
            // preferences and rewrites those two keys, so the stored end state holds the new
            // values.
            deleteSmartKey();

            String qury = searchParams.query;
            String keyword = crypto.encrypt(searchParams.keyword,CryptoHelper.keyAlias);
            String category = searchParams.category;
            String startDate = searchParams.startDate;
            String endDate = searchParams.endDate;
            int pageNumber = searchParams.page;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("_123451", qury);
            editor.putString("_123452", keyword);
            editor.putString("_123453", category);
            editor.putString("_1234564", startDate);
            editor.putString("_1234565", endDate);
            editor.putInt("_1234566", pageNumber);

            result = editor.commit();

        }catch (Exception e){
            Log.e("clinicaltreatment", "Add Smart Key: " + e.toString());
        }
        return result;
    }

    /**
     * Removes only the query and keyword entries; that alone makes getSmartKey return null, while
     * category, dates and page stay stored until the next addSmartKey overwrites them.
     */
    public void deleteSmartKey(){
        try{
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("_123451");
            editor.remove("_123452");
            editor.apply();

        }catch (Exception e){
            Log.e("clinicaltreatment", "Delete Smartkey: " + e.toString());
        }
    }

    public SearchParams getSmartKey(){
        SearchParams searchParams = null;
        try{

            String qury = prefs.getString("_123451", null);
            String keyword = prefs.getString("_123452", null);

            // Both entries must exist, otherwise null is returned. The query is read again below
            // with the same key and the same result.
            if(qury != null && keyword != null){
                searchParams = new SearchParams(context);
                searchParams.query = prefs.getString("_123451", null);
                searchParams.keyword = crypto.decrypt(keyword, CryptoHelper.keyAlias);
                searchParams.category = prefs.getString("_123453", null);
                searchParams.startDate = prefs.getString("_1234564", null);
                searchParams.endDate = prefs.getString("_1234565", null);
                // Page defaults to 0 when no value was stored.
                searchParams.page = prefs.getInt("_1234566", 0);

            }
        }catch (Exception e){
            Log.e("clinicaltreatment", "Get Smartkey: " + e.toString());
        }

        return searchParams;
    }

}
