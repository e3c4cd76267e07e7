/*
 * Holds reusable Compose content lambdas for the phone help answer UI: a loading spinner with a
 * caption, two fixed explanatory texts, and a preview of the answer screen filled with sample
 * data. Each value has a composable function type, so a caller passes it as a slot, and a receiver
 * type limits where it can be invoked. All visible text comes from string resources except the
 * preview's sample data, and font sizes are fixed in sp on top of the theme's bodyLarge style.
 */
package se.zenvalia.app.ui.phonehelp

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.PhoneHelpAnswer
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.TealDeep

/**
 * Because these are vals on an object, each lambda is created once and the same instance is shared
 * by every caller.
 */
internal object PhoneHelpAnswerSlots {
    // Spinner with a caption shown while an answer is being fetched.
    internal val loadingContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = 48.dp,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The 64dp size and 6dp stroke make a large spinner that stands out on its own.
            CircularProgressIndicator(
                modifier = Modifier.size(64.dp),
                color = TealDeep,
                strokeWidth = 6.dp,
            )
            // Puts 20dp between the spinner and its caption.
            Spacer(modifier = Modifier.height(20.dp))
            // copy keeps the rest of bodyLarge and changes only the font size to 21sp.
            Text(
                text = stringResource(R.string.phone_help_loading),
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 21.sp),
                color = Ink,
            )
        }
    }
    /**
     * Has no receiver, so any composable can call it. Its color is left unset, so it comes from
     * the style or the surrounding content color rather than Ink.
     */
    internal val outOfScopeText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.out_of_scope_text),
            modifier = Modifier.padding(
                horizontal = 20.dp,
                vertical = 18.dp,
            ),
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 22.sp,
                lineHeight = 30.sp,
            ),
        )
    }
    /**
     * The AnimatedVisibilityScope receiver means it can only be invoked inside AnimatedVisibility
     * content, though the body does not use the scope. Padding has no bottom value, so the text
     * sits flush with whatever follows.
     */
    internal val whereIsNameText: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = stringResource(R.string.phone_help_where_is_name_text),
            modifier = Modifier.padding(
                start = 8.dp,
                end = 8.dp,
                top = 12.dp,
            ),
            color = Ink,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 20.sp,
                lineHeight = 27.sp,
            ),
        )
    }

    // Answer screen filled with a sample question and answer, with no-op callbacks.
    internal val answerScreenPreview: @Composable () -> Unit = {
        PhoneHelpAnswerScreen(
            "Jag hör inget ljud när telefonen ringer.",
            PhoneHelpAnswer(
                title = "Prova detta",
                steps = listOf(
                    "Tryck på volymknappen på sidan av mobilen.",
                    "Kontrollera att ringsignalen inte står på ljudlös.",
                ),
                extraHint = "Vissa mobiler har en knapp för ljudlöst läge på sidan.",
                howTo = listOf(
                    listOf(
                        "Volymknappen är den långa knappen på mobilens kant.",
                        "Tryck på den övre delen några gånger.",
                    ),
                    listOf(
                        "Dra med fingret nedåt från skärmens överkant.",
                        "Tryck på högtalarikonen tills det står Ljud.",
                    ),
                ),
            ),
            {},
            {},
            {},
        )
    }
}
