/*
 * Empty abstract base extended by IntValue and ObjectValue; it declares no members.
 */
package tika.words;

abstract class ValueBase
{
}
