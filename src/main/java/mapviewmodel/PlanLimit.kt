package mapviewmodel

/**
 * Alert kinds posted through MapViewModel.setAlertMessage.
 */
enum class PlanLimit {
    mapPlanLimit
}
