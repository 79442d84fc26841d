// Stand-in for a library event listener (library not identified) that app.menu.SharedHelper implements.
package events

import java.io.Serializable

interface EventListener {
    fun onEventData(v: Int, serializable: Serializable?)
}
