/*
 * Mutable set of search options, each starting at zero or null. The constructor also fetches the
 * CryptoHelper instance for the given context. validStatus is static, so changing it affects every
 * instance.
 */
package com.lannofen.clinicaltreatmentpro.Models;

import android.content.Context;

import com.lannofen.clinicaltreatmentpro.database.CryptoHelper;

public class SearchParams {

    public int offset = 0;
    public String startDate = null;
    public String endDate = null;
    public int page = 0;
    public int pageSize = 0;
    public String query = null;
    public String category = null;
    public String keyword = null;
    public String sortOrder = null;
    public static String validStatus = "valid";
    CryptoHelper database = null;

    public SearchParams(Context context){
        database = CryptoHelper.getInstance(context);
    }

}
