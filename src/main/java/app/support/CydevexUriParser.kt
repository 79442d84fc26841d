/*
 * Parses and builds cydevex: URIs that name a switching action, optionally for one profile.
 * parseUri checks the scheme and fragment, then dispatches on the host: "action" or "a" reads the
 * action from query parameters, an action name used as the host takes its duration and profile
 * from the query, and "switch" or "profile" take them from path segments. normalizeAction expands
 * aliases and folds a duration into timed actions, and isValidAction gates every parsed result.
 * buildUri goes the other way, putting the action in the authority and the profile and duration in
 * the query. A blank profile yields a GlobalCommand and any other yields a ProfileCommand.
 */
package app.support

import android.net.Uri
import java.util.regex.Pattern

object CydevexUriParser {

    /**
     * These are the only action names accepted as the URI host itself; isValidAction accepts a
     * wider set.
     */
    val actions = setOf(
        "toggle", "enable", "disable",
        "temp_enable", "temp_disable", "reentry"
    )

    /**
     * Two-letter aliases are expanded by normalizeAction and parseActionUri, but not by
     * isValidAction.
     */
    val shortAliases = mapOf(
        "tg" to "toggle",
        "en" to "enable",
        "di" to "disable",
        "te" to "temp_enable",
        "td" to "temp_disable",
        "re" to "reentry"
    )

    /**
     * Examples: ("te", "30") gives "temp_enable30", ("temp_enable", "5000") is clamped to
     * "temp_enable1440", ("td", "ask") gives "temp_disable", and ("reentry", "x") gives null.
     */
    fun normalizeAction(action: String, duration: String?): String? {
        val normalizedAction = action.trim().lowercase() .let { shortAliases[it.trim().lowercase()] ?: it }
        val normalizedDuration = duration?.trim()?.lowercase().orEmpty()
        // A timed action that already ends in 1 to 4 digits is returned as is, and the duration
        // argument is ignored.
        if (Pattern.compile("^(temp_enable|temp_disable|reentry)\\d{1,4}$").matcher(normalizedAction).matches()) {
            return normalizedAction
        }
        if (normalizedAction in setOf("temp_enable", "temp_disable", "reentry")) {
            return when {
                normalizedDuration.isBlank() || normalizedDuration == "ask" || normalizedDuration == "a" -> normalizedAction
                // The number is clamped to 1..1440, so "0" and "-5" both become 1.
                normalizedDuration.toIntOrNull() != null -> "$normalizedAction${normalizedDuration.toInt().coerceIn(1, 1440)}"
                else -> null
            }
        }

        // Untimed actions pass only if isValidAction accepts them, so "tg" becomes "toggle" and
        // "foo" becomes null.
        return normalizedAction.takeIf { isValidAction(it) }
    }

    fun parseUri(uri: Uri?): CydevexCommand? {
        // Only the cydevex scheme is accepted, and any fragment rejects the whole URI.
        if (uri == null || uri.scheme != "cydevex") return null
        if (!uri.fragment.isNullOrBlank()) return null

        val host = uri.host?.lowercase() ?: return null
        val pathSegments = uri.pathSegments.orEmpty()

        return when {
            host == "action" -> parseActionUri(uri)
            host == "a" -> parseActionUri(uri)
            host in actions && pathSegments.isEmpty() -> {
                val action = normalizeAction(host, getDuration(uri)) ?: return null
                val profile = getProfile(uri).orEmpty()
                if (!isValidAction(action)) return null
                if (profile.isBlank()) GlobalCommand(action)
                else ProfileCommand(profile, action)
            }
            host == "switch" && uri.query.isNullOrBlank() && pathSegments.size == 1 -> {
                pathSegments[0].trim().lowercase().takeIf { isValidAction(it) }?.let(::GlobalCommand)
            }
            host == "profile" && uri.query.isNullOrBlank() && pathSegments.size == 2 -> {
                val profile = pathSegments[0].trim()
                val action = pathSegments[1].trim().lowercase()
                if (profile.isBlank() || !isValidAction(action)) null
                else ProfileCommand(profile, action)
            }
            else -> null
        }
    }

    fun parseActionUri(uri: Uri): CydevexCommand? {
        if (!uri.pathSegments.isNullOrEmpty()) return null
        val action = (uri.getQueryParameter("type")
            ?: uri.getQueryParameter("t")
            ?: uri.getQueryParameter("action"))
            ?.trim()
            ?.lowercase()
            ?.takeIf { it.isNotBlank() }
            ?.let { raw -> shortAliases[raw.trim().lowercase()] ?: raw }?.let { normalizeAction(it, getDuration(uri)) }
        val profile = getProfile(uri).orEmpty()
        if (action == null || !isValidAction(action)) return null
        return if (profile.isBlank()) GlobalCommand(action)
        else ProfileCommand(profile, action)
    }

    /**
     * The first of profile or p wins; it is trimmed, blank becomes null, and its case is kept.
     */
    fun getProfile(uri: Uri): String? {
        return (uri.getQueryParameter("profile")
            ?: uri.getQueryParameter("p"))
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    fun isValidAction(action: String): Boolean {
        val normalizedAction = action.trim().lowercase()
        if (normalizedAction.isBlank()) return false
        val shortForms = setOf(
            "enable", "disable", "toggle", "start", "stop", "on", "off", "activate", "emergency_disable",
        )
        if (normalizedAction in shortForms) return true

        // matches() requires the whole string, so "temp_enable12345" and "reentryx" are rejected.
        return Pattern.compile("(temp_enable|temp_disable|reentry)(\\d{1,4})?")
            .matcher(normalizedAction)
            .matches()
    }

    fun getDuration(uri: Uri): String? {
        val durationParam = uri.getQueryParameter("duration")
            ?: uri.getQueryParameter("d")
            ?: uri.getQueryParameter("minutes")
        // The duration is trimmed and lowercased but not validated here; normalizeAction decides
        // whether it is usable.
        return durationParam?.trim()?.lowercase()
    }

    fun buildUri(action: String, profile: String?): String {
        val normalizedAction = action.trim().lowercase()
        val tokenTuple = (if (normalizedAction.isBlank()) {
            null
        } else {
            val tokenMatcher = Pattern.compile("^(temp_enable|temp_disable|reentry)(\\d{1,4})$").matcher(normalizedAction)
            when {
                tokenMatcher.matches() -> CanonicalActionParts(tokenMatcher.group(1) ?: "", tokenMatcher.group(2))
                normalizedAction in setOf("temp_enable", "temp_disable") -> CanonicalActionParts(normalizedAction, "ask")
                else -> CanonicalActionParts(normalizedAction, null)
            }
        }) ?: CanonicalActionParts("enable", null)
        // The action name becomes the URI authority, so parseUri reads it back as the host.
        val builder = Uri.Builder()
            .scheme("cydevex")
            .authority(tokenTuple.type)

        profile?.trim()?.takeIf { it.isNotBlank() }?.let {
            builder.appendQueryParameter("profile", it)
        }

        tokenTuple.duration?.let { duration ->
            builder.appendQueryParameter("duration", duration)
        }

        return builder.build().toString()
    }
}
