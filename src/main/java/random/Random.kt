package random

import java.io.Serializable

public abstract class Random {
    
    public abstract fun nextInt(): Int
    
    public abstract fun nextIntBounded(to: Int): Int
    
    public companion object Default : Random(), Serializable {
        private val shared = java.util.Random()
        
        public override fun nextInt(): Int = shared.nextInt()
        public override fun nextIntBounded(until: Int): Int = shared.nextInt(until)
        
        /**
         * Serialization writes a shared placeholder instead of this object, and readResolve maps
         * it back, so a deserialized Default is the same singleton.
         */
        private fun writeReplace(): Any = DefaultSerialized.instance

        private class DefaultSerialized : Serializable {

            companion object {
                private const val serialVersionUID: Long = 0L
                val instance = DefaultSerialized()
            }

            private fun readResolve(): Any = Default
        }
    }
}
