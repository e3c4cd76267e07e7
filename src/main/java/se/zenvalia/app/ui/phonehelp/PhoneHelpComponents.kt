/*
 * Builds the shared Jetpack Compose layout and buttons for the phone-help screens.
 * PhoneHelpScaffold places a gradient header from PhoneHelpHeader above a content panel with
 * rounded top corners. The panel is pulled up by PanelOverlap, and the header adds the same amount
 * to its bottom padding so its text stays clear of the panel. Both button variants share
 * ButtonShape and ButtonContent, so they match in height, text style and icon spacing.
 */
package se.zenvalia.app.ui.phonehelp

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import se.zenvalia.app.R
import se.zenvalia.app.ui.theme.AppBackground
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.SkyTealMid
import se.zenvalia.app.ui.theme.SkyTealTop
import se.zenvalia.app.ui.theme.TealDeep

/**
 * The gradient starts at SkyTealTop, the same colour the scaffold paints over the status bar, so
 * the bar and header meet without a visible seam.
 */
private val HeaderBackground = Brush.verticalGradient(listOf(SkyTealTop, SkyTealMid))
private val PanelShape = RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp)
/**
 * Used both as the panel's negative offset and as extra header bottom padding, so the overlap and
 * the header's spacing stay in step when this value changes.
 */
private val PanelOverlap = 28.dp
private val ButtonShape = RoundedCornerShape(28.dp)

/**
 * Used by PhoneHelpPrimaryButton when enabled is false, with DisabledButtonContent for its text
 * and icon.
 */
val DisabledButtonBackground = Color(0xFFDCE2E5)
val DisabledButtonContent = Color(0xFF55606B)

/**
 * Gemensam skärmstomme: rubrik på en vertikal himmelsgradient följd av en innehållspanel med
 * rundade topphörn som överlappar rubriken. [title] visas alltid, [subtitle] är en valfri
 * andra rad och tillbakaknappen visas bara när [onBack] är satt.
 *
 * Med [imeAware] får innehållet utfyllnad för tangentbordet. [bottomPadding] läggs till under
 * panelens innehåll.
 */
@Composable
fun PhoneHelpScaffold(
    title: String,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    bottomPadding: Dp = 0.dp,
    scrollKey: Any? = null,
    imeAware: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Rullningsläget sparas och börjar om från toppen först när [scrollKey] byts.
    val scroll = rememberSaveable(scrollKey, saver = ScrollState.Saver) { ScrollState(0) }
    // The Spacer is declared after the Column, so it is drawn on top and covers scrolled content
    // as it passes under the status bar.
    Box(modifier = modifier.fillMaxSize().background(AppBackground)) {
        // Passing the plain Modifier to then adds nothing, so keyboard padding is applied only
        // when imeAware is true.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.statusBars)
                .then(if (imeAware) Modifier.imePadding() else Modifier)
                .verticalScroll(scroll),
        ) {
            // The header sits inside the scrolling column, so it scrolls away together with the
            // panel.
            PhoneHelpHeader(title = title, subtitle = subtitle, onBack = onBack)
            // offset moves only where the panel is drawn, not its measured size. The column
            // therefore still reserves room at the unshifted position, which leaves 28 dp of empty
            // space below the panel's end. The background is applied before the insets and
            // padding, so the rounded panel spans the full width while its content is inset by the
            // horizontal safe area plus 20 dp.
            Column(
                modifier = Modifier
                    .offset(y = -PanelOverlap)
                    .fillMaxWidth()
                    .background(AppBackground, PanelShape)
                    // Innehåll (kort, stora knappar) ska aldrig smita in under kant eller notch.
                    .windowInsetsPadding(
                        WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal),
                    )
                    .padding(start = 20.dp, top = 28.dp, end = 20.dp)
                    .padding(bottom = bottomPadding),
                content = content,
            )
        }
        // Täcker statusfältets yta med rubrikens toppfärg.
        Spacer(
            Modifier
                .fillMaxWidth()
                .windowInsetsTopHeight(WindowInsets.statusBars)
                .background(SkyTealTop),
        )
    }
}

