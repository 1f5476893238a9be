package com.dorrilor.android.listener;

/**
 * 描述着一个UpLoadPicListener监听器
 * 图片上传监听器
 */
public interface UpLoadPicListener {

    /**
     * 开始上传
     */
    public void onPicUploadStart();

    /**
     * 上传成功
     */
    public void onPicUploaded(String info);


    /**
     *上传失败
     */
    public void onPicUploadFailed();

}
