package gate

import premium.PremiumState

/**
 * Whether a shared trail may be started (written into the user's trips), as saving a trail from its details is:
 * for a paid plan only.
 */
object TripGate {
    @JvmStatic
    fun canStart(): Boolean = PremiumState.isPurchased()
}
