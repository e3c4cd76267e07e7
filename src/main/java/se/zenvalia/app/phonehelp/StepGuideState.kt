package se.zenvalia.app.phonehelp

/**
 * Transition logic for "step by step" mode.
 */
data class StepGuideState(
    /** Index of the action currently shown. */
    val actionIndex: Int = 0,
    /** True while the user is unsure about the current step. */
    val stuck: Boolean = false,
    /** True once the whole process has been walked through. */
    val finished: Boolean = false,
) {
    /** True when the current action is the last one. */
    fun isLastAction(actionCount: Int): Boolean = actionIndex >= actionCount - 1

    /**
     * Advances one action. On the last action it only sets finished and keeps the index. Moving on
     * builds a fresh state, so stuck is cleared for the next step.
     */
    fun done(actionCount: Int): StepGuideState =
        if (isLastAction(actionCount)) {
            copy(finished = true)
        } else {
            StepGuideState(actionIndex = actionIndex + 1)
        }

    /** Marks the user as stuck on the current step. */
    fun notLikeThis(): StepGuideState = copy(stuck = true)

    /** Serialisable form, read back by [fromList]. */
    fun toList(): List<Int> = listOf(actionIndex, if (stuck) 1 else 0, if (finished) 1 else 0)

    companion object {
        /**
         * Step-by-step guiding needs an in-scope answer with a solution and
         * at least two actions.
         */
        fun canGuide(answer: PhoneHelpAnswer): Boolean =
            answer.inScope &&
                answer.nextAction != PhoneHelpNextAction.WriteProductName &&
                answer.outcome != AnswerOutcome.NoSolution &&
                GuideAction.from(answer).size >= 2

        // Missing entries default to 0, so a short or empty list gives the initial state.
        fun fromList(values: List<Int>): StepGuideState = StepGuideState(
            actionIndex = values.getOrElse(0) { 0 },
            stuck = values.getOrElse(1) { 0 } == 1,
            finished = values.getOrElse(2) { 0 } == 1,
        )
    }
}
