/*
 * Shows the signed-in user's e-mail and, after a confirmation dialog, starts deleting the
 * account's data. It lists the backups subcollection under users/<uid> in Firestore, deletes each
 * backup document through CloudSyncRuntime, and reports the outcome to a ResultCallback built with
 * the user.
 */
package app.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.account.AuthHelper
import app.account.BackupFailureListener
import app.account.ResultCallback
import app.backup.CloudSyncRuntime
import at.solmerel.cydevex.lite.R
import com.google.android.gms.tasks.Tasks
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.firebase.firestore.FirebaseFirestore

/** The account screen: who is signed in, and deleting the account with its cloud data. */
class InfoViewHolder : AppCompatActivity() {

    /**
     * Set in onCreate and then refreshed in onResume, which always runs after it.
     */
    lateinit var emailView: TextView
    lateinit var deleteButton: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        emailView = findViewById(R.id.accountEmail)
        deleteButton = findViewById(R.id.btnDeleteAccount)
        deleteButton.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(R.string.account_delete)
                .setMessage(R.string.account_delete_confirm)
                .setPositiveButton(R.string.account_delete) { _, _ -> deleteAccount() }
                .setNegativeButton(R.string.btn_cancel, null)
                .show()
        }
    }

    /**
     * Runs on every return to the screen, so a sign-in or sign-out elsewhere shows up here.
     */
    override fun onResume() {
        super.onResume()
        val user = AuthHelper.currentUser(this)
        emailView.text = user?.email ?: getString(R.string.account_not_signed_in)
        // The button is disabled when no user is signed in; deleteAccount still checks for a user
        // itself.
        deleteButton.isEnabled = user != null
    }

    /** Deletes every cloud backup, then the user document, the account and the local data. */
    fun deleteAccount() {
        // Returns quietly if the user signed out between opening the dialog and confirming it.
        val user = AuthHelper.currentUser(this) ?: return
        val firestore = FirebaseFirestore.getInstance()
        // One callback receives every outcome. It gets true once all backups are deleted, and it
        // is also called through the failure listeners, tagged 0 for a failed deletion and 1 for a
        // failed listing.
        val onBackupsDeleted = ResultCallback(this, firestore, user.uid, user, 0)
        // whenAll succeeds only if every delete task succeeds. With no backups it completes at
        // once, so the callback still runs.
        firestore.collection("users").document(user.uid).collection("backups").get()
            .addOnSuccessListener { backups ->
                Tasks.whenAll(backups.documents.map { CloudSyncRuntime.deleteBackup(it.reference) })
                    .addOnSuccessListener { onBackupsDeleted(true, null) }
                    .addOnFailureListener(BackupFailureListener(onBackupsDeleted, 0))
            }
            .addOnFailureListener(BackupFailureListener(onBackupsDeleted, 1))
    }
}
