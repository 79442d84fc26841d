// Stand-in for an R8-merged class of library listeners (h.A_2) that keep their owner in b: Toolbar's menu-view item-click listener (owner: the Toolbar) and a Play services holder (owner: a g2.i).
package h

open class A_2(@JvmField val b: Any?)
