// Stand-in for an unidentified Play services supplier interface (p3.c_2): zza_2 gives the supplied object.
package p3

interface c_2 {
    fun zza_2(): Any
}
