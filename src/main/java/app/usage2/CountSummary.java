/*
 * Value holder for a session count and an attempt count, together with the resource ids of their
 * labels. It has field-by-field equals, hashCode and a readable toString.
 */
package app.usage2;


public final class CountSummary {
   public final int attemptsCount;
   public final int attemptsLabelRes;
   public final int sessionsCount;
   public final int sessionsLabelRes;

   /**
    * The parameters come in the order sessions label, attempts label, sessions count, attempts
    * count, which differs from the order the fields are declared in. Because all four are ints,
    * swapping two arguments still compiles.
    */
   public CountSummary(int sessionsLabelRes, int attemptsLabelRes, int sessionsCount, int attemptsCount) {
      this.sessionsLabelRes = sessionsLabelRes;
      this.attemptsLabelRes = attemptsLabelRes;
      this.sessionsCount = sessionsCount;
      this.attemptsCount = attemptsCount;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CountSummary)) {
         return false;
      } else {
         CountSummary other2 = (CountSummary)other;
         if (this.sessionsLabelRes != other2.sessionsLabelRes) {
            return false;
         } else if (this.attemptsLabelRes != other2.attemptsLabelRes) {
            return false;
         } else if (this.sessionsCount != other2.sessionsCount) {
            return false;
         } else {
            return this.attemptsCount == other2.attemptsCount;
         }
      }
   }

   public int hashCode() {
      // Chains the four fields in constructor order with the multiplier 31; for example, values
      // (1, 2, 3, 4) give ((1*31+2)*31+3)*31+4 = 31810.
      int hash = (((Integer)this.sessionsLabelRes).hashCode() * 31 + Integer.hashCode(this.attemptsLabelRes)) * 31;
      hash = (hash + Integer.hashCode(this.sessionsCount)) * 31;
      return ((Integer)this.attemptsCount).hashCode() + hash;
   }

   /**
    * Prints, for example, CountSummary(sessionsLabelRes=1, attemptsLabelRes=2, sessionsCount=3,
    * attemptsCount=4).
    */
   public String toString() {
      StringBuilder builder = new StringBuilder("CountSummary(sessionsLabelRes=");
      builder.append(this.sessionsLabelRes);
      builder.append(", attemptsLabelRes=");
      builder.append(this.attemptsLabelRes);
      builder.append(", sessionsCount=");
      builder.append(this.sessionsCount);
      builder.append(", attemptsCount=");
      builder.append(this.attemptsCount);
      builder.append(')');
      return builder.toString();
   }
}
