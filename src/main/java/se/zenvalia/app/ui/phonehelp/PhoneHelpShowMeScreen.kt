/*
 * Lets the user supply one photo, either by taking a camera picture into a cache file or by
 * picking one from the system photo picker, then turns it into a PreparedImage with ImagePreparer
 * and offers a preview to accept or discard. PhoneHelpShowMeRoute owns the launchers and transient
 * state and passes plain values and callbacks to PhoneHelpShowMeScreen, which shows a spinner, the
 * preview or the choice buttons. The prepared image itself lives with the caller, flowing out
 * through onImageReady and back in as pendingImage. The route keeps only progress, an error
 * message id and the path of the pending camera file.
 */
package se.zenvalia.app.ui.phonehelp

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.CancellationException
import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.ImagePreparer
import se.zenvalia.app.phonehelp.PreparedImage
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.InkSecondary
import se.zenvalia.app.ui.theme.TealDeep

private const val TAG = "ShowMe"

/**
 * Wires the camera and picker results into prepare, and turns openCameraDirectly into a single
 * automatic camera launch.
 */
@Composable
fun PhoneHelpShowMeRoute(
    pendingImage: PreparedImage?,
    onImageReady: (PreparedImage?) -> Unit,
    onUseImage: () -> Unit,
    onBack: () -> Unit,
    title: String = stringResource(R.string.phone_help_show_me_title),
    contentPadding: PaddingValues = PaddingValues(),
    openCameraDirectly: Boolean = false,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Plain remember, not saveable, so after recreation this starts false again; the coroutine
    // that would reset it belongs to a scope that ends with the composition.
    var preparing by remember { mutableStateOf(false) }
    // A resource id rather than text, so it can be saved across recreation and resolved with
    // stringResource at display time.
    var messageRes by rememberSaveable { mutableStateOf<Int?>(null) }
    // Saved so that, if the activity is recreated while the camera app is open, the result
    // callback can still find the file the camera wrote to.
    var cameraPath by rememberSaveable { mutableStateOf<String?>(null) }
    // Saved guard that limits openCameraDirectly to one automatic launch, even after recreation.
    var cameraOpened by rememberSaveable { mutableStateOf(false) }

    // Clears any old message and shows the spinner, then prepares the image in the composition's
    // scope. A success goes to onImageReady and a failure sets the error message. The finally
    // block removes the temporary camera file and hides the spinner on success, failure or
    // cancellation.
    fun prepare(uri: Uri, deleteAfter: File? = null) {
        preparing = true
        messageRes = null
        scope.launch {
            try {
                onImageReady(ImagePreparer.prepare(context.contentResolver, uri))
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                // Only the exception class is logged, not its message.
                Log.w(TAG, "Bilden kunde inte förberedas: ${error.javaClass.simpleName}")
                messageRes = R.string.phone_help_show_me_failed
            } finally {
                deleteAfter?.delete()
                preparing = false
            }
        }
    }

    // With no recorded path there is no pending file to handle, so the result is ignored. The path
    // is cleared before branching so the same file is never processed twice.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val path = cameraPath ?: return@rememberLauncherForActivityResult
        val file = File(path)
        cameraPath = null
        // A zero-length file counts as a failed capture even if saved is true, and it is deleted
        // instead of prepared.
        if (saved && file.length() > 0L) {
            // The file is passed as deleteAfter so the cache copy is removed once preparation
            // ends.
            prepare(cameraUri(context, file), file)
        } else {
            file.delete()
        }
    }
    // The uri is null when the user closes the picker, in which case the screen stays as it was.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) prepare(uri)
    }
    // The path is recorded before launching so the result callback can find the file. If no app
    // can take pictures, the empty file and path are discarded and the no-camera message is shown.
    val launchCamera = {
        val file = newCameraFile(context)
        cameraPath = file.absolutePath
        try {
            takePicture.launch(cameraUri(context, file))
        } catch (e: ActivityNotFoundException) {
            file.delete()
            cameraPath = null
            messageRes = R.string.phone_help_show_me_no_camera
        }
    }

    // Keyed on openCameraDirectly; it is skipped when an image is already waiting for review.
    LaunchedEffect(openCameraDirectly) {
        if (openCameraDirectly && !cameraOpened && pendingImage == null) {
            cameraOpened = true
            launchCamera()
        }
    }

    PhoneHelpShowMeScreen(
        pendingImage = pendingImage,
        preparing = preparing,
        message = messageRes?.let { stringResource(it) },
        onTakePicture = launchCamera,
        onPickImage = { pickImage.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
        onUseImage = onUseImage,
        onChooseOther = { onImageReady(null) },
        onBack = onBack,
        title = title,
        contentPadding = contentPadding,
    )
}

