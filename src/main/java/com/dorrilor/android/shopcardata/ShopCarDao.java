/*
 * Interface for shop car rows keyed by user and store: upsert one product with string name, price
 * and quantity, delete by user and store, and select FragChooseDishDishBean entries.
 */
package com.dorrilor.android.shopcardata;

import com.dorrilor.android.bean.FragChooseDishDishBean;

import java.util.List;

public interface ShopCarDao
{
    void insertOrUpdateShopCar(String userId, String storeId, String productId, String productName, String price, String quantity, String key);

    void deleteShopCar(String userId, String storeId);

    List<FragChooseDishDishBean> selectShopCar(String userId, String key);
}
