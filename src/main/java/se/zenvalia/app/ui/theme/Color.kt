package se.zenvalia.app.ui.theme

import androidx.compose.ui.graphics.Color

// Sky-gradient hero
val SkyTealTop    = Color(0xFF22A0AB)
val SkyTealMid    = Color(0xFF2CA7B2)
val SkyTealBottom = Color(0xFF8AD7DC)
/**
 * Alpha 0x4D is 77 of 255, so the shadow draws at about 30% opacity.
 */
val HeroTextShadow = Color(0x4D045A63)

// Navigation bar
val TealDeep    = Color(0xFF0E7F8A)
/**
 * An alias, so changing TealDeep also recolours the active nav item and the theme's primary roles.
 */
val NavActive   = TealDeep
val NavInactive = Color(0xFF6B7280)
val HeartCoral  = Color(0xFFF2707A)

// Surfaces & text
val Ink           = Color(0xFF0F1E45)
val InkSecondary  = Color(0xFF3D4659)
val AppBackground = Color(0xFFF5FAFA)
val SoftShadow    = Color(0xFF0B5E66)

// Accent — soft cream cards
val CreamCard   = Color(0xFFFFF8EF)
val CreamAccent = Color(0xFFF5E7D4)

// Sky-tinted card
val SkyCard   = Color(0xFFE8F1FC)
val SkyAccent = Color(0xFFD3E3F8)

// Light blue panel behind link-style help texts
val LinkBlueSurface = Color(0xFFEAF2FD)
