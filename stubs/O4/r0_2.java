// Stand-in for an unidentified R8-merged library class (O4.r0_2): the item DismissRunnable's second
// branch hands to w0_2.t.
package O4;

public class r0_2 {
}
