package mathutil

class FloatMath {

    companion object {
        @JvmStatic
        fun max(a: Float, vararg other: Float): Float {
            var result = a
            for (num in other) {
                result = maxOf(result, num)
            }
            return result
        }

        @JvmStatic
        fun min(a: Float, vararg other: Float): Float {
            var result = a
            for (num in other) {
                result = minOf(result, num)
            }
            return result
        }
    }
}
