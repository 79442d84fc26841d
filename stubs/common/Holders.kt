// Stand-ins for library internals that DispatchTask's library branches (ids 0-28, merged in by R8)
// reach and that no served library makes public; plain types with the members those branches use.
package common

import android.animation.ValueAnimator

class AnimatorHolder(@JvmField var state: Int, @JvmField val animator: ValueAnimator)

class BackoffHolder(@JvmField val expected: Long, @JvmField val backoff: Any)
