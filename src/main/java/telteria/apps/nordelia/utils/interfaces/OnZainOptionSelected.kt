package telteria.apps.nordelia.utils.interfaces

/**
 * The subscription period picked in ZainOptionsDialogFragment.
 */
interface OnZainOptionSelected {
    fun onDailySelected()

    fun onWeeklySelected()

    fun onMonthlySelected()
}
