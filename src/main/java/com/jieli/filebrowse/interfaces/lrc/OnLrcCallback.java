package com.jieli.filebrowse.interfaces.lrc;

/**
 * 歌词回调
 */

public interface OnLrcCallback {
}
