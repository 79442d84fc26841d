// Stand-in for androidx.customview's ViewDragHelper drag-state setter, which is package-private there.
package dragging

class DragHelper {
    var dragState = 0
        private set

    fun setDragState(state: Int) {
        dragState = state
    }
}
