// Stand-ins for Firestore's Mutation, PatchMutation and Overlay (Firestore is not served): the mutated key and the overlay's batch id.
package l4

abstract class Mutation(@JvmField val a: k4.h_2)

class o_2(key: k4.h_2) : Mutation(key)

class d_2(@JvmField val a: Int, @JvmField val b: Mutation)
