/*
 * Callback interface that hands a listener an ArrayList of Circle objects.
 */
package app.network;

import com.fennotro.data.Circle;

import java.util.ArrayList;

public interface CircleCallback { void onCircles(ArrayList<Circle> list); }
