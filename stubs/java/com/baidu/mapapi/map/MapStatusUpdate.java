// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of zoom or centre; the stand-in map draws nothing, so it changes nothing.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	MapStatusUpdate() {
	}
}
