package se.zenvalia.app.ui.phonehelp

import se.zenvalia.app.phonehelp.VisualTarget

/**
 * Maps normalized 0-1000 target coordinates back onto an image fitted
 * (aspect preserved) and centered inside a container.
 */
object TargetGeometry {
    fun fittedImageRect(containerWidth: Float, containerHeight: Float, imageWidth: Int, imageHeight: Int): FloatRect {
        // The smaller ratio makes the image fit both ways. Example: a 400x300 container and an
        // 800x400 image give scale 0.5, so 400x200 with top 50.
        val scale = minOf(containerWidth / imageWidth, containerHeight / imageHeight)
        val renderedWidth = imageWidth * scale
        val renderedHeight = imageHeight * scale
        return FloatRect(
            left = (containerWidth - renderedWidth) / 2f,
            top = (containerHeight - renderedHeight) / 2f,
            width = renderedWidth,
            height = renderedHeight
        )
    }

    fun targetPoint(
        containerWidth: Float,
        containerHeight: Float,
        imageWidth: Int,
        imageHeight: Int,
        target: VisualTarget
    ): Pair<Float, Float> {
        val rect = fittedImageRect(containerWidth, containerHeight, imageWidth, imageHeight)
        // A target of 500,500 lands at the center of the fitted image, not of the container.
        return Pair(
            rect.left + rect.width * target.x / VisualTarget.MAX,
            rect.top + rect.height * target.y / VisualTarget.MAX
        )
    }
}

/** A rectangle in pixels: its top-left corner and its size. */
data class FloatRect(val left: Float, val top: Float, val width: Float, val height: Float)
