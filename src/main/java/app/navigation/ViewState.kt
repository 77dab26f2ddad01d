package app.navigation

class ViewState {
    /**
     * isEnabled changes only inside ViewState; isVisible is writable from anywhere.
     */
    var isEnabled = false
        private set
    var isVisible = false
}
