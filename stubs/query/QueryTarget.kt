// Stand-in for Cloud Firestore's internal query Target (not served, not public).
package query

class QueryTarget(@JvmField val path: String)
