// Stand-in for the AMap POI detail result (never delivered here).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
