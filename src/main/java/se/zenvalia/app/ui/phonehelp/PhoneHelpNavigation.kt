/*
 * Builds the nested navigation graph for the phone help flow, whose screens cover asking a
 * question by voice or text, showing the answer, asking follow-ups, and getting help from a
 * picture with an optional description. Every destination gets the same PhoneHelpViewModel, scoped
 * to the graph's own back stack entry, so the question, context type, pending image, result and
 * follow-up draft are shared from screen to screen. Screen callbacks first write state into the
 * view model, then start a request, and only then call navigateToAnswer. navigateToAnswer trims
 * the input screens off the back stack, so Back from the answer returns to where the flow began.
 */
package se.zenvalia.app.ui.phonehelp

import android.widget.Toast
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import se.zenvalia.app.R
import se.zenvalia.app.history.HelpHistory
import se.zenvalia.app.phonehelp.ContextType
import se.zenvalia.app.phonehelp.FollowUpType
import se.zenvalia.app.phonehelp.PhoneHelpService
import se.zenvalia.app.phonehelp.PhoneHelpViewModel
import se.zenvalia.app.ui.navigation.popBackStackFrom

/**
 * These routes exist only inside this graph. START_ROUTE is the graph's start destination, and the
 * caller-supplied showMeRoute is a second way into the same graph.
 */
private const val START_ROUTE = "hjalp-med-mobilen/start"
private const val SPEAK_ROUTE = "hjalp-med-mobilen/tala"
private const val WRITE_ROUTE = "hjalp-med-mobilen/skriv"
private const val ANSWER_ROUTE = "hjalp-med-mobilen/svar"
private const val FOLLOW_UP_ROUTE = "hjalp-med-mobilen/mer-hjalp"
private const val FOLLOW_UP_SPEAK_ROUTE = "hjalp-med-mobilen/mer-hjalp/tala"
private const val FOLLOW_UP_WRITE_ROUTE = "hjalp-med-mobilen/mer-hjalp/skriv"
private const val WRITE_PRODUCT_NAME_ROUTE = "hjalp-med-mobilen/mer-hjalp/skriv-namn"
private const val SHOW_ME_ROUTE = "hjalp-med-mobilen/visa-mig"
private const val SHOW_CAMERA_ROUTE = "hjalp-med-mobilen/visa-mig/kamera"
private const val DESCRIBE_ROUTE = "hjalp-med-mobilen/visa-mig/beskriv"
private const val DESCRIBE_SPEAK_ROUTE = "hjalp-med-mobilen/visa-mig/beskriv/tala"
private const val DESCRIBE_WRITE_ROUTE = "hjalp-med-mobilen/visa-mig/beskriv/skriv"

/**
 * graphRoute names the nested graph and is also the key for finding the shared view model.
 * showMeRoute is declared inside the graph, so the flow can start on the picture screen.
 * onFinished is called when the user says the answer worked or chooses to go home.
 */
