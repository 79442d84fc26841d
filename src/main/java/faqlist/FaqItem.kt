package faqlist

/** A row of the FAQ list: a section header, a question with its answer, or a section summary. */
sealed interface FaqItem

/** Section header. */
data class ChartSegment(val title: String) : FaqItem

data class FaqQuestion(val question: String, val answer: String, val iconRes: Int?) : FaqItem

/** Summary row of one section (a folder): tapping it shows only that section's questions. */
data class StatsLambda(
    val id: String,
    val title: String,
    val hint: String,
    val count: Int,
    val iconRes: Int?,
) : FaqItem
