// Stand-in for Material's progress-indicator hide-on-finish listener (private in the library) that
// app.task2.TaskRunnable (kind 3) runs when a spring ends: the indicator and its show/hide timing.
package app.progress

import android.content.Context
import android.widget.ProgressBar

abstract class Indicator(context: Context) : ProgressBar(context) {
    @JvmField var startTime = 0L
    @JvmField var minShowTime = 0L
    @JvmField val delayedShow = Runnable { visibility = VISIBLE }
    @JvmField val delayedHide = Runnable { visibility = GONE }
}

class ProgressEndListener(@JvmField val indicator: Indicator)
