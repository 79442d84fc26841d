// Stand-in for Cloud Firestore's internal TargetIdGenerator (not served, not public): the next id.
package ids

class TargetIdSequence {
    @JvmField var nextId = 2
}
