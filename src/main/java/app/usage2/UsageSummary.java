/*
 * Value type that pairs a total time in milliseconds with the list of per-app usage entries, and
 * compares both fields.
 */
package app.usage2;

import java.util.List;

/**
 * apps must not be null, because equals and hashCode call methods on it.
 */
public final class UsageSummary {
   public final long totalTimeMs;
   public final List<AppUsageInfo> apps;

   public UsageSummary(long totalTimeMs, List<AppUsageInfo> apps) {
      this.totalTimeMs = totalTimeMs;
      this.apps = apps;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof UsageSummary) {
            UsageSummary other2 = (UsageSummary)other;
            // List equality compares entries in order, so the same apps in a different order are
            // not equal.
            if (this.totalTimeMs == other2.totalTimeMs && this.apps.equals(other2.apps)) {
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
      // Both fields feed the hash, so equal summaries always give equal hashes, as the equals
      // above requires.
      return ((Long)this.totalTimeMs).hashCode() * 31 + this.apps.hashCode();
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("UsageSummary(totalTimeMs=");
      builder.append(this.totalTimeMs);
      builder.append(", apps=");
      builder.append(this.apps);
      builder.append(')');
      return builder.toString();
   }
}
