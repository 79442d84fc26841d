// Stand-ins for Firestore's Mutation and MutationBatch (Firestore is not served).
package mutation

import model.DocumentKey

open class Mutation(@JvmField val key: DocumentKey)

class MutationBatch(@JvmField val mutations: List<Mutation>)
