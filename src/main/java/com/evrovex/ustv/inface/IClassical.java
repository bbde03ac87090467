/*
 * Callback that asks for a video list by type and classical category.
 */
package com.evrovex.ustv.inface;

/**
 * 经典分类接口回调
 */
public interface IClassical {
    void loadVideoList(String type, String classical);
}
