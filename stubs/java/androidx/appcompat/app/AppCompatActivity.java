// Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves: the
// members that the screen calls, on the framework's own Activity and action bar.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

/**
 * Extends the framework Activity directly, whereas androidx's AppCompatActivity extends
 * FragmentActivity.
 */
public class AppCompatActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Returns the framework android.app.ActionBar; androidx's method returns
     * androidx.appcompat.app.ActionBar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
