// Stand-in for Flutter's FlutterEngine (io.flutter.embedding.engine): no Dart runtime behind it.
package io.flutter.embedding.engine;

import android.content.Context;

public class FlutterEngine {

    public FlutterEngine(Context context) {
    }
}
