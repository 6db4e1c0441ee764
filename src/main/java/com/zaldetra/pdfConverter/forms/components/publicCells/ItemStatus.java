/*
 * Statuses a table row can be in. Each one pairs a display label, returned by getName, with the
 * color it is drawn in. The cells compare against these values: browsing is enabled only for
 * SUCCESS, and deleting is disabled only for RUNING.
 */
package com.zaldetra.pdfConverter.forms.components.publicCells;

import javafx.scene.paint.Color;

public enum ItemStatus {
    NONE("加载中...", Color.VIOLET),
    READY("就绪", Color.BLACK),
    RUNING("处理中...", Color.BLUE),
    SUCCESS("成功", Color.GREEN),
    NET_FIELD("网络错误!", Color.RED),
    FIELD("发生错误!", Color.RED),
    FILE_UPLOAD_ERROR("文件上传失败!", Color.RED),
    FILE_DOWNLOAD_ERROR("下载文件失败", Color.RED),
    FILE_HANDLE_ERROR("文件处理失败!",  Color.RED),
    UNKNOWN_ERROR("未知错误!",  Color.RED),
    OCR_PAGE_LIMIT("OCR单文件最大页数不超过200页", Color.BLUE),
    PAGE_LIMIT_NEED_VIP("页数超过限制,请开通会员", Color.ORANGE),
    HAS_PASSWORD("有密码保护,请先解除密码", Color.ORANGE),
    NO_NEED_TO_DECRYPT("无密码保护,不需要解密", Color.VIOLET),
    FUNCTION_NEED_VIP("不是会员无法使用", Color.RED),
    PASSWORD_ERROR("密码错误!",  Color.ORANGE);
    /**
     * getName returns this label, not the constant's name().
     */
    private final String name;

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }

    private final Color color;

    ItemStatus(String name,  Color color) {
        this.name = name;
        this.color = color;
    }
}
