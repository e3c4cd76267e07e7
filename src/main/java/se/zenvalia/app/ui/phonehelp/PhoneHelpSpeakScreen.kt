/*
 * Lets the user dictate a phone-help request and either confirm the recognised text or switch to
 * typing. The route composable owns one SpeechInput, keeps status, heard text and a
 * permanent-denial flag in saveable state, and passes them to the stateless screen, which picks
 * its content by status. Listening starts once on entry. If RECORD_AUDIO is missing, a permission
 * request runs first, and its result either starts listening or marks PermissionDenied. listen
 * then maps each SpeechOutcome onto the status through the setter callbacks. A resume effect and
 * the retry action restart listening, or open Settings when the denial is permanent.
 */
package se.zenvalia.app.ui.phonehelp

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import se.zenvalia.app.R
import se.zenvalia.app.speech.SpeechInput
import se.zenvalia.app.speech.SpeechOutcome
import se.zenvalia.app.speech.createSpeechInput
import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.InkSecondary
import se.zenvalia.app.ui.theme.TealDeep

/**
 * "Tala in"-skärmen: börjar lyssna när den visas, ber om mikrofonbehörighet
 * vid behov och erbjuder alltid "Skriv istället" när något går fel.
 */
@Composable
fun PhoneHelpSpeakRoute(
    onBack: () -> Unit,
    onConfirm: (String) -> Unit,
    onWriteInstead: () -> Unit,
    title: String = stringResource(R.string.phone_help_speak_title),
    contentPadding: PaddingValues = PaddingValues(),
) {
    val context = LocalContext.current
    // Created once for the route's lifetime in composition, so every listen call and cancel
    // reaches the same SpeechInput.
    val speechInput = remember { createSpeechInput(context) }
    // The key is the remembered instance, which never changes, so destroy runs only when the route
    // leaves composition.
    DisposableEffect(speechInput) { onDispose { speechInput.destroy() } }

    // Starting is the initial value. When it or Listening is restored after recreation, the
    // LaunchedEffect below starts a new listening pass.
    var status by rememberSaveable { mutableStateOf(SpeakStatus.Starting) }
    // Kept across recreation so the Heard content and onConfirm still have the text.
    var heardText by rememberSaveable { mutableStateOf("") }
    // rememberSaveable: värdet överlever att aktiviteten återskapas, t.ex. vid rotation.
    var permanentlyDenied by rememberSaveable { mutableStateOf(false) }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            // The request was granted, so listening starts at once without checking the permission
            // again.
            listen(speechInput, { status = it }, { heardText = it })
        } else {
            // Visar systemet ingen förklaring längre räknas nekandet som
            // permanent, och användaren hänvisas till Inställningar.
            val activity = context.findActivity()
            // If no Activity is found, the flag stays false, so retry asks for the permission
            // again instead of opening Settings.
            permanentlyDenied = activity != null &&
                !ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.RECORD_AUDIO,
                )
            // The flag is set before the status, so the first PermissionDenied rendering already
            // picks the matching retry label and hint.
            status = SpeakStatus.PermissionDenied
        }
    }

    // Shared by the initial effect and the retry action. It checks the permission each time, so a
    // permission revoked in between leads back to the request.
    val startListening = {
        if (context.hasRecordAudioPermission()) {
            listen(speechInput, { status = it }, { heardText = it })
        } else {
            // Behörigheten efterfrågas först när skärmen ska lyssna.
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    // Keyed on Unit, so this runs once per entry into composition. Restored results such as Heard
    // or NoSpeech do not restart listening, so the user keeps what is shown.
    LaunchedEffect(Unit) {
        if (status == SpeakStatus.Starting || status == SpeakStatus.Listening) {
            startListening()
        }
    }

    // Har behörigheten getts (t.ex. i Inställningar) medan skärmen var
    // pausad, börjar lyssningen igen när skärmen återupptas.
    LifecycleResumeEffect(Unit) {
        // Only PermissionDenied reacts here, so resuming never interrupts a result or a running
        // session.
        if (
            status == SpeakStatus.PermissionDenied &&
            context.hasRecordAudioPermission()
        ) {
            listen(speechInput, { status = it }, { heardText = it })
        }
        // Nothing is acquired on resume, so there is nothing to release.
        onPauseOrDispose { }
    }

    // Back and write-instead call cancel on the speech input before handing control to the caller.
    // Confirm passes the current heardText.
    PhoneHelpSpeakScreen(
        status = status,
        heardText = heardText,
        permissionPermanentlyDenied = permanentlyDenied,
        onBack = {
            speechInput.cancel()
            onBack()
        },
        onConfirm = { onConfirm(heardText) },
        onRetry = {
            if (status == SpeakStatus.PermissionDenied && permanentlyDenied) {
                // After a permanent denial the system dialog no longer appears, so Settings is the
                // only route. Returning from Settings triggers the resume check above.
                openAppSettings(context)
            } else {
                // Covers Heard, NoSpeech, Failed and a non-permanent denial. In the last case
                // startListening launches the request again.
                startListening()
            }
        },
        onWriteInstead = {
            speechInput.cancel()
            onWriteInstead()
        },
        title = title,
        contentPadding = contentPadding,
    )
}

/**
 * Holds no state of its own, so any status can be shown directly, as in the previews.
 */
@Composable
fun PhoneHelpSpeakScreen(
    status: SpeakStatus,
    heardText: String,
    permissionPermanentlyDenied: Boolean,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
    onRetry: () -> Unit,
    onWriteInstead: () -> Unit,
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.phone_help_speak_title),
    contentPadding: PaddingValues = PaddingValues(),
) {
    PhoneHelpScaffold(
        title = title,
        onBack = onBack,
        modifier = modifier,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
    ) {
        when (status) {
            // Starting and Listening look the same; the status difference only affects whether the
            // route restarts listening.
            SpeakStatus.Starting, SpeakStatus.Listening -> ListeningContent()
            SpeakStatus.Heard -> HeardContent(
                heardText = heardText,
                onConfirm = onConfirm,
                onRetry = onRetry,
            )
            SpeakStatus.NoSpeech -> MessageContent(
                text = stringResource(R.string.phone_help_speak_no_speech),
                retryLabel = stringResource(R.string.phone_help_speak_retry),
                onRetry = onRetry,
                onWriteInstead = onWriteInstead,
            )
            // With permanent denial the button reads "open settings" and a settings hint appears.
            // Otherwise it is a plain retry with no hint.
            SpeakStatus.PermissionDenied -> MessageContent(
                text = stringResource(R.string.phone_help_speak_permission_denied),
                retryLabel = stringResource(
                    if (permissionPermanentlyDenied) {
                        R.string.phone_help_speak_open_settings
                    } else {
                        R.string.phone_help_speak_retry
                    },
                ),
                onRetry = onRetry,
                onWriteInstead = onWriteInstead,
                secondaryText = if (permissionPermanentlyDenied) {
                    stringResource(R.string.phone_help_speak_permission_settings_hint)
                } else {
                    null
                },
            )
            // A null retryLabel hides the retry button, leaving only "write instead". onRetry is
            // passed but is never reachable from this state.
            SpeakStatus.Unavailable -> MessageContent(
                text = stringResource(R.string.phone_help_speak_unavailable),
                retryLabel = null,
                onRetry = onRetry,
                onWriteInstead = onWriteInstead,
            )
            SpeakStatus.Failed -> MessageContent(
                text = stringResource(R.string.phone_help_speak_failed),
                retryLabel = stringResource(R.string.phone_help_speak_retry),
                onRetry = onRetry,
                onWriteInstead = onWriteInstead,
            )
        }
    }
}

