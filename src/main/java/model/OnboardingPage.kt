package model

import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity

enum class PageType { START, PERMISSION, USAGE_PREVIEW, APP_SELECTION, NFC_CONTROL, OPTIONAL_SETUP, REVIEW }

enum class BadgeType { START, REQUIRED, RECOMMENDED, OPTIONAL, INFO, PRO, PRIVACY }

/**
 * One page of the onboarding wizard. The page view reads the same fields under its own names
 * (body, chips, actionLabel, onAction or action, condition, requiresCondition, secondaryLabel).
 */
data class OnboardingPage(
    val type: PageType,
    val title: String,
    val description: String,
    val iconRes: Int? = null,
    val badge: BadgeType,
    val bullets: List<String> = emptyList(),
    val cta: String? = null,
    val secondaryAction: ((OnboardingActivity) -> Unit)? = null,
    val check: ((OnboardingActivity) -> Boolean)? = null,
    val skipLabel: String? = null,
    val isSpeciallyRestricted: Boolean = false,
    val debugSubtitle: String? = null,
) {
    val body: String get() = description
    val chips: List<String> get() = bullets
    val actionLabel: String? get() = cta
    val onAction: ((OnboardingActivity) -> Unit)? get() = secondaryAction
    val action: ((OnboardingActivity) -> Unit)? get() = secondaryAction
    val condition: ((OnboardingActivity) -> Boolean)? get() = check
    val requiresCondition: Boolean get() = isSpeciallyRestricted
    val secondaryLabel: String? get() = skipLabel
}
