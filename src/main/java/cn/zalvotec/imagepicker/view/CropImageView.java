package cn.zalvotec.imagepicker.view;

/**
 * 裁剪框（选择器按 ImagePicker 的设置从图片中间裁剪，没有手动调整的界面）
 */
public class CropImageView {

    /** 裁剪框的形状 */
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
