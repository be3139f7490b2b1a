/*
 * Holds one static array of three operator singletons in a fixed order.
 */
package tika.words.internal;

final class ProviderRegistry {
  static Operator[] providers = { BitOperator.INSTANCE,
      ArithmeticOperator.INSTANCE, LogicalOperator.INSTANCE };
}
