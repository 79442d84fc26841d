// Stand-in for fragment's SpecialEffectsController.Operation as its cancellation listener calls it: a() cancels it (the served fragment 1.8 asks for the container, which this holds).
package w0;

import android.view.ViewGroup;
import androidx.fragment.app.SpecialEffectsController;

public final class Q_2 {
    private final SpecialEffectsController.Operation operation;
    private final ViewGroup container;

    public Q_2(SpecialEffectsController.Operation operation, ViewGroup container) {
        this.operation = operation;
        this.container = container;
    }

    public void a() {
        operation.cancel(container);
    }
}
