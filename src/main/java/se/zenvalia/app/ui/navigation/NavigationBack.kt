/*
 * Pops the back stack only while the given entry is still the current one; otherwise it returns
 * false without popping.
 */
package se.zenvalia.app.ui.navigation

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController

internal fun NavController.popBackStackFrom(from: NavBackStackEntry): Boolean {
    return currentBackStackEntry?.id == from.id && popBackStack()
}
