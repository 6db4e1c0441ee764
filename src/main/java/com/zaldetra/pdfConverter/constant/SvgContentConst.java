/*
 * Maps icon names to SVG path data in a static table filled once when the class loads. The map is
 * a public mutable HashMap, so get returns null for an unknown name, and any code can add or
 * replace entries.
 */
package com.zaldetra.pdfConverter.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * SvgButton 的图标: 名称 -> SVG path (1024 x 1024)
 */
public class SvgContentConst {
    public static final Map<String, String> svgs = new HashMap<>();

    static {
        // 竖线
        svgs.put("verticalLine", "M480 64h64v896h-64z M128 448h256v128h-256z M640 448h256v128h-256z");
        // 横线
        svgs.put("horizontalLine", "M64 480h896v64h-896z M448 128h128v256h-128z M448 640h128v256h-128z");
        // 清除
        svgs.put("clear", "M214 169l298 298 298-298 45 45-298 298 298 298-45 45-298-298-298 298-45-45 298-298-298-298z");
        // 分割并保存
        svgs.put("save", "M128 64h640l192 192v704h-832z M192 128v768h640v-610l-146-158h-30v256h-384v-256z M320 128v192h256v-192z M320 576h384v64h-384z M320 704h384v64h-384z");
        // 应用到所有页面
        svgs.put("applyAll", "M256 64h576v704h-576z M320 128v576h448v-576z M128 192h64v640h512v64h-576z");
    }
}
