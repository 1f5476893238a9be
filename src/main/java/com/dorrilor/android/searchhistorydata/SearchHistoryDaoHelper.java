/*
 * Keeps a search history of location records as one JSON array string stored under the key
 * "history_record" through SearchHistoryDataCashUtil. saveHistory reads that string and passes it
 * to mergeRecord. mergeRecord rebuilds the array keyed by location_id, either replacing the entry
 * with the same id or adding a new one, then writes the whole array back. loadHistory and
 * getHistoryJson read the same key, loadHistory turning it into beans with Gson, and clearHistory
 * empties the store.
 */
package com.dorrilor.android.searchhistorydata;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dorrilor.android.bean.ActSetLocationVillageBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.utill.GsonUtill;
import com.dorrilor.android.utill.SearchHistoryDataCashUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHistoryDaoHelper {

	/**
	 * Passed to every SearchHistoryDataCashUtil.getInstance call; the no-argument constructor
	 * leaves it null.
	 */
	private Context context;
	private String logTag = "搜索历史记录";
	public SearchHistoryDaoHelper() {
	}

	public SearchHistoryDaoHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns null, not an empty list, when the stored string is null or empty, such as when
	 * nothing was saved, so callers of loadHistory must check for null.
	 */
	private List<ActSetLocationVillageBean> parseHistory(String s) {
		List<ActSetLocationVillageBean> searchHistory = null;
		if (!TextUtils.isEmpty(s)) {
			searchHistory = GsonUtill.fromJsonList(s,new TypeToken<List<ActSetLocationVillageBean>>(){});
		}
		return searchHistory;
	}

	/**
	 * Returns true after writing, or false if any step throws, such as malformed JSON or a stored
	 * object without a location_id key; a null bean throws before the try and is not caught.
	 * Example: stored [A, B] and a bean with id B gives A plus a new B built from the bean, while
	 * a bean with id C gives A, B, C.
	 */
	private boolean mergeRecord(String jsonHistoryData,ActSetLocationVillageBean actSetLocationVillageBean) {
		boolean mergeSuccess = true;
		String location_id = actSetLocationVillageBean.getLocation_id();
		Map<String, JSONObject> allDatas = new HashMap<String, JSONObject>();
		try {
			if (!TextUtils.isEmpty(jsonHistoryData)) {
				boolean isRepeat = false;
				JSONArray jsonArray = new JSONArray(jsonHistoryData);
				final int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					// If an id appears twice in the stored array, only the later object is kept,
					// so each id is written once.
					allDatas.put(object.getString("location_id"), object);
				}
				JSONArray sortMapToJsonArray = new JSONArray();
				// If the parsed array is empty, neither branch below runs, nothing is written, and
				// the method still returns true.
				if (jsonArray.length()>0) {

					for (int j = 0; j < length; j++) {
						//比较location_id是否重复，如重复内容改成满足筛选的那一条
						JSONObject jsonObject = jsonArray.getJSONObject(j);
						String location_id2 = jsonObject.getString("location_id");
						if (location_id.equals(location_id2)) {
							isRepeat = true;
							JSONObject jsonObjecti = new JSONObject();
							jsonObjecti.put("location_id",actSetLocationVillageBean.getLocation_id());
							jsonObjecti.put("location_name",actSetLocationVillageBean.getLocation_name());
							jsonObjecti.put("distance",actSetLocationVillageBean.getDistance());
							jsonObjecti.put("city",actSetLocationVillageBean.getCity());
							jsonObjecti.put("city_name",actSetLocationVillageBean.getCity_name());
							jsonObjecti.put("addTime",actSetLocationVillageBean.getAddTime());
							jsonObjecti.put("district_name",actSetLocationVillageBean.getDistrict_name());
							allDatas.put(location_id, jsonObjecti);
							// The array is rebuilt in HashMap iteration order, so the stored order
							// need not match the order in which records were added.
							for (Map.Entry<String, JSONObject> entry : allDatas.entrySet()) {
								JSONObject value = entry.getValue();
								sortMapToJsonArray.put(value);
							}
							SearchHistoryDataCashUtil.getInstance(context).put("history_record", sortMapToJsonArray.toString());
							break;
						}
					}

					// No stored id matched, so the bean is added as a new entry beside all
					// existing ones.
					if (!isRepeat) {
						JSONObject jsonObjecti = new JSONObject();
						jsonObjecti.put("location_id",actSetLocationVillageBean.getLocation_id());
						jsonObjecti.put("location_name",actSetLocationVillageBean.getLocation_name());
						jsonObjecti.put("distance",actSetLocationVillageBean.getDistance());
						jsonObjecti.put("city",actSetLocationVillageBean.getCity());
						jsonObjecti.put("city_name",actSetLocationVillageBean.getCity_name());
						jsonObjecti.put("addTime",actSetLocationVillageBean.getAddTime());
						jsonObjecti.put("district_name",actSetLocationVillageBean.getDistrict_name());
						allDatas.put(location_id, jsonObjecti);
						for (Map.Entry<String, JSONObject> entry : allDatas.entrySet()) {
							JSONObject value = entry.getValue();
							sortMapToJsonArray.put(value);
						}
						SearchHistoryDataCashUtil.getInstance(context).put("history_record", sortMapToJsonArray.toString());
					}
				}
			}else {
				// With no stored history, the array is written with only this bean.
				JSONArray sortMapToJsonArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("location_id",actSetLocationVillageBean.getLocation_id());
				jsonObject.put("location_name",actSetLocationVillageBean.getLocation_name());
				jsonObject.put("distance",actSetLocationVillageBean.getDistance());
				jsonObject.put("city",actSetLocationVillageBean.getCity());
				jsonObject.put("city_name",actSetLocationVillageBean.getCity_name());
				jsonObject.put("addTime",actSetLocationVillageBean.getAddTime());
				jsonObject.put("district_name",actSetLocationVillageBean.getDistrict_name());
				allDatas.put(location_id, jsonObject);
				for (Map.Entry<String, JSONObject> entry : allDatas.entrySet()) {
					JSONObject value = entry.getValue();
					sortMapToJsonArray.put(value);
				}
				SearchHistoryDataCashUtil.getInstance(context).put("history_record", sortMapToJsonArray.toString());
			}
		} catch (Exception e) {
			mergeSuccess = false;
		}
		return mergeSuccess;
	}

	/**
	 * 加载历史数据
	 */
	public List<ActSetLocationVillageBean> loadHistory() {
		String historyJson = SearchHistoryDataCashUtil.getInstance(context).get("history_record","");
		return parseHistory(historyJson);
	}

	/**
	 * 保存历史搜索数据
	 */
	public void saveHistory(ActSetLocationVillageBean actSetLocationVillageBean) {
		String historyJson = getHistoryJson();
		// "[]" becomes "" so that mergeRecord takes its no-history branch and writes a one-entry
		// array; an empty parsed array would otherwise write nothing.
		if("[]".equals(historyJson)){
			historyJson="";//如果是空数据，就把他改成空字符串。
		}
		// Both branches call mergeRecord in the same way and only log its result, so the caller
		// never learns of a failure.
		if (!TextUtils.isEmpty(historyJson)) {
			if(mergeRecord(historyJson,actSetLocationVillageBean)){
				Constant.printLog(logTag, "返回结果", "搜索历史保存成功");
			}else{
				Constant.printLog(logTag, "返回结果", "搜索历史保存失败");
			}
		} else {
			if(mergeRecord(historyJson,actSetLocationVillageBean)){
				Constant.printLog(logTag, "返回结果", "搜索历史保存成功");
			}else{
				Constant.printLog(logTag, "返回结果", "搜索历史保存失败");
			}
			
		}
	}

	/**
	 * 清空历史数据
	 */
	public void clearHistory() {
		// Calls clear on the whole store rather than removing only the history_record key.
		SearchHistoryDataCashUtil.getInstance(context).clear();
	}

	/**
	 * 获取历史集合，返回json
	 * 
	 * @return string
	 */
	public String getHistoryJson() {
		return SearchHistoryDataCashUtil.getInstance(context).get("history_record","");
	}
}