fun NavGraphBuilder.phoneHelpGraph(
    graphRoute: String,
    showMeRoute: String,
    navController: NavController,
    service: PhoneHelpService,
    history: HelpHistory,
    contentPadding: PaddingValues,
    onFinished: () -> Unit,
) {
    navigation(startDestination = START_ROUTE, route = graphRoute) {
        // On this entry screen, a chosen picture leads to DESCRIBE_ROUTE so the user can add a
        // question first. The SHOW_ME_ROUTE and SHOW_CAMERA_ROUTE screens below ask for help at
        // once instead.
        composable(showMeRoute) { backStackEntry ->
            val viewModel = backStackEntry.phoneHelpViewModel(
                navController = navController,
                graphRoute = graphRoute,
                service = service,
                history = history,
            ) ?: return@composable
            PhoneHelpShowMeRoute(
                pendingImage = viewModel.pendingImage,
                onImageReady = viewModel::onImageChosen,
                onUseImage = {
                    navController.navigate(DESCRIBE_ROUTE)
                },
                onBack = {
                    if (navController.popBackStackFrom(backStackEntry)) {
                        // The pending image is cleared only when popBackStackFrom reports true, so
                        // a Back press that did not leave this screen keeps the chosen picture.
                        viewModel.onImageChosen(null)
                    }
                },
                title = stringResource(R.string.show_me_screen_title),
                contentPadding = contentPadding,
            )
        }
        // Speak and Write reset the context type to Other, so a topic picked earlier in the same
        // view model does not carry over into a free question.
        composable(START_ROUTE) { backStackEntry ->
            val viewModel = backStackEntry.phoneHelpViewModel(
                navController = navController,
                graphRoute = graphRoute,
                service = service,
                history = history,
            ) ?: return@composable
            PhoneHelpRoute(
                onBack = { navController.popBackStackFrom(backStackEntry) },
                onSpeakClick = {
                    viewModel.onContextTypeChange(ContextType.Other)
                    navController.navigate(SPEAK_ROUTE)
                },
                onWriteClick = {
                    viewModel.onContextTypeChange(ContextType.Other)
                    navController.navigate(WRITE_ROUTE)
                },
                onTopicClick = { topic ->
                    viewModel.onContextTypeChange(topic.contextType)
                    navController.navigate(WRITE_ROUTE)
                },
                contentPadding = contentPadding,
            )
        }
        composable(SPEAK_ROUTE) { backStackEntry ->
            val viewModel = backStackEntry.phoneHelpViewModel(
                navController = navController,
                graphRoute = graphRoute,
                service = service,
                history = history,
            ) ?: return@composable
            // The spoken text replaces the shared question before requestHelp runs, so the request
            // always sends what was just confirmed.
            PhoneHelpSpeakRoute(
                onBack = { navController.popBackStackFrom(backStackEntry) },
                onConfirm = { heard ->
                    viewModel.onQuestionChange(heard)
                    viewModel.requestHelp()
                    navigateToAnswer(navController, showMeRoute)
                },
                onWriteInstead = {
                    navController.navigate(WRITE_ROUTE) {
                        // Popping up to the start screen, without inclusive, takes the speak
                        // screen off the stack, so Back from the write screen goes to the start
                        // screen.
                        popUpTo(START_ROUTE)
                    }
                },
                contentPadding = contentPadding,
            )
        }
        composable(WRITE_ROUTE) { backStackEntry ->
            val viewModel = backStackEntry.phoneHelpViewModel(
                navController = navController,
                graphRoute = graphRoute,
                service = service,
                history = history,
            ) ?: return@composable
            // This screen edits the same question field that the speak screen sets, so text
            // survives moving back and forth between them.
            PhoneHelpWriteScreen(
                question = viewModel.question,
                onQuestionChange = viewModel::onQuestionChange,
                onBack = { navController.popBackStackFrom(backStackEntry) },
                onSubmit = {
                    viewModel.requestHelp()
                    navigateToAnswer(navController, showMeRoute)
                },
                contentPadding = contentPadding,
            )
        }
        composable(ANSWER_ROUTE) { backStackEntry ->
            val viewModel = backStackEntry.phoneHelpViewModel(
                navController = navController,
                graphRoute = graphRoute,
                service = service,
                history = history,
            ) ?: return@composable
            // The context and the message are read during composition because the onWorked lambda
            // runs outside it, where stringResource cannot be called.
            val context = LocalContext.current
            val gladMessage = stringResource(R.string.phone_help_answer_glad)
            val entries by history.entries.collectAsStateWithLifecycle()
            val historyId = viewModel.historyId
            // Null until the answer is saved, which hides the toggle.
            val isFavorite = historyId?.let { id -> entries?.find { it.id == id }?.isFavorite }
            // onToggleFavorite flips the current saved value and does nothing while isFavorite is
            // null. isFavorite is also null when no history entry with the view model's historyId
            // is found.
            PhoneHelpAnswerRoute(
                result = viewModel.result,
                onBack = { navController.popBackStackFrom(backStackEntry) },
                onRetry = viewModel::retry,
                onWorked = {
                    Toast.makeText(context, gladMessage, Toast.LENGTH_SHORT).show()
                    onFinished()
                },
                onMoreHelp = {
                    navController.navigate(FOLLOW_UP_ROUTE)
                },
                onShowMe = {
                    navController.navigate(SHOW_ME_ROUTE)
                },
                contentPadding = contentPadding,
                isFavorite = isFavorite,
                onToggleFavorite = {
                    isFavorite?.let { viewModel.setFavorite(!it) }
                },
                onAskAboutTech = {
                    viewModel.onQuestionChange("")
                    viewModel.onContextTypeChange(ContextType.Other)
                    if (navController.hasOnBackStack(START_ROUTE)) {
                        // When the start screen is already on the stack, popping back to it reuses
                        // it. The question was just cleared and the context reset, so that screen
                        // begins empty.
                        navController.popBackStack(START_ROUTE, inclusive = false)
                    } else {
                        // When the flow began on showMeRoute, no start screen exists yet.
                        // showMeRoute is popped inclusively so that Back from the new start screen
                        // leaves the graph instead of returning to the picture screens.
                        navController.navigate(START_ROUTE) {
                            popUpTo(showMeRoute) { inclusive = true }
                        }
                    }
                },
                onGoHome = onFinished,
                onShowCamera = {
                    navController.navigate(SHOW_CAMERA_ROUTE)
                },
                onWriteProductName = {
                    viewModel.onFollowUpDraftChange("")
                    navController.navigate(WRITE_PRODUCT_NAME_ROUTE)
                },
                onSendFollowUp = { text ->
                    viewModel.requestFollowUp(text, FollowUpType.FreeText)
                },
            )
        }
        // Each ready-made choice passes its own FollowUpType, and the answer screen is reached
        // through navigateToAnswer like every other request.
        composable(FOLLOW_UP_ROUTE) { backStackEntry ->
            val viewModel = backStackEntry.phoneHelpViewModel(
                navController = navController,
                graphRoute = graphRoute,
                service = service,
                history = history,
            ) ?: return@composable
            PhoneHelpFollowUpScreen(
                onBack = { navController.popBackStackFrom(backStackEntry) },
                onChoice = { text, type ->
                    viewModel.askFollowUp(text, type)
                    navigateToAnswer(navController, showMeRoute)
                },
                onSpeak = { navController.navigate(FOLLOW_UP_SPEAK_ROUTE) },
                onWrite = {
                    navController.navigate(FOLLOW_UP_WRITE_ROUTE)
                },
                contentPadding = contentPadding,
            )
        }
        // A spoken follow-up goes through askFollowUp with its default FreeText type.
        composable(FOLLOW_UP_SPEAK_ROUTE) { backStackEntry ->
            val viewModel = backStackEntry.phoneHelpViewModel(
                navController = navController,
                graphRoute = graphRoute,
                service = service,
                history = history,
            ) ?: return@composable
            PhoneHelpSpeakRoute(
                onBack = { navController.popBackStackFrom(backStackEntry) },
                onConfirm = { heard ->
                    viewModel.askFollowUp(heard)
                    navigateToAnswer(navController, showMeRoute)
                },
                onWriteInstead = {
                    navController.navigate(FOLLOW_UP_WRITE_ROUTE) {
                        // Switching to writing removes this speak screen, so Back from the write
                        // screen returns to the follow-up choices.
                        popUpTo(FOLLOW_UP_ROUTE)
                    }
                },
                title = stringResource(R.string.phone_help_follow_up_title),
                contentPadding = contentPadding,
            )
        }
        composable(FOLLOW_UP_WRITE_ROUTE) { backStackEntry ->
            val viewModel = backStackEntry.phoneHelpViewModel(
                navController = navController,
                graphRoute = graphRoute,
                service = service,
                history = history,
            ) ?: return@composable
            // Follow-up text lives in followUpDraft, not question, so the original question is
            // left unchanged while a follow-up is written.
            PhoneHelpWriteScreen(
                question = viewModel.followUpDraft,
                onQuestionChange = viewModel::onFollowUpDraftChange,
                onBack = { navController.popBackStackFrom(backStackEntry) },
                onSubmit = {
                    viewModel.askFollowUp(viewModel.followUpDraft)
                    navigateToAnswer(navController, showMeRoute)
                },
                title = stringResource(R.string.phone_help_follow_up_title),
                placeholder = stringResource(R.string.phone_help_follow_up_write_placeholder),
                contentPadding = contentPadding,
            )
        }
        // This screen shares followUpDraft with the follow-up write screen. The answer screen
        // clears the draft before navigating here, so the product name field starts empty.
        composable(WRITE_PRODUCT_NAME_ROUTE) { backStackEntry ->
            val viewModel = backStackEntry.phoneHelpViewModel(
                navController = navController,
                graphRoute = graphRoute,
                service = service,
                history = history,
            ) ?: return@composable
            PhoneHelpWriteScreen(
                question = viewModel.followUpDraft,
                onQuestionChange = viewModel::onFollowUpDraftChange,
                onBack = { navController.popBackStackFrom(backStackEntry) },
                onSubmit = {
                    viewModel.askFollowUp(viewModel.followUpDraft)
                    navigateToAnswer(navController, showMeRoute)
                },
                title = stringResource(R.string.phone_help_write_product_name_title),
                placeholder = stringResource(R.string.phone_help_write_product_name_placeholder),
                contentPadding = contentPadding,
            )
        }
        // Both routes show the same picture screen and differ only in whether the camera opens at
        // once. Here a chosen picture is sent with requestImageHelp straight away, without the
        // describe step.
        listOf(
            SHOW_ME_ROUTE to false,
            SHOW_CAMERA_ROUTE to true,
        ).forEach { (route, openCamera) ->
            composable(route) { backStackEntry ->
                val viewModel = backStackEntry.phoneHelpViewModel(
                    navController = navController,
                    graphRoute = graphRoute,
                    service = service,
                    history = history,
                ) ?: return@composable
                PhoneHelpShowMeRoute(
                    pendingImage = viewModel.pendingImage,
                    onImageReady = viewModel::onImageChosen,
                    onUseImage = {
                        viewModel.requestImageHelp()
                        navigateToAnswer(navController, showMeRoute)
                    },
                    onBack = {
                        if (navController.popBackStackFrom(backStackEntry)) {
                            // As on the entry picture screen, the image is dropped only when the
                            // screen was actually popped.
                            viewModel.onImageChosen(null)
                        }
                    },
                    contentPadding = contentPadding,
                    openCameraDirectly = openCamera,
                )
            }
        }
        composable(DESCRIBE_ROUTE) { backStackEntry ->
            val viewModel = backStackEntry.phoneHelpViewModel(
                navController = navController,
                graphRoute = graphRoute,
                service = service,
                history = history,
            ) ?: return@composable
            // The default question is resolved during composition so that onSkip, which runs later
            // outside composition, can use it.
            val defaultQuestion = stringResource(R.string.show_me_describe_default_question)
            // Skipping still sends a question: the default text is written into the shared
            // question before requestImageHelp runs.
            ShowMeDescribeScreen(
                image = viewModel.pendingImage,
                onSpeak = { navController.navigate(DESCRIBE_SPEAK_ROUTE) },
                onWrite = { navController.navigate(DESCRIBE_WRITE_ROUTE) },
                onSkip = {
                    viewModel.onQuestionChange(defaultQuestion)
                    viewModel.requestImageHelp()
                    navigateToAnswer(navController, showMeRoute)
                },
                onBack = {
                    navController.popBackStackFrom(backStackEntry)
                },
                contentPadding = contentPadding,
            )
        }
        composable(DESCRIBE_SPEAK_ROUTE) { backStackEntry ->
            val viewModel = backStackEntry.phoneHelpViewModel(
                navController = navController,
                graphRoute = graphRoute,
                service = service,
                history = history,
            ) ?: return@composable
            PhoneHelpSpeakRoute(
                onBack = { navController.popBackStackFrom(backStackEntry) },
                onConfirm = { heard ->
                    viewModel.onQuestionChange(heard)
                    viewModel.requestImageHelp()
                    navigateToAnswer(navController, showMeRoute)
                },
                onWriteInstead = {
                    navController.navigate(DESCRIBE_WRITE_ROUTE) {
                        // Popping up to the describe screen, without inclusive, removes the speak
                        // screen, so Back from the write screen returns to the picture and its
                        // choices.
                        popUpTo(DESCRIBE_ROUTE)
                    }
                },
                title = stringResource(R.string.show_me_describe_title),
                contentPadding = contentPadding,
            )
        }
        composable(DESCRIBE_WRITE_ROUTE) { backStackEntry ->
            val viewModel = backStackEntry.phoneHelpViewModel(
                navController = navController,
                graphRoute = graphRoute,
                service = service,
                history = history,
            ) ?: return@composable
            // Unlike the follow-up screens, this one edits the main question, which
            // requestImageHelp sends together with the pending image.
            PhoneHelpWriteScreen(
                question = viewModel.question,
                onQuestionChange = viewModel::onQuestionChange,
                onBack = { navController.popBackStackFrom(backStackEntry) },
                onSubmit = {
                    viewModel.requestImageHelp()
                    navigateToAnswer(navController, showMeRoute)
                },
                title = stringResource(R.string.show_me_describe_title),
                placeholder = stringResource(R.string.show_me_describe_write_placeholder),
                contentPadding = contentPadding,
            )
        }
    }
}

