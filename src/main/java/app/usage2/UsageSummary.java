package app.usage2;

import java.util.List;

/**
 * topApps must not be null, because equals and hashCode call methods on it.
 */
public final class UsageSummary {
   public final long totalTimeMs;
   public final Object topApps;

   public UsageSummary(long totalTimeMs, List topApps) {
      this.totalTimeMs = totalTimeMs;
      this.topApps = topApps;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof UsageSummary) {
            UsageSummary other2 = (UsageSummary)other;
            if (this.totalTimeMs == other2.totalTimeMs && this.topApps.equals(other2.topApps)) {
               return true;
            }

            return false;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   public int hashCode() {
      // Uses the same two fields as equals: Long.hashCode(totalTimeMs) * 31 + topApps.hashCode().
      return ((Long)this.totalTimeMs).hashCode() * 31 + this.topApps.hashCode();
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("UsageSummary(totalTimeMs=");
      builder.append(this.totalTimeMs);
      builder.append(", topApps=");
      builder.append(this.topApps);
      builder.append(')');
      return builder.toString();
   }
}
