// Stand-in for the support library's activity base class, which no registry serves under this
// name. The framework activity gives the action bar; nothing is added.
package android.support.v7.a;

import android.app.Activity;

public class e extends Activity {
}
