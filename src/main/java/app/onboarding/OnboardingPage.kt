package app.onboarding

/** The onboarding page under the name some callers use. */
typealias OnboardingPage = model.OnboardingPage
