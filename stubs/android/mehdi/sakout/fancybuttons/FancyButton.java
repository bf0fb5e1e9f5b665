/*
 * Stand-in for the FancyButton library's button view, which no package registry here serves:
 * a plain Button, so each layout button shows its android:text.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain Button: the library's own styling attributes are ignored here.
 */
public class FancyButton extends Button {
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
