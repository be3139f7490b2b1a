package tika.words;

/**
 * Holds nine side property sets and one inside set.
 */
final class Borders implements Cloneable
	{
    Borders()
    {
	// Each side from index 1 on copies the tab layout of the side before it, so the loop has to
	// run in index order.
	for (int i = 0; i < sides.length; i++)
        {
        sides[i] = new ParagraphProperties();
        ParagraphProperties global = new ParagraphProperties();
        sides[i].copyFrom(global);
        global.setLevel(i);
        if (i > 0)
            {
            global.copyFrom(sides[i - 1]);
            sides[i].getTabLayout().copyFrom(sides[i - 1].getTabLayout());
            }
        }
    inside = new ParagraphProperties();
    // Side 0 is overwritten last from a fresh inside set, including its tab layout.
    sides[0].copyFrom(inside);
    sides[0].getTabLayout().copyFrom(inside.getTabLayout());
    }

final Borders copy()
    {
    Borders clone = (Borders)memberwiseClone();
    // Sides and inside are copied deeply so the clone can be changed independently.
    clone.inside = inside.deepCopy();
    clone.sides = new ParagraphProperties[sides.length];
    for (int i = 0; i < sides.length; i++)
        clone.sides[i] = sides[i].deepCopy();
    return clone;
    }

final ParagraphProperties getSide(int index)
{
// The index must be 0 to 8. Other values throw ArrayIndexOutOfBoundsException.
return sides[index];
}

final ParagraphProperties getInside()
{
return inside;
}
private ParagraphProperties inside;

final ParagraphProperties getSide0() { return sides[0]; }
final ParagraphProperties getSide1() { return sides[1]; }
final ParagraphProperties getSide2() { return sides[2]; }
final ParagraphProperties getSide3() { return sides[3]; }
final ParagraphProperties getSide4() { return sides[4]; }
final ParagraphProperties getSide5() { return sides[5]; }
final ParagraphProperties getSide6() { return sides[6]; }
final ParagraphProperties getSide7() { return sides[7]; }
final ParagraphProperties getSide8() { return sides[8]; }

final boolean isEmpty()
{
for (ParagraphProperties side : sides)
    if (side != null && !side.isEmpty())
        return false;
return true;
}

private ParagraphProperties[] sides = new ParagraphProperties[9];

private Object memberwiseClone() { try { return clone(); } catch (CloneNotSupportedException exception) { throw new IllegalStateException(exception); } }
	}
