package com.dorrilor.android.listener;

/**
 * 描述着一个MyOnItemClickListener3设置监听
 *
 */
public interface MyOnItemClickListener3 {

	/**
	 * Both arguments are untyped; position arrives boxed and object still needs a cast.
	 */
	void onItemClick(Object position, Object object);

}