@Composable
fun PhoneHelpShowMeScreen(
    pendingImage: PreparedImage?,
    preparing: Boolean,
    message: String?,
    onTakePicture: () -> Unit,
    onPickImage: () -> Unit,
    onUseImage: () -> Unit,
    onChooseOther: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.phone_help_show_me_title),
    contentPadding: PaddingValues = PaddingValues(),
) {
    // The bottom padding adds 24dp to the caller's inset, for example a 48dp navigation bar gives
    // 72dp.
    PhoneHelpScaffold(
        title = if (pendingImage != null) stringResource(R.string.phone_help_show_me_preview_title) else title,
        onBack = onBack,
        modifier = modifier,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
    ) {
        // Preparing is checked first, so the spinner replaces a still-set older preview while a
        // new image is processed.
        when {
            preparing -> PreparingContent()
            pendingImage != null -> PreviewContent(pendingImage, onUseImage, onChooseOther)
            else -> ChooseContent(message, onTakePicture, onPickImage)
        }
    }
}

/**
 * Emits its children straight into the scaffold's content, after the icon and intro column.
 */
@Composable
private fun ChooseContent(
    message: String?,
    onTakePicture: () -> Unit,
    onPickImage: () -> Unit,
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(104.dp)
                .background(TealDeep, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_camera),
                contentDescription = null,
                modifier = Modifier.size(52.dp),
                tint = Color.White,
            )
        }
        Spacer(Modifier.height(20.dp))
        Text(
            text = stringResource(R.string.phone_help_show_me_intro),
            color = Ink,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 8.dp),
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 22.sp, lineHeight = 30.sp),
        )
    }
    // Only shown after a failure. The polite live region lets screen readers announce it without
    // interrupting.
    if (message != null) {
        Text(
            text = message,
            color = Ink,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .semantics { liveRegion = LiveRegionMode.Polite },
        )
    }
    Spacer(Modifier.height(24.dp))
    PhoneHelpPrimaryButton(
        text = stringResource(R.string.phone_help_show_me_take),
        onClick = onTakePicture,
        iconRes = R.drawable.ic_camera,
    )
    Spacer(Modifier.height(12.dp))
    PhoneHelpSecondaryButton(
        text = stringResource(R.string.phone_help_show_me_pick),
        onClick = onPickImage,
        iconRes = R.drawable.ic_image,
    )
}

@Composable
private fun PreparingContent() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(modifier = Modifier.size(64.dp), color = TealDeep, strokeWidth = 6.dp)
        Spacer(Modifier.height(20.dp))
        Text(
            text = stringResource(R.string.phone_help_show_me_preparing),
            color = Ink,
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 21.sp),
        )
    }
}

@Composable
private fun PreviewContent(
    image: PreparedImage,
    onUseImage: () -> Unit,
    onChooseOther: () -> Unit,
) {
    // Keyed on image so the bitmap conversion runs once per prepared image, not on every
    // recomposition.
    val previewBitmap = remember(image) { image.preview.asImageBitmap() }
    // Caps the preview at 45% of screen height, for example 360dp on an 800dp-tall screen;
    // ContentScale.Fit keeps the whole picture visible inside it.
    val imageMaxHeight = (LocalConfiguration.current.screenHeightDp * 0.45f).dp
    Image(
        bitmap = previewBitmap,
        contentDescription = stringResource(R.string.phone_help_show_me_preview_description),
        contentScale = ContentScale.Fit,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = imageMaxHeight)
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White),
    )
    Text(
        text = stringResource(R.string.phone_help_show_me_privacy),
        color = InkSecondary,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 16.dp),
        style = MaterialTheme.typography.bodyLarge.copy(fontSize = 17.sp, lineHeight = 23.sp),
    )
    PhoneHelpPrimaryButton(
        text = stringResource(R.string.phone_help_show_me_use),
        onClick = onUseImage,
        iconRes = R.drawable.ic_check,
    )
    Spacer(Modifier.height(12.dp))
    PhoneHelpSecondaryButton(
        text = stringResource(R.string.phone_help_show_me_other),
        onClick = onChooseOther,
        iconRes = R.drawable.ic_camera,
    )
}

/**
 * Deletes every earlier file in the cache camera folder first, so leftovers from abandoned
 * captures do not pile up. It only builds a millisecond-stamped path and does not create the file;
 * the camera app writes it.
 */
private fun newCameraFile(context: Context): File {
    val directory = File(context.cacheDir, "camera").apply { mkdirs() }
    directory.listFiles()?.forEach { it.delete() }
    return File(directory, "bild-${System.currentTimeMillis()}.jpg")
}

/**
 * FileProvider.getUriForFile needs a provider registered under this package-based authority whose
 * paths cover the cache camera folder. The camera app writes through this content URI instead of a
 * raw file path.
 */
private fun cameraUri(context: Context, file: File): Uri =
    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
