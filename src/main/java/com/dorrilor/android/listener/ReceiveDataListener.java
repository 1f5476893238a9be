package com.dorrilor.android.listener;

/**
 * 描述着一个ReceiveDataListener监听器
 */
public abstract class ReceiveDataListener {
    /**
     * 用来对Object做监听反馈
     * @param type Object的形式
     * @param data Object数据
     */
    public void onReceiveData(int type, Object data) {
    }

    /**
     * 接收到返回的信息
     * @param message 信息内容
     */
    public void onReceiveMessage(String message) {
    }
}
