// Stand-in for Cloud Firestore's internal Mutation (not served, not public): the document key.
package mutation

open class WriteOp(@JvmField val key: Any?)
