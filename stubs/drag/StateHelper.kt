// Stand-in for the drag helper of Material's BottomSheetBehavior (its ViewDragHelper, private in the
// library), which DispatchTask id 6 asks whether settling goes on.
package drag

import com.google.android.material.bottomsheet.BottomSheetBehavior

class StateHelper(private val behavior: BottomSheetBehavior<*>) {
    fun isActive(): Boolean = behavior.state == BottomSheetBehavior.STATE_SETTLING || behavior.state == BottomSheetBehavior.STATE_DRAGGING

    companion object {
        @JvmStatic
        fun of(behavior: BottomSheetBehavior<*>): StateHelper = StateHelper(behavior)
    }
}
