// Stand-in for Cloud Firestore's Timestamp as its internal code uses it (not served).
package time

import java.util.Date

class TimePoint(@JvmField val date: Date)