@Composable
private fun ListeningContent() {
    // En mjuk puls runt mikrofonen medan appen lyssnar.
    val pulse = rememberInfiniteTransition(label = "lyssnar")
    // Scale goes from 1 to 1.08 in 900 ms and back again, so one full breath takes 1800 ms.
    val scale by pulse.animateFloat(
        initialValue = 1f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(900),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "puls",
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // scale comes before background, so the drawn circle grows to about 151 dp while the
        // layout keeps 140 dp and nothing around it moves.
        Box(
            modifier = Modifier
                .size(140.dp)
                .scale(scale)
                .background(TealDeep, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Decorative, because the headline below already tells screen readers that the app is
            // listening.
            Icon(
                painter = painterResource(R.drawable.ic_mic),
                contentDescription = null,
                modifier = Modifier.size(72.dp),
                tint = Color.White,
            )
        }
        Spacer(Modifier.height(28.dp))
        Text(
            text = stringResource(R.string.phone_help_speak_listening),
            style = MaterialTheme.typography.headlineSmall.copy(
                fontSize = 30.sp,
                lineHeight = 36.sp,
            ),
            color = Ink,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            // liveRegion låter skärmläsare meddela tillståndsbytet utan att flytta fokus.
            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = stringResource(R.string.phone_help_speak_listening_hint),
            style = MaterialTheme.typography.bodyLarge,
            color = InkSecondary,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun HeardContent(
    heardText: String,
    onConfirm: () -> Unit,
    onRetry: () -> Unit,
) {
    // Emits straight into the scaffold's content without its own Column, so spacing comes only
    // from the Spacers here.
    Text(
        text = stringResource(R.string.phone_help_speak_heard),
        style = MaterialTheme.typography.titleLarge,
        color = Ink,
        modifier = Modifier.padding(start = 4.dp),
    )
    Spacer(Modifier.height(10.dp))
    // The live region makes screen readers announce the recognised text as soon as it appears.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { liveRegion = LiveRegionMode.Polite },
        shape = RoundedCornerShape(24.dp),
        color = Color.White,
        contentColor = Ink,
    ) {
        Text(
            text = heardText,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 22.sp,
                lineHeight = 30.sp,
            ),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 18.dp),
        )
    }
    Spacer(Modifier.height(24.dp))
    // Leads to the route's onConfirm, which passes heardText on to the caller.
    PhoneHelpPrimaryButton(
        text = stringResource(R.string.phone_help_speak_confirm),
        onClick = onConfirm,
        iconRes = R.drawable.ic_check,
    )
    Spacer(Modifier.height(12.dp))
    // In the Heard state the route's onRetry calls startListening, and listen then replaces the
    // status with Listening.
    PhoneHelpSecondaryButton(
        text = stringResource(R.string.phone_help_speak_retry),
        onClick = onRetry,
        iconRes = R.drawable.ic_mic,
    )
}

/**
 * Shared layout for every non-listening, non-heard status: a message, optional hint, optional
 * retry, and a write-instead button.
 */
@Composable
private fun MessageContent(
    text: String,
    retryLabel: String?,
    onRetry: () -> Unit,
    onWriteInstead: () -> Unit,
    secondaryText: String? = null,
) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodyLarge.copy(
            fontSize = 22.sp,
            lineHeight = 30.sp,
        ),
        color = Ink,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 20.dp)
            .semantics { liveRegion = LiveRegionMode.Polite },
    )
    // Only the permanent-denial case passes secondaryText.
    if (secondaryText != null) {
        Text(
            text = secondaryText,
            style = MaterialTheme.typography.bodyLarge,
            color = InkSecondary,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 8.dp, bottom = 20.dp),
        )
    }
    // The retry button and its spacer are shown or hidden together, so without retry the
    // write-instead button sits right under the message.
    if (retryLabel != null) {
        PhoneHelpPrimaryButton(
            text = retryLabel,
            onClick = onRetry,
            iconRes = R.drawable.ic_mic,
        )
        Spacer(Modifier.height(12.dp))
    }
    // Shown in every message state, so typing is always possible.
    PhoneHelpSecondaryButton(
        text = stringResource(R.string.phone_help_speak_write_instead),
        onClick = onWriteInstead,
        iconRes = R.drawable.ic_keyboard,
    )
}

