// Stand-in for firebase-components' internal component model that its cycle detector and
// LibraryVersionComponent (merged by R8 into app.profiles.util.CydevexUtils) reach: the component's
// provided types, instantiation kind and dependencies and the graph node, all
// package-private in firebase-components / firebase-common.
package standin.components

/** A dependency: the type it needs, its kind (1 required, 2 set) and injection (0 direct). */
class DependencySpec(val anInterface: Class<*>, val type: Int, val injection: Int)

/** A component: provided types, instantiation kind (0 value, 1 set) and dependencies. */
class ComponentSpec(
    val providedInterfaces: Set<Class<*>>,
    val instantiation: Int,
    val dependencies: Set<DependencySpec>,
    val factory: (() -> Any?)? = null,
)

/** The graph key: a type and whether it is provided into a set. */
data class Dependent(val anInterface: Class<*>, val set: Boolean)

/** A node of the component graph. */
class ComponentNode(val component: ComponentSpec) {
    val dependencies = HashSet<ComponentNode>()
    val dependents = HashSet<ComponentNode>()
}
