package app.coroutine;

import x5.q_2;
import x5.r_2;

public final class FlowCollectorAdapter implements y5.d_2 {
    public final r_2 wrapped;

    public FlowCollectorAdapter(r_2 holder) {
        this.wrapped = holder;
    }

    @Override
    public Object d(Object value, c5.c_2 continuation) {
        Object result = ((q_2) wrapped).d.e(continuation, value);
        // wrapped must be a q_2. The suspension marker passes through, and any other result
        // becomes Y4.m_2.a.
        return result == d5.a_2.COROUTINE_SUSPENDED ? result : Y4.m_2.a;
    }
}
