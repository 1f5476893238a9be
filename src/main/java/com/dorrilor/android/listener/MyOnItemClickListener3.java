package com.dorrilor.android.listener;

/**
 * 描述着一个MyOnItemClickListener3设置监听
 *
 */
public interface MyOnItemClickListener3 {

	/**
	 * Both arguments are untyped; each caller fixes their order and meaning.
	 */
	void onItemClick(Object object1, Object object2);

}
