@file:JvmName("TopLevelDestinationKt")

package se.zenvalia.app.ui.navigation

/**
 * Settings has a route but no label, icon or bottom-bar entry.
 */
const val SETTINGS_ROUTE = "installningar"
