package model

import android.graphics.drawable.Drawable

/** An installed app offered for the ignored-usage list. */
data class AppItem(val packageName: String, val label: String, val icon: Drawable?, val checked: Boolean)

/** What a screen-unlock timeline entry stands for. */
enum class EntryType { APP }

/** One app used during a screen-unlock session, from [startTime] to [endTime]. */
data class UnlockAppSession(val packageName: String, val startTime: Long, val endTime: Long)
