package com.evrario.lib.nxdesignx.imguploader;

/**
 * 图片获取方式
 */
public enum PictureSource{
    /**
     * 相机
     */
    Camera,
    /**
     * 相册
     */
    Album
}
