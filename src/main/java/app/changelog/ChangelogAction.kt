package app.changelog

import android.app.Activity

/** Opens the what's-new dialog for the installed version. */
class ChangelogAction(private val activity: Activity) : () -> Unit {
    override fun invoke() = ReleaseNotes2.showReleaseNotesDialog(activity, ReleaseNotes.current(activity))
}
