/*
 * Stores search history as string key-value pairs in the private "historydata" preferences file,
 * committing each write at once through one reused editor. getInstance returns the first object
 * made and ignores later contexts; calling the public constructor directly makes another object
 * and overwrites the static context.
 */
package com.dorrilor.android.utill;

import android.content.Context;
import android.content.SharedPreferences;

public class SearchHistoryDataCashUtil {  
    private SharedPreferences prefs;   
    private SharedPreferences.Editor editor;   
    private static Context appContext;  
    private static SearchHistoryDataCashUtil instance;  
  
    public SearchHistoryDataCashUtil(Context pContext) {   
        appContext = pContext;   
        prefs = pContext.getSharedPreferences("historydata", Context.MODE_PRIVATE);   
        editor = prefs.edit();   
    }   
  
    
    public static SearchHistoryDataCashUtil getInstance(Context pContext)   
    {   
        if (instance == null)   
        {   
            instance = new SearchHistoryDataCashUtil(pContext);   
        }   
        return instance;   
    } 
  
    /**
     * Removes every key in this file.
     */
    public void clear() {   
        editor.clear();   
        editor.commit();   
    }   
    
    public void put(String name, String value)   
    {   
        editor.putString(name, value);   
        editor.commit();   
    }   
    
    public String get(String pName, String pDefault)   
    {   
        return prefs.getString(pName, pDefault);   
    }   
}
