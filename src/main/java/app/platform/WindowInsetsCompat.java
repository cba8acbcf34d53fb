/*
 * One static helper forwarding system window insets to a WindowInsets.Builder.
 */
package app.platform;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsCompat {
   public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets systemWindowInsets) {
      builder.setSystemWindowInsets(systemWindowInsets);
   }
}