/**
 * Startar taligenkänningen och mappar varje utfall till exakt en [SpeakStatus].
 */
private fun listen(
    speechInput: SpeechInput,
    setStatus: (SpeakStatus) -> Unit,
    setHeardText: (String) -> Unit,
) {
    // Set before start, so a callback that fires synchronously inside start still overrides
    // Listening with its outcome.
    setStatus(SpeakStatus.Listening)
    speechInput.start { outcome ->
        when (outcome) {
            is SpeechOutcome.Heard -> {
                // Only Heard writes text. Every other outcome leaves the previous heardText
                // unchanged, and it is simply not displayed.
                setHeardText(outcome.text)
                setStatus(SpeakStatus.Heard)
            }
            SpeechOutcome.NoSpeech -> setStatus(SpeakStatus.NoSpeech)
            // A denial reported by the recogniser does not change permanentlyDenied, so the label
            // depends on the last launcher result, or false.
            SpeechOutcome.PermissionDenied -> setStatus(SpeakStatus.PermissionDenied)
            SpeechOutcome.Unavailable -> setStatus(SpeakStatus.Unavailable)
            SpeechOutcome.Failed -> setStatus(SpeakStatus.Failed)
        }
    }
}

/**
 * True only for PERMISSION_GRANTED; any other result counts as missing.
 */
private fun Context.hasRecordAudioPermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
        PackageManager.PERMISSION_GRANTED

/**
 * Walks the baseContext chain until it finds an Activity. It returns null when the chain ends at a
 * context that is not a ContextWrapper.
 */
private fun Context.findActivity(): Activity? {
    var current = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/** Öppnar appens detaljsida i Androids Inställningar. */
private fun openAppSettings(context: Context) {
    // The "package" URI selects this app's details page. FLAG_ACTIVITY_NEW_TASK allows the start
    // even when the context is not an Activity.
    context.startActivity(
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context.packageName, null),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}

/**
 * Renders the pulsing listening layout with no heard text.
 */
@Preview(showBackground = true, name = "Tala in — lyssnar (sv)")
@Composable
private fun PhoneHelpSpeakListeningPreview() {
    ZenvaliaTheme {
        PhoneHelpSpeakScreen(
            status = SpeakStatus.Listening,
            heardText = "",
            permissionPermanentlyDenied = false,
            onBack = {},
            onConfirm = {},
            onRetry = {},
            onWriteInstead = {},
        )
    }
}

/**
 * Renders the confirm layout with a sample sentence to check wrapping in the white card.
 */
@Preview(showBackground = true, name = "Tala in — hört (sv)")
@Composable
private fun PhoneHelpSpeakHeardPreview() {
    ZenvaliaTheme {
        PhoneHelpSpeakScreen(
            status = SpeakStatus.Heard,
            heardText = "Jag behöver hjälp med ett meddelande.",
            permissionPermanentlyDenied = false,
            onBack = {},
            onConfirm = {},
            onRetry = {},
            onWriteInstead = {},
        )
    }
}
