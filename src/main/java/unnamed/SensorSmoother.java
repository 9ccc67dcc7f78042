/*
 * Smooths three-axis readings over a window of the last five samples held in a ring buffer. Each
 * call stores one sample and returns the per-axis mean with the largest and smallest value
 * removed. The host and sensor type given to the constructor are not kept.
 */
package unnamed;

final class SensorSmoother
{	
	private float[] xValues;
	private float[] yValues;
	private float[] zValues;
	private int sampleIndex = 0;
	/**
	 * Becomes true once the ring has wrapped; until then the unused slots keep their initial 0 and
	 * count in the average.
	 */
	boolean filled = false;
	private int windowSize = 5;
	
    SensorSmoother(ChromeHost host, int sensorType)
	{
      this.xValues = new float[this.windowSize];
      this.yValues = new float[this.windowSize];
      this.zValues = new float[this.windowSize];
	}
    
	public float[] averageWindow(float[] values) {
		xValues[sampleIndex] = values[0];
		yValues[sampleIndex] = values[1];
		zValues[sampleIndex] = values[2];
		sampleIndex++;
		// The index wraps to 0 after the fifth sample, so the oldest value is overwritten next.
		if (sampleIndex == windowSize) {
			filled = true;
			sampleIndex = 0;
		}

		// find the smallest and largest values
		float maxx = -99999.0f;
		float minx = 99999.0f;
		float maxy = -99999.0f;
		float miny = 99999.0f;
		float maxz = -99999.0f;
		float minz = 99999.0f;
		// The starting bounds assume readings stay within plus or minus 99999.
		for (int i = 0; i < windowSize; i++) {
			if (xValues[i] > maxx)
				maxx = xValues[i];
			if (xValues[i] < minx)
				minx = xValues[i];

			if (yValues[i] > maxy)
				maxy = yValues[i];
			if (yValues[i] < miny)
				miny = yValues[i];

			if (zValues[i] > maxz)
				maxz = zValues[i];
			if (zValues[i] < minz)
				minz = zValues[i];
		}

		// sum the values
		float xSum = 0.0f;
		float ySum = 0.0f;
		float zSum = 0.0f;
		for (int i = 0; i < windowSize; i++) {
			xSum += xValues[i];
			ySum += yValues[i];
			zSum += zValues[i];
		}

		// exclude the smallest and largest values and divide the total by the number remaining
		float xAverage = (xSum - maxx - minx) / (windowSize - 2);
		float yAverage = (ySum - maxy - miny) / (windowSize - 2);
		float zAverage = (zSum - maxz - minz) / (windowSize - 2);

		return new float[] { xAverage, yAverage, zAverage };
	}
}
