// Stand-in for Kotlin's internal MatcherMatchResult (its groups collection), whose group lookup R8
// merged into app.support.ReceiverLambda (kind 21): the match result and its matcher.
package t5

import java.util.regex.Matcher

class f_2(@JvmField val a: Result) {
    class Result(@JvmField val a: Matcher)
}
