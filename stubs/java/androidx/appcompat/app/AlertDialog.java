// Stand-in for androidx.appcompat's AlertDialog, which no registry here serves: its Builder is
// the framework's own.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {
    /**
     * Here create() and show() give the framework's android.app.AlertDialog; androidx's Builder
     * builds androidx's own AlertDialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
