/*
 * A field parser whose parse-part hooks all return an empty string and which reports type 12, kind
 * 2 and a leading width equal to its body width. matches pushes the body onto the text parts list
 * after a successful parse. accepts later pops parts from that list as type 19 nodes arrive, so
 * matches must have run at least once before one is accepted. accepts also handles types 15 and
 * 23, returns false for all three, and passes other types to the base class.
 */
package com.drarorel.tika.asp.words;


class TokenStackHandler extends AbstractFieldParser
{

    @Override
    final boolean matches(String text, int offset)
    {
        boolean result;
        if (!(result = parse(text, offset)))
        {
            return false;
        }

        NodeUtils.add(getTextParts(), getBody());
        return true;
    }

    @Override
    final boolean accepts(MarkdownNode zo)
    {
        switch (zo.getType())
        {
            // The rule takes this handler's state, then action 1 is set and enableAllOfType is
            // called for type 16.
            case 15:
                ((HorizontalRule)zo).copyFrom(this);

                setAction(1);

                enableAllOfType((byte) 16);
                return false;

            case 19:
            {
                getTextParts().size();
                // Takes the last pushed part as a PipeTextList child and removes it; action 1 is
                // set only once no parts remain.
                String text = getTextParts().get(getTextParts().size() - 1);

                ((TableColumnSet)zo).appendChild(new PipeTextList(text));
                getTextParts().remove(getTextParts().size() - 1);

                if (getTextParts().size() == 0)
                {
                    setAction(1);
                }

                enableAllOfType((byte) 16);
                return false;
            }
            case 23:
            {
                ListItemNode item;
                // Opens and gives the list action 2 only when it does not start at 1 and either no
                // type 22 or 23 item is found, or that item has no break child and
                // findNavigationTarget finds an action 3 item from it.
                if ((((NumberedListDetector)zo).getStartAt() != 1) && (
                        ((item = (ListItemNode)findFirstOfAnyType((byte) 22, (byte) 23)) == null) ||
                        ((!item.hasBreakChild()) && (findNavigationTarget(item) != null))))
                {
                    open();

                    zo.setAction(2);
                }
                return false;
            }
            default:
                return super.accepts(zo);
        }
    }

    @Override
    protected final String parseLeadingSpace(String text, int offset)
    {
        return "";
    }

    @Override
    protected final String parseTrailingSpace(String text, int offset)
    {
        return "";
    }

    @Override
    protected final String parseMarker(String text, int offset)
    {
        return "";
    }

    @Override
    protected final String parseTrailer(String text, int offset, int unclosedCount)
    {
        return "";
    }

    // walks up the enclosing list items until one has action 3
    private static ListItemNode findNavigationTarget(MarkdownNode node)
    {
        ListItemNode navigationTarget;
        // The search starts from the node itself when it is type 22 or 23, and returns null when
        // the chain ends without action 3.
        if (node.isAnyType((byte) 22, (byte) 23))
        {
            navigationTarget = (ListItemNode)node;
        }
        else
        {
            navigationTarget = (ListItemNode)node.findFirstOfAnyType((byte) 22, (byte) 23);
        }
        ListItemNode parent = navigationTarget;
        while (parent != null)
        {
            if (parent.getAction() == 3)
            {
                return parent;
            }
            parent = (ListItemNode)parent.findFirstOfAnyType((byte) 22, (byte) 23);
        }
        return null;
    }

    @Override
    final byte getType()
    {
        return 12;
    }

    @Override
    final int getKind()
    {
        return 2;
    }

    @Override
    final int getLeadingWidth()
    {
        return getBodyWidth();
    }
}
