package app.onboarding.card

import android.graphics.drawable.Drawable

/** An app shown as an option card in onboarding. */
data class ReviewAppEntry(
    val packageName: String,
    val label: String,
    val icon: Drawable? = null,
)