/**
 * Stor mörk knapp med valfri ikon; gråtonad när den är avstängd.
 */
@Composable
fun PhoneHelpPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    @DrawableRes iconRes: Int? = null,
) {
    // With enabled set to false, Surface ignores clicks. The colours and shadow switch together,
    // so a disabled button is drawn flat and grey.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        shape = ButtonShape,
        color = if (enabled) TealDeep else DisabledButtonBackground,
        contentColor = if (enabled) Color.White else DisabledButtonContent,
        shadowElevation = if (enabled) 4.dp else 0.dp,
    ) {
        ButtonContent(text = text, iconRes = iconRes)
    }
}

/** Vit sekundärknapp med mörk kantlinje. */
@Composable
fun PhoneHelpSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int? = null,
) {
    // There is no enabled parameter, so this button always accepts clicks and always keeps the
    // same colours.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = ButtonShape,
        color = Color.White,
        contentColor = TealDeep,
        border = BorderStroke(2.dp, TealDeep),
    ) {
        ButtonContent(text = text, iconRes = iconRes)
    }
}

/**
 * Each button is at least 72 dp tall, which is above PhoneHelpSpec.MinimumTapTarget of 56 dp.
 * Content is centred both horizontally and vertically.
 */
@Composable
private fun ButtonContent(text: String, @DrawableRes iconRes: Int?) {
    Row(
        modifier = Modifier
            .heightIn(min = 72.dp)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon's contentDescription is null because the text beside it already labels the
        // button. The 12 dp gap is added only with an icon, so text-only buttons stay exactly
        // centred.
        if (iconRes != null) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
            )
            Spacer(Modifier.width(12.dp))
        }
        // Only the font size of titleLarge is replaced; its other properties are kept.
        Text(
            text = text,
            style = MaterialTheme.typography.titleLarge.copy(fontSize = 22.sp),
        )
    }
}

@Composable
private fun PhoneHelpHeader(title: String, subtitle: String?, onBack: (() -> Unit)?) {
    // The bottom padding is 28 + 28 = 56 dp. The panel covers 28 dp of it, which leaves 28 dp of
    // visible gradient under the title or subtitle.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(HeaderBackground)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal))
            .padding(start = 16.dp, end = 20.dp, top = 12.dp, bottom = 28.dp + PanelOverlap),
    ) {
        // With a back button, the title starts 12 dp + 52 dp button + 20 dp = 84 dp below the
        // header top. Without one, it starts 12 dp + 12 dp = 24 dp below.
        if (onBack != null) {
            BackButton(onClick = onBack)
            Spacer(Modifier.height(20.dp))
        } else {
            Spacer(Modifier.height(12.dp))
        }
        // The heading semantics let screen readers navigate directly to the screen title.
        Text(
            text = title,
            modifier = Modifier
                .padding(start = 4.dp)
                .semantics { heading() },
            color = Color.White,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.headlineSmall.copy(fontSize = 32.sp, lineHeight = 38.sp),
        )
        // Only null removes the subtitle; an empty string still adds the 6 dp spacer and an empty
        // text line.
        if (subtitle != null) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = subtitle,
                modifier = Modifier.padding(start = 4.dp),
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall.copy(fontSize = 22.sp, lineHeight = 28.sp),
            )
        }
    }
}

@Composable
private fun BackButton(onClick: () -> Unit) {
    // The button measures 24 dp icon + 2 × 14 dp padding = 52 dp square, with a fully rounded
    // shape.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(28.dp),
        color = Color(0xFFEFFAFB),
        contentColor = Ink,
        shadowElevation = 2.dp,
    ) {
        // Color.Unspecified keeps the drawable's own colours instead of tinting it with the
        // contentColor Ink. The string resource gives screen readers a label for the button.
        Icon(
            painter = painterResource(R.drawable.ic_bb_arrow_back),
            contentDescription = stringResource(R.string.back),
            modifier = Modifier.padding(14.dp).size(24.dp),
            tint = Color.Unspecified,
        )
    }
}

/** Shared measures of the phone-help screens. */
object PhoneHelpSpec {
    /** The smallest height of a control that is tapped. */
    val MinimumTapTarget = 56.dp
}
