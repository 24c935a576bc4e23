// Stand-in for MPAndroidChart 3.0.x: the chart's description text (the stand-in draws none).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
