// Stand-ins for androidx.dynamicanimation internals (AnimationHandler, DynamicAnimation's fields,
// SpringForce's state; package-private or private in the library) that the frame callback merged
// into app.task2.TaskRunnable (kind 3) steps.
package app.animation

import android.animation.ValueAnimator
import android.view.Choreographer
import com.google.android.gms.internal.firebase_auth_api.k3_2

class AnimationHandler {
    class Dispatcher(@JvmField val owner: Any)

    @JvmField val dispatcher = Dispatcher(this)
    @JvmField val callbacks = ArrayList<Any?>()
    @JvmField val delayedStartTimes = HashMap<Any?, Long>()
    @JvmField var durationScale = 1f
    @JvmField var listCleanupRequested = false
    @JvmField val scaleListenerHolder = k3_2(0, null, null)
    @JvmField val choreographerHolder = k3_2(0, null, null)
    @JvmField var frameTask: Runnable? = null
}

class MassState(@JvmField var value: Float, @JvmField var velocity: Float)

class Spring(@JvmField var finalPosition: Double, private val stiffness: Double = 1500.0, private val damping: Double = 0.5) {
    @JvmField var velocityThreshold = 0.001
    @JvmField var valueThreshold = 0.001

    /** One step of a damped spring towards [finalPosition] over [deltaMs] milliseconds. */
    fun updateValues(value: Double, velocity: Double, deltaMs: Long): MassState {
        // Unlike SpringForce, which solves the damped spring in closed form, this stub takes one
        // Euler step over the whole elapsed time, so its values drift from the library's for the
        // same frame length.
        val dt = deltaMs / 1000.0
        val accel = -stiffness * (value - finalPosition) - 2 * damping * Math.sqrt(stiffness) * velocity
        val newVelocity = velocity + accel * dt
        return MassState((value + newVelocity * dt).toFloat(), newVelocity.toFloat())
    }
}

abstract class DynamicAnimation(@JvmField val spring: Spring) {
    @JvmField var lastFrameTime = 0L
    @JvmField var value = 0f
    @JvmField var velocity = 0f
    @JvmField var endRequested = false
    @JvmField var pendingPosition = Float.MAX_VALUE
    @JvmField var running = false
    @JvmField var startValueIsSet = false
    @JvmField val endListeners = ArrayList<Any?>()

    abstract fun setPropertyValue(value: Float)

    companion object {
        private val handler = AnimationHandler()
        @JvmStatic fun getAnimationHandler(): AnimationHandler = handler
    }
}

class ScaleChangeListener(private val handler: AnimationHandler) : ValueAnimator.DurationScaleChangeListener {
    override fun onChanged(scale: Float) { handler.durationScale = scale }
}

class ChoreographerCallback(private val task: Runnable?) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) { task?.run() }
}
