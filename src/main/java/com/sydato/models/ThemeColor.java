/*
 * Lists each themable colour with a fallback; getDefaultColor returns the int passed in with the
 * constant.
 */
package com.sydato.models;

/** The colours a guide or space theme sets, each with the colour used when no theme sets it. */
public enum ThemeColor {
    /**
     * Each value is a packed ARGB int as Android uses; every one here starts with 0xFF, so all the
     * defaults are fully opaque.
     */
    APP_BGD(0xFFFFFFFF),
    APP_BGD_TEXT_MAIN(0xFF212121),
    BUTTON_PRIMARY_BGD(0xFFFF8F00),
    BUTTON_PRIMARY_TEXT(0xFF000000),
    APP_BGD_TEXT_SUB(0xFF6B6B6B),
    CARD_BGD(0xFFFFFFFF),
    COVER_TEXT_MAIN(0xFFFFFFFF),
    COVER_TEXT_SUB(0xFFE0E0E0),
    DRAWER_BGD(0xFF263238),
    FOOTER_BGD(0xFFF5F5F5),
    FOOTER_ICON_PRIMARY(0xFF1565C0),
    FOOTER_ICON_SECONDARY(0xFF757575),
    FOOTER_TEXT_MAIN(0xFF212121),
    NAVBAR_BGD(0xFF1E88E5),
    NAVBAR_ICON_PRIMARY(0xFFFFFFFF),
    PICKER_BGD(0xFFECEFF1),
    PICKER_ICON_PRIMARY(0xFF1565C0),
    PICKER_TEXT_MAIN(0xFF212121),
    PICKER_TEXT_SELECTED(0xFFFFFFFF),
    PICKER_TEXT_SUB(0xFF616161),
    ROW_BGD(0xFFFFFFFF),
    ROW_ICON_PRIMARY(0xFF1565C0);

    private final int defaultColor;

    ThemeColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }
}
