// Stand-in for androidx.appcompat's AppCompatActivity, which is not served here: the platform's
// Activity, which already has every member that the app calls.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends the platform Activity directly, unlike androidx's, which extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
