package model

/** Where the device's compass points: the rotation in degrees clockwise from north. */
class CompassState(val rotation: Float)
