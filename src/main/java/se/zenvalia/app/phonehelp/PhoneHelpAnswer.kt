/*
 * Holds one help answer whose step texts have parallel per-step lists of how-to lines, camera
 * actions and system actions, matched by step index and, for camera actions, by how-to line index.
 * sanitized() trims and caps these lists together so the positions stay aligned, and returns null
 * when an in-scope answer has no usable step.
 */
package se.zenvalia.app.phonehelp

data class PhoneHelpAnswer(
    val title: String,
    val steps: List<String>,
    val extraHint: String? = null,
    val nextAction: PhoneHelpNextAction = PhoneHelpNextAction.None,
    val visualHelpText: String? = null,
    val visualTarget: VisualTarget? = null,
    val howTo: List<List<String>> = emptyList(),
    val inScope: Boolean = true,
    val systemActions: List<SystemAction?> = emptyList(),
    val sourceType: AnswerSourceType? = null,
    val howToActions: List<List<CameraAction?>> = emptyList(),
    val caseContext: CaseContext? = null,
    val outcome: AnswerOutcome = AnswerOutcome.Solution,
) {
    /** Falskt för WriteProductName-svar och för svar utan lösning. */
    val canHaveWorked: Boolean
        get() = nextAction != PhoneHelpNextAction.WriteProductName &&
            outcome != AnswerOutcome.NoSolution

    /**
     * Both indices are bounds-checked, so an out-of-range step or part gives null instead of
     * throwing.
     */
    fun cameraActionFor(step: Int, part: Int): CameraAction? =
        howToActions.getOrNull(step)?.getOrNull(part)

    fun howToFor(index: Int): List<String> = howTo.getOrNull(index).orEmpty()

    fun systemActionFor(index: Int): SystemAction? = systemActions.getOrNull(index)

    /**
     * Sanerar svaret: blanka steg faller bort och högst MAX_STEPS steg samt
     * MAX_HOW_TO how-to-rader per steg behålls. Null om inget giltigt steg
     * finns kvar.
     */
    fun sanitized(): PhoneHelpAnswer? {
        // Out-of-scope answers skip the MAX_STEPS cap and never return null, even when no steps
        // remain.
        if (!inScope) {
            // OutOfScope: bara titel och steg behålls, utan how-to, metoder eller källa.
            return copy(
                title = title.trim(),
                steps = steps.map { it.trim() }.filter { it.isNotEmpty() },
                howTo = emptyList(),
                systemActions = emptyList(),
                sourceType = null,
                howToActions = emptyList(),
            )
        }
        // Original indices are kept so the parallel lists are read at the positions of the
        // surviving steps; steps ["a", " ", "b"] keep indices 0 and 2.
        val stepIndices = steps.indices
            .filter { index -> steps[index].isNotBlank() }
            .take(MAX_STEPS)
        val stepTexts = stepIndices.map { index -> steps[index].trim() }
        if (stepTexts.isEmpty()) {
            return null
        }
        // Each how-to line is paired with its camera action before filtering, so dropping the
        // blank middle line of ["x", "", "y"] keeps actions 0 and 2 with x and y.
        val texts = stepIndices.map { index ->
            howToFor(index)
                .mapIndexed { part, it -> it.trim() to cameraActionFor(index, part) }
                .filter { (it, _) -> it.isNotEmpty() }
                .take(MAX_HOW_TO)
        }

        // A ShowMe answer always gets help text, with the default used when it is blank.
        val helpText = when (nextAction) {
            PhoneHelpNextAction.ShowMe ->
                visualHelpText?.trim()?.takeIf { it.isNotEmpty() }
                    ?: DEFAULT_VISUAL_HELP_TEXT
            PhoneHelpNextAction.None, PhoneHelpNextAction.WriteProductName -> null
        }
        val visualTarget = visualTarget?.let {
            // A target is dropped when it is invalid or the answer asks for a product name.
            if (!it.isValid() || nextAction == PhoneHelpNextAction.WriteProductName) {
                null
            } else {
                it.copy(label = it.label.trim().ifEmpty { VisualTarget.DEFAULT_LABEL })
            }
        }

        // A whole list is emptied when it holds no how-to text or no action, so empty means
        // absent.
        return PhoneHelpAnswer(
            title = title.trim().ifEmpty { DEFAULT_TITLE },
            steps = stepTexts,
            extraHint = extraHint?.trim()?.takeIf { it.isNotEmpty() },
            nextAction = nextAction,
            visualHelpText = helpText,
            visualTarget = visualTarget,
            howTo = if (texts.any { it.isNotEmpty() }) texts.map { row -> row.map { it.first } } else emptyList(),
            inScope = true,
            // Indexerade mot de giltiga stegen; saknade metoder blir null så att
            // ingen position förskjuts mot fel steg.
            systemActions = stepIndices.map { index -> systemActionFor(index) }
                .takeIf { actions -> actions.any { it != null } }
                .orEmpty(),
            sourceType = sourceType,
            // Serien följer texterna rad för rad, efter samma filter och tak.
            howToActions = if (texts.any { row -> row.any { it.second != null } }) {
                // A kept line without an action holds null, so each row matches its how-to row.
                texts.map { row -> row.map { it.second } }
            } else {
                emptyList()
            },
            caseContext = caseContext,
            outcome = outcome,
        )
    }

    companion object {
        const val MAX_STEPS = 4
        const val MAX_HOW_TO = 5
        const val DEFAULT_TITLE = "Prova detta"
        const val DEFAULT_VISUAL_HELP_TEXT =
            "Ta en bild av det du ser på skärmen så hjälper jag dig vidare."
    }
}
