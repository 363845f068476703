/*
 * Which of the four colour pickers is in use: full colour, wheel, black-white or warm-cold.
 */
package com.fenvara.colorful.entity;

//颜色选择模式
public enum ColorPickerMode {
    COLOR_FULL,
    COLOR_WHEEL,
    COLOR_BLACK_WHITE,
    COLOR_WARM_COLD
}
