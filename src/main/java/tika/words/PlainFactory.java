/*
 * Holds a static factory that returns a new instance on each call.
 */
package tika.words;

final class PlainFactory
{
	static PlainFactory newInstance(int symbolCode)
	{
		PlainFactory instance;
		return instance = new PlainFactory();
	}
}
