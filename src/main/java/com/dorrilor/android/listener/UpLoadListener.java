package com.dorrilor.android.listener;

/**
 * 描述着一个UpLoadListener监听器
 * 文件上传监听器
 */
public interface UpLoadListener {

	/**
	 * 开始上传
	 */
	public void onUploadStart();

	/**
	 * 文件上传
	 * @param percent 可以根据做进度条
	 */
	public void onUploadProgress(int percent);

	/**
	 *
	 * @param info 上传成功时，返回传过去的名字
	 */
	public void onUploadComplete(String info);
}
