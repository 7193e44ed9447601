/*
 * Entry animation for list items: none, from the left, or from the right.
 */
package com.evrario.lib.nxdesignx.recyclerview.adapter;

/**
 * 定义列表项目的引入方式的类型：不使用动画、左侧进入动画、右侧进入动画
 */
public enum ItemAnimationType {
    None, LeftIn, RightIn
}
