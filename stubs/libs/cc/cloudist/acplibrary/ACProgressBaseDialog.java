// Stand-in for ACProgress (cc.cloudist.acplibrary): base type of its progress dialogs (type only).
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;

public abstract class ACProgressBaseDialog extends Dialog {

    protected ACProgressBaseDialog(Context context) {
        super(context);
    }
}
