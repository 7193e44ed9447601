package com.evrario.lib.nxdesignx.imguploader;

import java.io.Serializable;

/**
 * 在首选功能的情况下，获取图片的主要引导
 */
public enum PrimaryVision implements Serializable{
    /**
     * 引导用户使用相机
     */
    Camera,
    /**
     * 引导用户使用相册
     */
    Album
}
