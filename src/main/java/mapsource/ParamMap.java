package mapsource;

import java.util.HashMap;

// parameter map represented by a hash map.
public class ParamMap extends HashMap<String,Object> {
}
