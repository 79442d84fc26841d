// Stand-in for library internals that app.menu.SharedHelper reaches, by reflection on the real objects: RoundRectDrawable's padding fields and updateBounds (androidx.cardview), and RoomDatabase's close barrier (Room).
package app.menu

import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.room.RoomDatabase

private val roundRect = Class.forName("androidx.cardview.widget.RoundRectDrawable")

private fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }

internal var Drawable.elevation: Float
    get() = field(roundRect, "mPadding").getFloat(this)
    set(value) = field(roundRect, "mPadding").setFloat(this, value)

internal var Drawable.useCompatPadding: Boolean
    get() = field(roundRect, "mInsetForPadding").getBoolean(this)
    set(value) = field(roundRect, "mInsetForPadding").setBoolean(this, value)

internal var Drawable.preventCornerOverlap: Boolean
    get() = field(roundRect, "mInsetForRadius").getBoolean(this)
    set(value) = field(roundRect, "mInsetForRadius").setBoolean(this, value)

internal val Drawable.radius: Float
    get() = field(roundRect, "mRadius").getFloat(this)

internal fun Drawable.updateBounds(bounds: Rect?) {
    roundRect.getDeclaredMethod("updateBounds", Rect::class.java).apply { isAccessible = true }.invoke(this, bounds)
}

/** The database's close barrier (Room's CloseBarrier is internal, so it is reached through this view of it). */
internal val RoomDatabase.attributes: CloseBarrierFields
    get() = CloseBarrierFields(field(RoomDatabase::class.java, "closeBarrier").get(this)!!)

internal class CloseBarrierFields(barrier: Any) {
    /** Set once a close has begun. */
    val flag: Any = field(barrier.javaClass, "closeInitiated").get(barrier)
    /** Operations still using the database. */
    val counter: Any = field(barrier.javaClass, "blockers").get(barrier)
    /** The action that closes the database. */
    val onClose: Any = field(barrier.javaClass, "closeAction").get(barrier)
}
