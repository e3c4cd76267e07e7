package se.zenvalia.app.phonehelp

/**
 * En åtgärd i guiden. Ett steg utan hur-du-gör-det-texter ger en åtgärd,
 * annars ger det en åtgärd per hur-du-gör-det-text.
 */
internal data class GuideAction(
    val stepIndex: Int,
    val stepCount: Int,
    val partIndex: Int,
    val partCount: Int,
    /** Texten som visas: stegets egen text, eller delstegets hur-du-gör-det-text. */
    val text: String,
    /**
     * Stegets text när åtgärden är ett hur-du-gör-det-delsteg, så att man ser *vad*
     * man gör. `null` när steget saknar delsteg.
     */
    val goal: String?,
    /** System-knappen som hör till steget. Samma på alla delsteg av ett steg. */
    val systemAction: SystemAction? = null,
    /** Pilen på skärmen för just detta delsteg, om någon. */
    val cameraAction: CameraAction? = null,
) {
    companion object {
        fun from(answer: PhoneHelpAnswer): List<GuideAction> {
            val stepCount = answer.steps.size
            // Each step becomes one or more actions, in step order and then part order. stepCount
            // counts steps, not actions, so it stays the same on every action.
            return answer.steps.flatMapIndexed { stepIndex, goal ->
                val howTos = answer.howToFor(stepIndex)
                val systemAction = answer.systemActionFor(stepIndex)
                if (howTos.isEmpty()) {
                    // Without how-to texts the step's own text is shown and goal stays null.
                    // partIndex 0 and partCount 1 make it read as a single part, with no camera
                    // action.
                    listOf(GuideAction(stepIndex, stepCount, 0, 1, goal, null, systemAction))
                } else {
                    // For example, a step with three how-to texts gives partIndex 0..2 with
                    // partCount 3, and all three share goal and systemAction.
                    howTos.mapIndexed { partIndex, text ->
                        GuideAction(
                            stepIndex, stepCount, partIndex, howTos.size, text,
                            goal = goal,
                            systemAction = systemAction,
                            cameraAction = answer.cameraActionFor(stepIndex, partIndex),
                        )
                    }
                }
            }
        }
    }
}
