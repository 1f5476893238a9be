/*
 * Keeps one shopping cart per user and shop as a JSON array string in ShopCarDataCashUtil, under
 * the key mobile + "," + shopId. Each write goes through saveCartJson. It reads the stored array,
 * indexes its objects by product_id in a HashMap, then adds, replaces or drops one product and
 * writes the map's values back as a new array in HashMap iteration order. Reads parse the same
 * string with GsonUtill and keep only items whose count is above zero.
 */
package com.dorrilor.android.shopcardata;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dorrilor.android.bean.FragChooseDishDishBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.utill.GsonUtill;
import com.dorrilor.android.utill.ShopCarDataCashUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品购物车本地缓存,
 */
public class ShopCarDaoImpl {
    /**
     * Passed to ShopCarDataCashUtil.getInstance on every read and write; the no-argument
     * constructor leaves it null.
     */
    private Context context;
    /**
     * Log tag that saveCartItem passes to Constant.printLog.
     */
    private String tag = "购物车本地缓存";

    public ShopCarDaoImpl() {
    }

    public ShopCarDaoImpl(Context context) {
        this.context = context;
    }

    /**
     * Returns null, not an empty list, for a null or empty string, so callers must check for null
     * as getCartItems does.
     */
    private List<FragChooseDishDishBean> parseCartList(String cartJson) {
        if (TextUtils.isEmpty(cartJson)) return null;
        return GsonUtill.fromJsonList(cartJson, new TypeToken<List<FragChooseDishDishBean>>() {
        });
    }

    /**
     * Never returns null: with no cached cart, or no item with a count above zero, the result is
     * an empty list.
     */
    public List<FragChooseDishDishBean> getCartItems(String mobile, String shopId) {
        List<FragChooseDishDishBean> cartData = parseCartList(ShopCarDataCashUtil.getInstance(context).get(mobile +
                "," + shopId, ""));
        List<FragChooseDishDishBean> cartList = new ArrayList<>();
        if (cartData != null && cartData.size() > 0) {
            for (FragChooseDishDishBean cartItem : cartData) if (cartItem.getCount() > 0) cartList.add(cartItem);
        }
        return cartList;
    }

    /**
     * Drops the whole cart for this user and shop, not a single product.
     */
    public void removeCartItems(String mobile, String shopId) {
        ShopCarDataCashUtil.getInstance(context).remove(mobile + "," + shopId);
    }

    public void saveCartItem(String mobile, String shopId, String sortId, String productId, String count,
                             String price, String title, String max, String maxHint) {
        String cartDataFromCache = ShopCarDataCashUtil.getInstance(context).get(mobile + "," + shopId, "");
        // An empty stored array becomes "" so saveCartJson takes its new-array branch; passed as
        // "[]" it would parse to length zero, skip both update and append, write nothing and still
        // return true.
        if ("[]".equals(cartDataFromCache)) cartDataFromCache = "";
        if (!TextUtils.isEmpty(cartDataFromCache)) {
            // Integer.valueOf throws NumberFormatException for a count that is not a decimal
            // integer, here, outside saveCartJson's catch, so it propagates out of saveCartItem.
            boolean flag = saveCartJson(mobile, cartDataFromCache, Integer.valueOf(count), shopId, sortId,
                    productId, price, title, max, maxHint);
            if (flag) {
                Constant.printLog(tag, "返回结果", "保存成功");
            } else {
                Constant.printLog(tag, "返回结果", "保存失败");
            }
        } else {
            boolean flag = saveCartJson(mobile, cartDataFromCache, Integer.valueOf(count), shopId, sortId,
                    productId, price, title, max, maxHint);
            if (flag) {
                Constant.printLog(tag, "返回结果", "保存成功");
            } else {
                Constant.printLog(tag, "返回结果", "保存失败");
            }
        }
    }

