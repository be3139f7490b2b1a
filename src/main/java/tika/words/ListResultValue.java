/*
 * A ResultValue reporting type 7 that carries its own ValueList, created empty with the object.
 */
package tika.words;

final class ListResultValue extends ResultValue {

	private ValueList registry = new ValueList();

	final ValueList getRegistry() {
		return registry;
	}

	@Override
	final int getType() {
		return 7;
	}

}
