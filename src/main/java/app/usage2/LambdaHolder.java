package app.usage2;

import kotlin.jvm.functions.Function1;

/**
 * Holds a callback and a variant tag. Nothing here invokes the callback.
 */
public final class LambdaHolder {
   public final int variant;
   public final Function1 callback;

   public LambdaHolder(Function1 callback, int variant) {
      this.variant = variant;
      this.callback = callback;
   }
}
