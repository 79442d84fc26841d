// Reaches lifecycle-viewmodel-savedstate's ViewModelStoreOwner.savedStateHandlesVM (internal in the
// library), which app.process.DeferredAction 8 (SavedStateHandlesProvider's lazy view model, merged
// in by R8) reads.
package androidx.lifecycle;

public final class V_2 {
    private V_2() {}

    public static SavedStateHandlesVM f(ViewModelStoreOwner owner) {
        return SavedStateHandleSupport.getSavedStateHandlesVM(owner);
    }
}
