package com.sydato.ui.theme;

/** The guide's theme, handed to the views that follow it. */
public class AppTheme {
}
