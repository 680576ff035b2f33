/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves.
 * It is the platform Activity; the app uses nothing beyond it.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
