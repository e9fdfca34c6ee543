/*
 * Listener contract through which a file reader reports when reading starts, delivers untyped file
 * lists, fails with a type code, stops, or sees storage-card status change.
 */
package com.jieli.filebrowse.interfaces;

import java.util.List;

public interface FileObserver {

    /**
     * 文件解析
     *
     * @param files 文件
     */
    void onFileReceiver(List files);

    /**
     * 读取文件错误
     *
     * @param sdType 错误类型
     */
    void onFileReadFailed(int sdType);


    /**开始读盘*/
    void onFileReadStart();

    /**读盘取消判断*/
    void onFileReadStop(boolean isStop);

    /**停止读盘回调*/
    void OnFlayCallback(boolean mIsFlaying);

    /**sd卡状态回调*/
    void onSdCardStatusChange(List sdCardBeans);
}
