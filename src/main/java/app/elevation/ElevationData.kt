package app.elevation

/**
 * The elevation service's request and answer: the points asked for, and one result per point, in the same order.
 */
object ElevationData {
    /**
     * The property names are the JSON keys Gson writes and reads; renaming one changes what goes
     * over the wire.
     */
    data class Point(val latitude: Float, val longitude: Float)

    data class Result(val latitude: Float, val longitude: Float, val elevation: Float)

    data class Request(val locations: List<Point>)

    data class Response(val results: List<Result> = emptyList())
}
