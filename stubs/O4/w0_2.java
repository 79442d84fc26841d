// Stand-in for an unidentified R8-merged library class (O4.w0_2) that ui/behavior/DismissRunnable's
// second branch reaches: a host whose field t settles an item (O4.r0_2) with a flag.
package O4;

public class w0_2 {
    public final Settler t;

    public w0_2(Settler t) {
        this.t = t;
    }

    public interface Settler {
        void g(r0_2 item, boolean flag);
    }
}
