package premium

/**
 * Whether the user holds a paid plan. It starts unpaid; only a purchase that the billing flow reports sets it.
 */
object PremiumState {
    /**
     * Volatile, so a value set on one thread is seen at once by readers on any other.
     */
    @Volatile
    private var purchased = false

    @JvmStatic
    fun isPurchased(): Boolean = purchased

    @JvmStatic
    fun setPurchased(value: Boolean) {
        purchased = value
    }
}
