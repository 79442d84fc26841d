/*
 * Value type for one unlock session, held as a start and an end time in milliseconds. It has a
 * duration that is never negative, plus field-based equals, hashCode and toString.
 */
package app.usage2;

public final class UnlockSession {
   public final long endMs;
   public final long startMs;

   public UnlockSession(long startMs, long endMs) {
      this.startMs = startMs;
      this.endMs = endMs;
   }

   public final long durationMs() {
      long duration = this.endMs;
      duration -= this.startMs;
      // An end before the start yields 0, not a negative value. For example, start 5000 and end
      // 3000 give 0, while start 1000 and end 4000 give 3000.
      return duration < 0L ? 0L : duration;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof UnlockSession)) {
         return false;
      } else {
         UnlockSession other2 = (UnlockSession)other;
         if (this.startMs != other2.startMs) {
            return false;
         } else {
            return this.endMs == other2.endMs;
         }
      }
   }

   public int hashCode() {
      return ((Long)this.startMs).hashCode() * 31 + ((Long)this.endMs).hashCode();
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("UnlockSession(startMs=");
      builder.append(this.startMs);
      builder.append(", endMs=");
      builder.append(this.endMs);
      builder.append(')');
      return builder.toString();
   }
}
