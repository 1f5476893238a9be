package com.dorrilor.android.share;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/** 分享参数回调 */
public interface ThemeShareCallback {
	
	/**
	 * 分享时的逻辑入口，可在回调方法中对平台和填充的数据进行调整
	 * @param shareParamsMap 填充的分享参数，Key是平台，value是此平台的参数
	 */
	public void onShareParams(HashMap<Platform, HashMap<String, Object>> shareParamsMap);
	
}
