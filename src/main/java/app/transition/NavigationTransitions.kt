package app.transition

import options.TransitionOptions

/**
 * Every transition defaults to null; only enterTransition and transitionOptions are readable
 * outside.
 */
class NavigationTransitions(
    val enterTransition: (() -> Unit)? = null,
    var transitionOptions: TransitionOptions = TransitionOptions.Default,
    private var exitTransition: (() -> Unit)? = null,
    private var popEnterTransition: (() -> Unit)? = null,
    private var popExitTransition: (() -> Unit)? = null,
    private var sharedTransition: (() -> Unit)? = null,
)