/**
 * getBackStackEntry throws when no entry matches the route. runCatching turns that into false, so
 * this check never throws.
 */
private fun NavController.hasOnBackStack(route: String): Boolean =
    runCatching { getBackStackEntry(route) }.isSuccess

/**
 * popUpTo without inclusive keeps the target and removes everything above it before the answer is
 * pushed. For example, the stack start, write becomes start, answer. A follow-up asked from start,
 * answer, mer-hjalp also becomes start, answer, so answer screens never pile up. When the flow
 * began on showMeRoute, the stack showMe, describe, describe/write becomes showMe, answer.
 */
private fun navigateToAnswer(navController: NavController, showMeRoute: String) {
    val startInGraph = navController.hasOnBackStack(START_ROUTE)
    navController.navigate(ANSWER_ROUTE) {
        popUpTo(if (startInGraph) START_ROUTE else showMeRoute)
    }
}

/**
 * Gives the view model's requestFollowUp a FreeText default, so the spoken and written follow-up
 * paths can pass only the text.
 */
private fun PhoneHelpViewModel.askFollowUp(question: String, type: FollowUpType = FollowUpType.FreeText) {
    requestFollowUp(question, type)
}

/**
 * The view model is stored on the graph's back stack entry, not the screen's entry, so every
 * destination in the graph gets one shared instance. The lookup is remembered per screen entry. It
 * returns null when the graph entry cannot be found, and each destination then renders nothing.
 * createSavedStateHandle takes its saved state from the creation extras of that graph entry.
 */
@Composable
private fun NavBackStackEntry.phoneHelpViewModel(
    navController: NavController,
    graphRoute: String,
    service: PhoneHelpService,
    history: HelpHistory,
): PhoneHelpViewModel? {
    val parentEntry = remember(this) {
        runCatching { navController.getBackStackEntry(graphRoute) }.getOrNull()
    } ?: return null
    return viewModel(
        viewModelStoreOwner = parentEntry,
        initializer = {
            PhoneHelpViewModel(createSavedStateHandle(), service, history)
        },
    )
}
