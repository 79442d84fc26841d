// Stand-in for Material's BottomSheetBehavior.StateSettlingTracker (private in the library), which
// DispatchTask id 6 (its settling runnable, merged in by R8) drives.
package sheet

class SheetHolder(@JvmField val sheet: Any, @JvmField val state: Int, private val onSchedule: (Int) -> Unit) {
    @JvmField var pending = false

    fun schedule(state: Int) = onSchedule(state)
}
