// Stand-in for androidx.core's RoundedCornerCompat, whose constructor the library keeps restricted:
// a display corner's position, radius and centre (helpers.CydevexHelpers.getRoundedCornerInfo).
package screen

import android.graphics.Point

class RoundedCornerInfo(val position: Int, val radius: Int, val center: Point)
