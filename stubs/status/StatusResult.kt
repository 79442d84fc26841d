// Stand-in for the Play services connection result that DispatchTask id 27 reports (internal class).
package status

class StatusResult(val code: Int, val resolution: Any?, val message: String?)
