/*
 * Shows the preview of a prepared image and, when a target is given, draws a ring and a label tag
 * over it. The preview bitmap is what gets drawn, but the sizing and the marker placement use the
 * pixel size of image.image. The marker is drawn inside the image's own draw pass, after the
 * picture, so it is clipped to the same rounded shape and uses the same pixel space. The
 * accessibility text names the target's label when there is one.
 */
package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import se.zenvalia.app.phonehelp.PreparedImage
import se.zenvalia.app.phonehelp.VisualTarget

/**
 * The image with the target marker and its label drawn on top of it. Where the
 * marker goes is decided by [TargetGeometry].
 */
@Composable
fun VisualTargetImage(
    image: PreparedImage,
    target: VisualTarget?,
    modifier: Modifier = Modifier,
    maxHeightFraction: Float = 0.5f,
) {
    // Keyed on image, so the bitmap is converted again only when a different image is passed in.
    val bitmap = remember(image) { image.preview.asImageBitmap() }
    val measurer = rememberTextMeasurer()
    val labelStyle = TextStyle(
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
    )
    // For example, an 800dp tall screen with the default 0.5 gives a 400dp cap.
    val maxImageHeight = (LocalConfiguration.current.screenHeightDp * maxHeightFraction).dp
    val imageWidth = image.image.width
    val imageHeight = image.image.height

    // Inside here, maxWidth is the width actually available. For example, 360dp across with a
    // 1000×2000 image needs 720dp, which the 400dp cap then limits.
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // At most the given fraction of the screen height, and no taller than
        // the image needs at the available width.
        val height = minOf(
            maxImageHeight,
            maxWidth * imageHeight / imageWidth,
        )

        // The Image gets no description of its own because the semantics block below supplies one
        // that depends on the target.
        Image(
            bitmap = bitmap,
            contentDescription = null,
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .clip(RoundedCornerShape(20.dp))
                .semantics {
                    contentDescription = target?.let {
                        "Bilden du skickade, med en markering: ${it.label}"
                    } ?: "Bilden du skickade"
                }
                .drawWithContent {
                    // The picture is drawn first so that the ring and tag appear on top of it.
                    drawContent()
                    if (target == null) return@drawWithContent

                    // The size passed in is this draw scope's size in pixels, so the point that
                    // comes back is used directly as a drawing offset.
                    val (pointX, pointY) = TargetGeometry.targetPoint(
                        containerWidth = size.width,
                        containerHeight = size.height,
                        imageWidth = imageWidth,
                        imageHeight = imageHeight,
                        target = target,
                    )
                    val point = Offset(pointX, pointY)

                    // A red ring with a white outline around the target point.
                    val radius = 23.dp.toPx()
                    // The 9dp white stroke under the 5dp red one shows 2dp of white on each side
                    // of the red ring.
                    drawCircle(Color.White, radius, point, style = Stroke(9.dp.toPx()))
                    drawCircle(MarkerRed, radius, point, style = Stroke(5.dp.toPx()))

                    // The label is measured again on every draw pass, and the tag is sized from
                    // that result.
                    val text = measurer.measure(target.label, labelStyle)
                    val labelPadding = 12.dp.toPx()
                    val tag = Size(
                        width = text.size.width + labelPadding * 2f,
                        height = text.size.height + 6.dp.toPx() * 2f,
                    )
                    // The label goes right of the ring, or left of it when it
                    // would not fit inside the image.
                    val gap = 10.dp.toPx()
                    // At density 1, with a 1000px width, point.x 900, radius 23, gap 10 and tag
                    // width 120, the right side needs 1053px. That is too wide, so the tag starts
                    // at 747 on the left.
                    val x = if (point.x + radius + gap + tag.width <= size.width) {
                        point.x + radius + gap
                    } else {
                        point.x - radius - gap - tag.width
                    }
                    // The tag is centred on the point vertically. The coerceAtLeast(0f) keeps the
                    // range valid when the tag is taller than the image, which pins it to the top.
                    val y = (point.y - tag.height / 2f)
                        .coerceIn(0f, (size.height - tag.height).coerceAtLeast(0f))
                    // If the left placement would also run past the edge, the tag is held at 0.
                    val tagTopLeft = Offset(x.coerceAtLeast(0f), y)

                    // A white halo behind the label tag.
                    drawRoundRect(
                        color = Color.White,
                        topLeft = tagTopLeft - Offset(2.dp.toPx(), 2.dp.toPx()),
                        size = Size(tag.width + 4.dp.toPx(), tag.height + 4.dp.toPx()),
                        cornerRadius = CornerRadius(tag.height),
                    )
                    // A corner radius equal to the tag height fully rounds both ends. The halo
                    // drawn above is 2dp larger on every side.
                    drawRoundRect(
                        color = MarkerRed,
                        topLeft = tagTopLeft,
                        size = tag,
                        cornerRadius = CornerRadius(tag.height),
                    )
                    // The text is offset by the same padding that was added to the tag size, so it
                    // sits centred inside the tag.
                    drawText(
                        textLayoutResult = text,
                        topLeft = tagTopLeft + Offset(labelPadding, 6.dp.toPx()),
                    )
                },
        )
    }
}

// Colour of the marker ring and the label tag.
private val MarkerRed = Color(0xFFE5484D)
