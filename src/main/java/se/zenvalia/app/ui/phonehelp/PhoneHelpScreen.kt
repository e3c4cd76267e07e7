/*
 * Builds a phone-help screen in Jetpack Compose: a large speak button, an example hint, a write
 * button and a two-column grid of topic tiles, all placed inside PhoneHelpScaffold. PhoneHelpRoute
 * passes its callbacks straight to PhoneHelpScreen, which keeps no state of its own and reports
 * each tap through the lambdas it was given. TopicGrid turns each PhoneHelpTopic into a
 * no-argument click for its tile. A preview draws the screen in ZenvaliaTheme with empty
 * callbacks.
 */
package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import se.zenvalia.app.R
import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.InkSecondary
import se.zenvalia.app.ui.theme.SkyAccent
import se.zenvalia.app.ui.theme.SoftShadow
import se.zenvalia.app.ui.theme.TealDeep

/**
 * Entry point that only forwards its arguments; it has no modifier parameter, so the screen is
 * always drawn with the default Modifier when reached this way.
 */
@Composable
fun PhoneHelpRoute(
    onBack: () -> Unit,
    onSpeakClick: () -> Unit,
    onWriteClick: () -> Unit,
    onTopicClick: (PhoneHelpTopic) -> Unit,
    contentPadding: PaddingValues = PaddingValues(),
) {
    PhoneHelpScreen(
        onBack = onBack,
        onSpeakClick = onSpeakClick,
        onWriteClick = onWriteClick,
        onTopicClick = onTopicClick,
        contentPadding = contentPadding,
    )
}

@Composable
fun PhoneHelpScreen(
    onBack: () -> Unit,
    onSpeakClick: () -> Unit,
    onWriteClick: () -> Unit,
    onTopicClick: (PhoneHelpTopic) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // Only the bottom inset of contentPadding reaches the scaffold; its top, start and end values
    // are not passed on anywhere in this screen.
    PhoneHelpScaffold(
        title = stringResource(R.string.phone_help_title),
        onBack = onBack,
        modifier = modifier,
        subtitle = stringResource(R.string.phone_help_question),
        bottomPadding = contentPadding.calculateBottomPadding(),
    ) {
        SpeakButton(onClick = onSpeakClick)
        // The top padding of 10dp, rather than a Spacer, sets the gap between the speak button and
        // this hint, and the start padding indents the hint slightly from the button's edge.
        Text(
            text = stringResource(R.string.phone_help_example),
            style = MaterialTheme.typography.bodyLarge,
            color = InkSecondary,
            modifier = Modifier.padding(start = 8.dp, top = 10.dp),
        )
        Spacer(Modifier.height(20.dp))
        PhoneHelpSecondaryButton(
            text = stringResource(R.string.phone_help_write),
            onClick = onWriteClick,
            iconRes = R.drawable.ic_keyboard,
        )
        Spacer(Modifier.height(28.dp))
        // Marking this label as a heading lets screen readers jump to the topic section directly.
        Text(
            text = stringResource(R.string.phone_help_topics),
            style = MaterialTheme.typography.titleLarge.copy(fontSize = 21.sp),
            color = Ink,
            modifier = Modifier
                .padding(start = 4.dp)
                .semantics { heading() },
        )
        Spacer(Modifier.height(12.dp))
        TopicGrid(onTopicClick = onTopicClick)
    }
}

@Composable
private fun SpeakButton(onClick: () -> Unit) {
    // The shadow and the Surface use the same 28dp corner shape, so the shadow follows the rounded
    // outline; change both radii together.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 10.dp,
                shape = RoundedCornerShape(28.dp),
                ambientColor = SoftShadow.copy(alpha = 0.25f),
                spotColor = SoftShadow.copy(alpha = 0.35f),
            ),
        shape = RoundedCornerShape(28.dp),
        color = TealDeep,
        contentColor = Color.White,
    ) {
        PhoneHelpSpeakButtonContent()
    }
}

@Composable
private fun TopicGrid(
    onTopicClick: (PhoneHelpTopic) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Topics are laid out in enum declaration order, two per row; with five entries the rows
        // hold 2, 2 and 1 tiles, and a lone tile takes the full width because it is the only
        // weighted child in its row.
        PhoneHelpTopic.entries.chunked(2).forEach { rowTopics ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                rowTopics.forEach { topic ->
                    TopicTile(
                        topic = topic,
                        onClick = { onTopicClick(topic) },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                    )
                }
            }
        }
    }
}

@Composable
private fun TopicTile(
    topic: PhoneHelpTopic,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // As with the speak button, the shadow shape must match the Surface shape (24dp here) to stay
    // aligned with the tile's corners.
    Surface(
        onClick = onClick,
        modifier = modifier.shadow(
            elevation = 6.dp,
            shape = RoundedCornerShape(24.dp),
            ambientColor = SoftShadow.copy(alpha = 0.15f),
            spotColor = SoftShadow.copy(alpha = 0.2f),
        ),
        shape = RoundedCornerShape(24.dp),
        color = Color.White,
        contentColor = Ink,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(color = SkyAccent, shape = CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is decorative, so it has no content description; the label text below
                // it names the topic for accessibility.
                Icon(
                    painter = painterResource(topic.iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = TealDeep,
                )
            }
            Spacer(Modifier.height(10.dp))
            // No colour is set here, so the text takes Ink from the Surface's contentColor.
            Text(
                text = stringResource(topic.labelRes),
                style = MaterialTheme.typography.titleLarge.copy(fontSize = 20.sp),
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun PhoneHelpScreenPreview() {
    ZenvaliaTheme {
        PhoneHelpPreviewContent()
    }
}

/** The speak button's content: the microphone and its label, large and centred. */
@Composable
private fun PhoneHelpSpeakButtonContent() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 22.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Neither the icon nor the label sets a colour; both pick up white from the enclosing
        // Surface's contentColor through the local content colour.
        Icon(
            painter = painterResource(R.drawable.ic_mic),
            contentDescription = null,
            modifier = Modifier.size(40.dp),
        )
        // Inside a Row, this square spacer acts as a 14dp horizontal gap between the microphone
        // and its label.
        Spacer(Modifier.size(14.dp))
        Text(
            text = stringResource(R.string.phone_help_speak),
            style = MaterialTheme.typography.titleLarge.copy(fontSize = 28.sp),
        )
    }
}

@Composable
private fun PhoneHelpPreviewContent() {
    // All four callbacks are empty, so taps in the preview do nothing.
    PhoneHelpScreen(onBack = {}, onSpeakClick = {}, onWriteClick = {}, onTopicClick = {})
}
