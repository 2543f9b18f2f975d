/*
 * Callback contract that receives three-axis sensor readings and can be told to stop.
 */
package unnamed;

public interface SensorListener {
	public void onSensorChanged(float ax, float ay, float az);
	public void stop();
}
