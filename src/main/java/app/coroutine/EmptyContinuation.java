package app.coroutine;

/**
 * Shared continuation whose resumeWith ignores every result. Its context is always c5.i.a.
 */
public final class EmptyContinuation implements c5.c_2 {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    @Override
    public final c5.h_2 getContext() {
        return c5.i.a;
    }

    @Override
    public final void resumeWith(Object result) {
    }
}
