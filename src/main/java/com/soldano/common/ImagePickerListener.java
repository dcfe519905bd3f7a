/*
 * Callback that hands back the path of a chosen image through its single method.
 */
package com.soldano.common;

/**
 * 图片选择结果回调
 */
public interface ImagePickerListener {
    void imagePickSuccess(String path);
}
