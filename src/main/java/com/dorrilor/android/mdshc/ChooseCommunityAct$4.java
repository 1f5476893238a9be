package com.dorrilor.android.mdshc;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;

/**
 * When the map stops moving, searches around its center.
 */
class ChooseCommunityAct$4 implements AMap.OnCameraChangeListener {
	final ChooseCommunityAct activity;

	ChooseCommunityAct$4(ChooseCommunityAct paramChooseCommunityAct) {
		this.activity = paramChooseCommunityAct;
	}

	@Override
	public void onCameraChange(CameraPosition paramCameraPosition) {
	}

	// 地图区域选择完毕
	@Override
	public void onCameraChangeFinish(CameraPosition paramCameraPosition) {
		this.activity.centerPoint =
				new LatLonPoint(
						paramCameraPosition.target.latitude,
						paramCameraPosition.target.longitude);
		// Set before the search so the reply fills the map result list instead of closing the
		// screen.
		this.activity.fromMapSearch = true;
		if (this.activity.centerPoint != null) {
			// Empty keyword, up to 20 POIs per page within 1000 m of the map center.
			this.activity.poiQuery = new PoiSearch.Query(
					"", "", "");
			this.activity.poiQuery.setPageSize(20);
			this.activity.poiQuery.setPageNum(0);
			this.activity.poiSearch = new PoiSearch(
					this.activity,
					this.activity.poiQuery);
			this.activity.poiSearch
					.setBound(new PoiSearch.SearchBound(
							this.activity.centerPoint,
							1000));
			this.activity.poiSearch
					.setOnPoiSearchListener(this.activity);
			this.activity.poiSearch.searchPOIAsyn();
		}
	}
}
