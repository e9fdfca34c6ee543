package com.jieli.filebrowse.interfaces;

/**
 * 文件浏览功能回调
 */

public interface OnFileBrowseCallback {
}
