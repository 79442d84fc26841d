package app.usage2;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import kotlin.jvm.functions.Function1;

/**
 * Hands the date picker's selection to the callback; the variant tag only tells the pickers apart.
 */
public final class LambdaHolder implements MaterialPickerOnPositiveButtonClickListener<Object> {
   public final int variant;
   public final Function1 callback;

   public LambdaHolder(Function1 callback, int variant) {
      this.variant = variant;
      this.callback = callback;
   }

   @Override
   public final void onPositiveButtonClick(Object selection) {
      this.callback.invoke(selection);
   }
}
