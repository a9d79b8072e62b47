// Stand-in for FancyButtons (mehdi.sakout.fancybuttons), which no registry here serves: a plain clickable button.
package mehdi.sakout.fancybuttons

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class FancyButton(context: Context, attrs: AttributeSet?) : Button(context, attrs)
