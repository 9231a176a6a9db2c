// Stand-in for the Qt for Android application binding: a plain Application, without the Qt engine.
package org.qtproject.qt5.android.bindings;

import android.app.Application;

public class QtApplication extends Application {
}
