package se.zenvalia.app.ui.history

import se.zenvalia.app.phonehelp.PreparedImage

/** Laddningsstatus för en lagrad bild. */
internal sealed interface ImageState {

  /**
   * Holds no data, so one shared instance serves every load.
   */
  data object Loading : ImageState

  /**
   * A plain class, so equality is by identity, not image.
   */
  class Ready(val image: PreparedImage?) : ImageState
}
