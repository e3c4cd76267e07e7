/*
 * Defines text styles: a Material 3 Typography that overrides five roles using the default font
 * family, plus a separate bold cursive style that callers apply directly rather than through
 * MaterialTheme.
 */
package se.zenvalia.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Handwriting-style family, backed by the system cursive font. */
val HandwritingFontFamily: FontFamily = FontFamily.Cursive

/**
 * Only displaySmall, headlineSmall, titleLarge, bodyLarge and labelLarge are replaced, and every
 * other role keeps its Material 3 default. Line heights run from about 1.1 to 1.4 times the font
 * size (bodyLarge 25/18 ≈ 1.39, displaySmall 52/46 ≈ 1.13), and displaySmall's −1 sp letter
 * spacing tightens its large 46 sp glyphs.
 */
val Typography = Typography(
    displaySmall = TextStyle(
        fontFamily    = FontFamily.Default,
        fontWeight    = FontWeight.ExtraBold,
        fontSize      = 46.sp,
        lineHeight    = 52.sp,
        letterSpacing = (-1).sp,
    ),
    headlineSmall = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize   = 26.sp,
        lineHeight = 32.sp,
    ),
    titleLarge = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Bold,
        fontSize   = 24.sp,
        lineHeight = 29.sp,
    ),
    bodyLarge = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize   = 18.sp,
        lineHeight = 25.sp,
    ),
    labelLarge = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Medium,
        fontSize   = 16.sp,
        lineHeight = 20.sp,
    ),
)

/** Bold handwriting-style text. */
val HandwritingStyle = TextStyle(
    fontFamily = HandwritingFontFamily,
    fontWeight = FontWeight.Bold,
    fontSize   = 28.sp,
    lineHeight = 32.sp,
)
