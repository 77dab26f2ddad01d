package mathutil;

import java.util.Comparator;

/**
 * an Order helper class
 */
public final class ValueOrder {
	// static shortcuts delegating to NaturalOrder, ReverseOrder and FloatMath
	public static int compare(Comparable x, Comparable y) {
		// Each method only forwards to NaturalOrder or FloatMath, so behaviour, null handling and
		// exceptions are theirs.
		return NaturalOrder.INSTANCE.compare(x, y);
	}
	public static Comparator naturalOrder() {
		return NaturalOrder.INSTANCE;
	}
	public static Comparator reverseOrder() {
		return ReverseOrder.INSTANCE;
	}
	public static float max(float a, float...rest) {
		return FloatMath.max(a, rest);
	}
	public static float min(float a, float...rest) {
		return FloatMath.min(a, rest);
	}
}
