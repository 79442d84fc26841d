// Stand-in for Datatransport's Priority as the merged TaskDispatcher kind 13 names it.
package delivery

enum class Priority { DEFAULT, VERY_LOW, HIGHEST }
