// Stand-in for MapLibre's legacy SDK class Expression: keeps the expression tree that the builders make.
package com.mapbox.mapboxsdk.style.expressions;

import com.mapbox.mapboxsdk.utils.ColorUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Expression {
  private final String operator;
  private final Expression[] arguments;

  Expression() {
    this(null);
  }

  public Expression(String operator, Expression... arguments) {
    this.operator = operator;
    this.arguments = arguments == null ? new Expression[0] : arguments;
  }

  public static Expression literal(String string) {
    return new ExpressionLiteral(string);
  }

  public static Expression literal(Object object) {
    return object instanceof Expression ? (Expression) object : new ExpressionLiteral(object);
  }

  public static Expression color(int color) {
    return toColor(literal(ColorUtils.colorToRgbaString(color)));
  }

  public static Expression toColor(Expression input) {
    return new Expression("to-color", input);
  }

  public static Expression get(String key) {
    return new Expression("get", literal(key));
  }

  public static Expression zoom() {
    return new Expression("zoom");
  }

  public static Expression lineProgress() {
    return new Expression("line-progress");
  }

  public static Interpolator linear() {
    return new Interpolator("linear");
  }

  public static Stop stop(Object stop, Object value) {
    return new Stop(stop, value);
  }

  public static Expression interpolate(Interpolator interpolation, Expression number, Stop... stops) {
    List<Expression> args = new ArrayList<>(Arrays.asList(interpolation, number));
    for (Stop stop : stops) {
      args.add(literal(stop.value));
      args.add(literal(stop.output));
    }
    return new Expression("interpolate", args.toArray(new Expression[0]));
  }

  /** The expression as nested arrays: [operator, arguments...], literals as plain values. */
  public Object[] toArray() {
    Object[] array = new Object[arguments.length + 1];
    array[0] = operator;
    for (int i = 0; i < arguments.length; i++) {
      Expression argument = arguments[i];
      array[i + 1] = argument instanceof ExpressionLiteral
          ? ((ExpressionLiteral) argument).toValue() : argument.toArray();
    }
    return array;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("[\"").append(operator).append('"');
    for (Expression argument : arguments) {
      builder.append(", ").append(argument);
    }
    return builder.append(']').toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Expression && Arrays.deepEquals(toArray(), ((Expression) o).toArray());
  }

  @Override
  public int hashCode() {
    return Arrays.deepHashCode(toArray());
  }

  public static class ExpressionLiteral extends Expression {
    protected Object literal;

    public ExpressionLiteral(Object object) {
      this.literal = object;
    }

    public Object toValue() {
      return literal;
    }

    @Override
    public Object[] toArray() {
      return new Object[] {"literal", literal};
    }

    @Override
    public String toString() {
      return literal instanceof String ? "\"" + literal + "\"" : String.valueOf(literal);
    }
  }

  public static class Interpolator extends Expression {
    Interpolator(String operator, Expression... arguments) {
      super(operator, arguments);
    }
  }

  public static class Stop {
    private final Object value;
    private final Object output;

    public Stop(Object value, Object output) {
      this.value = value;
      this.output = output;
    }
  }
}
