/*
 * Wraps a list of Guide objects as a layout item of level 7 that visitors handle through
 * visitField, with one shared empty instance and a copy method that duplicates each guide.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import java.util.ArrayList;

final class GuideList extends LayoutItemBase implements Cloneable
{
    @Override
    final void accept(DocumentVisitor2 visitor)
    {
        visitor.visitField(this);
    }

    @Override
    final int getLevel()
    {
        return 7;
    }

    private ArrayList<Guide> guides;

    final ArrayList<Guide> getGuides()
    {
        return this.guides;
    }

    final void setGuides(ArrayList<Guide> arg)
    {
        this.guides = arg;
    }

    /**
     * getInstance hands every caller the same object and the same mutable list, so adding to its
     * guides changes them for all users; copy it first to get a private list.
     */
    private static GuideList instance;

    public static GuideList getInstance()
    {
        return GuideList.instance;
    }

    // Shared instance with an empty guide list.
    static
    {
        GuideList shared = new GuideList();
        GuideList.instance = shared;
        shared.setGuides(new ArrayList());
    }

    @Override
    final LayoutItemBase copy()
    {
        // After cloning, the copy gets a fresh list presized to the source count and filled with
        // guide.copy(), so the two lists and their Guide objects are separate, although each Guide
        // copy still shares its formula.
        GuideList result = (GuideList)this.memberwiseClone();

        result.setGuides(new ArrayList(this.guides.size()));

        for (Guide guide : this.guides)
        {
            CollectionUtil.add(result.guides, guide.copy());
        }
        return result;
    }

    @Override
    protected final Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException cne)
        {
            throw new IllegalStateException(cne);
        }
    }

}
