package app.handlers

import at.solmerel.cydevex.lite.feature.settings.PermissionsActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Asks for POST_NOTIFICATIONS from the permissions screen; its result refreshes the list. */
class PostNotificationTask(
    private val activity: PermissionsActivity,
    @Suppress("unused") private val continuation: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.requestNotificationPermission()
    }
}
