// Stand-in for Flutter's generated GeneratedPluginRegistrant: no Dart plugins here, so it only logs the engine it is given.
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
        Log.i("GeneratedPluginRegistrant", "Registering plugins with " + flutterEngine);
    }
}
