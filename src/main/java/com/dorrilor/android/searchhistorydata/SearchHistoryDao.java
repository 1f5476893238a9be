/*
 * Interface with three operations on ActSetLocationVillageBean search records: insert-or-update by
 * id, deleteShopCar by storeId, and a list query by key.
 */
package com.dorrilor.android.searchhistorydata;

import com.dorrilor.android.bean.ActSetLocationVillageBean;

import java.util.List;

public interface SearchHistoryDao
{
    void insertOrUpdateSearch(String id, ActSetLocationVillageBean village);

    void deleteShopCar(String storeId);

    List<ActSetLocationVillageBean> selectSearchHistory(String key);
}
