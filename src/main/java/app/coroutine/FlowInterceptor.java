package app.coroutine;

public interface FlowInterceptor extends y5.c_2 {
    /**
     * Returns a y5.c_2 for the given context, int value and overflow policy.
     */
    y5.c_2 transform(c5.h_2 c, int i, x5.a_2 bufferOverflow);
}
