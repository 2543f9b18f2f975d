/*
 * Android activity that hosts the Flutter app and attaches plugins when its engine is configured.
 */
package com.dorlara.dhikrdua;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public final class MainActivity extends FlutterActivity {
   @Override
   public void configureFlutterEngine(FlutterEngine flutterEngine) {
      // Registers the generated plugin list with this engine so Dart code can reach those plugins.
      GeneratedPluginRegistrant.registerWith(flutterEngine);
   }
}
