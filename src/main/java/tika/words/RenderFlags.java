/*
 * Plain holder of three boolean and two integer settings, with hashCode combining all five. equals
 * is not overridden, so equal hash codes do not make two instances equal.
 */
package tika.words;

import tika.words.internal.HashUtil;

final class RenderFlags
{
    @Override
    public final int hashCode()
    {
        // Each step multiplies by 397 and XORs the next field, in the order visible, locked,
        // order, hidden, level. For example, with boolean hashes a, b, c, order 2 and level 0,
        // this gives (((a*397^b)*397^2)*397^c)*397^0, with int overflow wrapping around.
        int hash = HashUtil.getHashCode(visible);
        hash = hash * 397 ^ HashUtil.getHashCode(locked);
        hash = hash * 397 ^ order;
        hash = hash * 397 ^ HashUtil.getHashCode(hidden);
        hash = hash * 397 ^ level;
        return hash;
    }

    final boolean getVisible()
    {
        return visible;
    }
    final void setVisible(boolean level)
    {
        visible = level;
    }

    final boolean getLocked()
    {
        return locked;
    }
    final void setLocked(boolean level)
    {
        locked = level;
    }

    final int getOrder()
    {
        return order;
    }
    final void setOrder(int level)
    {
        order = level;
    }

    final boolean getHidden()
    {
        return hidden;
    }
    final void setHidden(boolean level)
    {
        hidden = level;
    }

    final int getLevel()
    {
        return level;
    }
    final void setLevel(int level)
    {
        this.level = level;
    }

    private boolean visible;
    private boolean locked;
    /**
     * Explicit 0 is the same as the int default.
     */
    private int order = 0;
    private boolean hidden;
    private int level;
}
