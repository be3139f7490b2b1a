/*
 * Empty abstract base type that declares no members and adds no behaviour.
 */
package tika.words;

abstract class AbstractChart
{
}
