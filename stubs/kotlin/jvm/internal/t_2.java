// Stand-in for the one-slot holder (Kotlin's Ref.ObjectRef as R8 renamed it) that
// app.support.TaskDispatcher's credential branches read the error from.
package kotlin.jvm.internal;

public final class t_2 {
    public Object a;
}
