package com.jieli.filebrowse.interfaces.lrc;

/**
 * 歌词读取监听接口
 */

public interface LrcReadObserver {
}
