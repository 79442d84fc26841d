package app.faq

/** The FAQ section summary row, as the folder selection sees it. */
typealias FaqFolder = faqlist.StatsLambda
