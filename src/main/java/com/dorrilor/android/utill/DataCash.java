/*
 * save stamps the list with the current time and writes it through FileUtill under the hashed file
 * name. load reads that file back and fills mSaveTime and mList, which the getters then return.
 * The list goes in as a JSON string nested inside the outer object, so load parses twice. setList
 * changes only the in-memory copy.
 */
package com.dorrilor.android.utill;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * File cache for a list of T. The file name is Md5Utill.md5(cashKey), and the file holds JSON
 * with saveTime in epoch milliseconds and data.
 */
public class DataCash<T>
{
    private String mFileName;
    /**
     * Stays 0 until a load reads a saved file.
     */
    private long mSaveTime;
    private List<T> mList;
    private Context mContext;

    public DataCash(Context context, String cashKey)
    {
        mFileName = Md5Utill.md5(cashKey);
        mContext = context;
    }

    public void save(List<T> data)
    {
        // A null list writes nothing and leaves any earlier file in place.
        if (data != null)
        {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("saveTime", new Date().getTime());
            // Stored as a string rather than an array; load reads it back with getString before
            // parseArray.
            jsonObj.put("data", JSON.toJSONString(data));
            FileUtill.writeFile(mContext, mFileName, jsonObj.toJSONString());
        }
    }

    /**
     * The element class is passed in because T is erased at runtime and parseArray needs it.
     */
    public void load(Class<T> type)
    {
        try
        {
            String str = FileUtill.readFile(mContext, mFileName);

            // A missing or empty file leaves mSaveTime and mList unchanged, which means 0 and null
            // on a fresh instance.
            if (!TextUtils.isEmpty(str))
            {
                JSONObject jsonObj = JSON.parseObject(str);
                mSaveTime = jsonObj.getLong("saveTime");
                String jsonStr = jsonObj.getString("data");
                mList = JSON.parseArray(jsonStr, type);
            }
        } catch (Exception e)
        {
            // A failure after saveTime is read leaves the new mSaveTime next to the old mList.
            e.printStackTrace();
        }
    }

    public long getSaveTime()
    {
        return mSaveTime;
    }

    public List<T> getList()
    {
        return mList;
    }

    /**
     * Changes memory only; the file changes only on the next save.
     */
    public void setList(List<T> mList)
    {
        this.mList = mList;
    }
}
