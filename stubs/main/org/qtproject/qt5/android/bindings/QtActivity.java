// Stand-in for the Qt for Android activity binding: a plain Activity, without the Qt engine.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
