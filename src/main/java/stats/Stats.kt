package stats

/** Elevation statistics of an altitude series. */
class Stats {
    companion object {
        /** [0] total ascent, [1] total descent, [2] highest, [3] lowest altitude, rounded. */
        fun computeStats(altitudes: List<Float>): IntArray = ScalarStats.calculateGain(altitudes)
    }

    object ScalarStats {
        @JvmStatic
        fun calculateGain(altitudes: List<Float>): IntArray {
            // An empty series gives all zeros. A single value gives no gain, and that value as
            // both highest and lowest.
            if (altitudes.isEmpty()) return intArrayOf(0, 0, 0, 0)
            var up = 0.0
            var down = 0.0
            for (i in 1 until altitudes.size) {
                val d = altitudes[i] - altitudes[i - 1]
                // A step of 0 falls on the descent side but adds nothing. Example: 100, 105, 103
                // gives ascent 5 and descent 2.
                if (d > 0) up += d else down -= d
            }
            return intArrayOf(Math.round(up).toInt(), Math.round(down).toInt(),
                Math.round(altitudes.max()), Math.round(altitudes.min()))
        }
    }
}
