/*
 * Holds preset default values as mutable package-private fields with no methods; the shown code
 * does not read or write them, and upperBound and upperLimit start with the same value, 39322.
 */
package tika.words;

final class DefaultSettings2
{
	int defaultZoom = 50;
	int defaultWidth = 14745600;
	int defaultX = 0;
	int defaultY = 0;
	int lineCount = 5;
	int defaultInset = 457200; 
	int defaultRotation = 0;
	int fillAmount = 19661;
	int offsetX = 0;
	int scaleFactor = 1;
	int maxOffset = 1260000;
	int minOffset = -1260000;
	int maxSize = 9000000;
	int maxShort = 32768;
	int minShort = -32768;
	int upperBound = 39322;
	int fullPercent = 50000;
	int lowerBound = 0;
	int tenPercent = 10000;
	int upperLimit = 39322;
	int negativeHalf = -50000;
	int baseOffset = 0;
	int step = 10000;
	int startIndex = 0;
	int padding = 0;
	int count = 0;
	boolean flagA = false;
	boolean flagB = false;
	boolean flagC = true;
	boolean flagD = true;
	boolean flagE = true;
	boolean flagF = false;
	boolean flagG = false;
	int counter = 0;
}