    private boolean saveCartJson(String mobile, String cartDataFromCache, int count,
                                 String shopId, String sortId, String productId, String price, String title,
                                 String max, String maxHint) {
        // result becomes true only after every step finishes; flag stays true until a stored entry
        // with the same product_id is found.
        boolean result = false;
        boolean flag = true;
        // Keyed by product_id, so if the stored array holds two objects with one id, the later one
        // wins and only it is written back.
        Map<String, JSONObject> map = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(cartDataFromCache)) {
                //获取json数组
                JSONArray jsonArray = new JSONArray(cartDataFromCache);
                int length = jsonArray.length();
                //遍历数组中的对象,保存到map对象中
                for (int i = 0; i < length; i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    // getString throws when an object lacks product_id; the catch then returns
                    // false and the cache stays as it was, since the put is the last step of each
                    // branch.
                    String num_iid = jo.getString("product_id");
                    map.put(num_iid, jo);
                }
                //更新map对象
                if (jsonArray.length() > 0) {
                    // Only the first object with a matching product_id is acted on; the break
                    // below ends the search.
                    for (int i = 0; i < length; i++) {
                        JSONObject ja = jsonArray.getJSONObject(i);
                        String num_iid = ja.getString("product_id");
                        if (productId.equals(num_iid)) {
                            // Example: stored [{"product_id":"7","count":"2"}] and a save of
                            // product "7" with count 3 replaces the object, giving count "3"; with
                            // count 0 the entry is removed and "[]" is stored.
                            if (count > 0) {

                                //保存商品信息到json中
                                JSONArray array = new JSONArray();

                                JSONObject o = new JSONObject();
                                o.put("product_id", productId);
                                o.put("shops_id", shopId);
                                o.put("count", count + "");
                                o.put("price", price);
                                o.put("title", title);
                                o.put("sort_id", sortId);
                                o.put("max_buy_count", max);
                                o.put("over_hint", maxHint);

                                map.put(productId, o);

                                Set<Map.Entry<String, JSONObject>> entrySet = map.entrySet();
                                for (Map.Entry<String, JSONObject> entry : entrySet) {
                                    array.put(entry.getValue());
                                }
                                ShopCarDataCashUtil.getInstance(context).put(mobile + "," + shopId, array
                                        .toString());
                            } else {
                                JSONArray array = new JSONArray();

                                map.remove(productId);
                                Set<Map.Entry<String, JSONObject>> entrySet = map.entrySet();
                                for (Map.Entry<String, JSONObject> entry : entrySet) {
                                    array.put(entry.getValue());
                                }
                                ShopCarDataCashUtil.getInstance(context).put(mobile + "," + shopId, array
                                        .toString());
                            }
                            // Marks the product as found so the append below is skipped.
                            flag = false;
                            break;
                        }
                    }
                    // No stored entry matched, so the product is appended even when count is zero
                    // or less; getCartItems later filters such entries out. Example: stored
                    // product "7" plus a save of product "9" with count 1 gives an array holding
                    // both.
                    if (flag) {
                        //保存商品信息到json中
                        JSONArray array = new JSONArray();

                        JSONObject o = new JSONObject();
                        o.put("product_id", productId);
                        o.put("shops_id", shopId);
                        o.put("count", count + "");
                        o.put("price", price);
                        o.put("title", title);
                        o.put("sort_id", sortId);
                        o.put("max_buy_count", max);
                        o.put("over_hint", maxHint);

                        map.put(productId, o);

                        Set<Map.Entry<String, JSONObject>> entrySet = map.entrySet();
                        for (Map.Entry<String, JSONObject> entry : entrySet) {
                            array.put(entry.getValue());
                        }
                        ShopCarDataCashUtil.getInstance(context).put(mobile + "," + shopId, array
                                .toString());
                    }
                }
            } else {
                //保存商品信息到json中
                JSONArray array = new JSONArray();

                // No cart is stored yet, so the new array holds just this one product, whatever
                // its count.
                JSONObject o = new JSONObject();
                o.put("product_id", productId);
                o.put("shops_id", shopId);
                o.put("count", count + "");
                o.put("price", price);
                o.put("title", title);
                o.put("sort_id", sortId);
                o.put("max_buy_count", max);
                o.put("over_hint", maxHint);

                map.put(productId, o);

                Set<Map.Entry<String, JSONObject>> entrySet = map.entrySet();
                for (Map.Entry<String, JSONObject> entry : entrySet) {
                    array.put(entry.getValue());
                }
                ShopCarDataCashUtil.getInstance(context).put(mobile + "," + shopId, array
                        .toString());
            }
            // Reached only when no step threw; any exception, such as malformed JSON in the cache,
            // is swallowed and reported as false.
            result = true;
        } catch (Exception e) {
        }
        return result;
    }
}
