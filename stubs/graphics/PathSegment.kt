// Stand-in for androidx.core's PathParser.PathDataNode, whose constructors are package-private: one
// command of an SVG path and its numbers (helpers.CydevexHelpers' PathParser code, merged in by R8).
package graphics

class PathSegment(@JvmField val type: Char, @JvmField val params: FloatArray) {
    constructor(other: PathSegment) : this(other.type, other.params.copyOf())
}
