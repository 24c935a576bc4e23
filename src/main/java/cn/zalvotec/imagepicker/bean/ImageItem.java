package cn.zalvotec.imagepicker.bean;

import java.io.Serializable;

/**
 * 选中的图片，经 Intent 以 Serializable 返回
 */
public class ImageItem implements Serializable {
    /** 本地文件路径 */
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
