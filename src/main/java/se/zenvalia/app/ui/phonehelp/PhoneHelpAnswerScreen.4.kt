package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.AnswerSourceType
import se.zenvalia.app.phonehelp.PreparedImage
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.InkSecondary
import se.zenvalia.app.ui.theme.SoftShadow

/**
 * One shape is shared by the shadow and the Surface so the drawn shadow follows the same 24 dp
 * corners as the card.
 */
private val CardShape = RoundedCornerShape(24.dp)

@Composable
private fun SourceLine(source: AnswerSourceType) {
    // The when has no else branch, so a new AnswerSourceType value will not compile until it is
    // given a label here.
    val label = stringResource(
        when (source) {
            AnswerSourceType.Manufacturer -> R.string.phone_help_source_manufacturer
            AnswerSourceType.ThirdPartyManual -> R.string.phone_help_source_manual
            AnswerSourceType.OtherWeb -> R.string.phone_help_source_web
        }
    )
    Text(
        text = label,
        style = MaterialTheme.typography.bodyMedium,
        color = InkSecondary,
        modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 10.dp)
    )
}

/**
 * Resultatskärmen för frågor utanför det appen kan svara på: frågekortet överst,
 * ett förklarande kort och en knapp för att ställa en teknikfråga i stället.
 */
@Composable
private fun OutOfScopeScreen(
    question: String,
    followUp: String?,
    image: PreparedImage,
    onBack: () -> Unit,
    onAskAboutTech: () -> Unit,
    contentPadding: PaddingValues,
) {
    // The bottom padding is the caller's bottom inset plus 24 dp, so the last element sits clear
    // of it; the loading and error screens use the same sum.
    PhoneHelpScaffold(
        title = stringResource(R.string.out_of_scope_title),
        goHome = onBack,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
    ) {
        QuestionCard(question, followUp, image)

        Spacer(modifier = Modifier.height(16.dp))

        // Kort med mjuk skugga som inte klipps av formen.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 6.dp,
                    shape = CardShape,
                    clip = false,
                    ambientColor = SoftShadow.copy(alpha = .15f),
                    spotColor = SoftShadow.copy(alpha = .2f),
                ),
            shape = CardShape,
            color = Color.White,
            contentColor = Ink,
        ) {
            Text(
                text = stringResource(R.string.out_of_scope_body),
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(20.dp),
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        // Besides going back, this button is the only way forward from this screen.
        PhoneHelpPrimaryButton(
            text = stringResource(R.string.out_of_scope_ask),
            onClick = onAskAboutTech
        )
    }
}

@Composable
private fun PhoneHelpLoadingScreen(
    onBack: () -> Unit,
    contentPadding: PaddingValues,
) {
    PhoneHelpScaffold(
        title = stringResource(R.string.phone_help_loading_title),
        goHome = onBack,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp
    ) {
        PhoneHelpLoadingContent()
    }
}

@Composable
private fun PhoneHelpErrorScreen(
    title: String,
    message: String,
    buttonText: String,
    onBack: () -> Unit,
    onButtonClick: () -> Unit,
    contentPadding: PaddingValues,
) {
    PhoneHelpScaffold(
        title = title,
        goHome = onBack,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
    ) {
        // Fixed 22 sp size and 30 sp line height override the theme's bodyLarge, so the message
        // keeps this size whatever the theme sets.
        Text(
            text = message,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 22.sp,
                lineHeight = 30.sp
            ),
            color = Ink,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 24.dp)
        )
        // No spacer is needed here because the message's 24 dp vertical padding already separates
        // it from the button.
        PhoneHelpPrimaryButton(text = buttonText, onClick = onButtonClick)
    }
}

@Composable
private fun ShowMeSection(
    text: String?,
    onShowMe: () -> Unit,
) {
    // Valfri förklarande text ovanför "Visa mig"-knappen.
    Spacer(modifier = Modifier.height(14.dp))
    // With null text, only the text and its 10 dp bottom gap are dropped; the 14 dp spacer above
    // still separates the button from the preceding content.
    if (text != null) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 20.sp, lineHeight = 27.sp),
            color = Ink,
            modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 10.dp),
        )
    }
    PhoneHelpPrimaryButton(
        text = stringResource(R.string.phone_help_answer_show_me),
        onClick = onShowMe,
        iconRes = R.drawable.ic_camera,
    )
}
