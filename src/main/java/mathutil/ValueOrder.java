package mathutil;

import java.util.Comparator;

/**
 * an Order helper class
 */
public final class ValueOrder extends OrderBase {
	// static shortcuts delegating to NaturalOrder2 and FloatMath
	public static int compare(Comparable x, Comparable y) {
		// Each method only forwards to NaturalOrder2 or FloatMath, so behaviour, null handling and
		// exceptions are theirs.
		return NaturalOrder2.compare(x, y);
	}
	public static Comparator naturalOrder() {
		return NaturalOrder2.naturalOrder();
	}
	public static Comparator reverseOrder() {
		return NaturalOrder2.reverseOrder();
	}
	public static float max(float a, float...rest) {
		return FloatMath.max(a, rest);
	}
	public static float min(float a, float...rest) {
		return FloatMath.min(a, rest);
	}
}
