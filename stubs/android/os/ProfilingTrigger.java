// Stand-in for Android 16's ProfilingTrigger (API 36; the build and Robolectric use SDK 35): its builder by trigger type.
package android.os;

public final class ProfilingTrigger {
    private ProfilingTrigger() {}

    public static final class Builder {
        public final int triggerType;

        public Builder(int triggerType) {
            this.triggerType = triggerType;
        }
    }
}
