/*
 * Property value for a four-sided shorthand that keeps the first term of each side's value and
 * writes the shortest form, from one to four space-separated terms, that still gives each side its
 * own term.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class ShorthandBox extends PropertyValue {
    private ItemSink top;
    private ItemSink right;
    private ItemSink bottom;
    private ItemSink left;
    
    ShorthandBox(PropertyValue firstValue, PropertyValue secondValue, PropertyValue thirdValue, PropertyValue fourthValue) {
        // Only the first term of each side's value is kept; any further terms in a side value are
        // dropped.
        super(new RenderContext3(firstValue.getFirstTerm(), 
                secondValue.getFirstTerm(), thirdValue.getFirstTerm(), 
                fourthValue.getFirstTerm()));
        firstValue.getCount();
        secondValue.getCount();
        thirdValue.getCount();
        fourthValue.getCount();
        
        this.top = firstValue.getFirstTerm();
        this.right = secondValue.getFirstTerm();
        this.bottom = thirdValue.getFirstTerm();
        this.left = fourthValue.getFirstTerm();
    }

    @Override
    protected final void appendTerms(StringBuilder builder) {
        ArrayList<ItemSink> lst = new ArrayList<ItemSink>();
        // Terms are left off the end while they can be inferred from earlier ones: top 1, right 2,
        // bottom 1, left 2 takes the second branch and writes "1 2", and 1 2 3 2 takes the third
        // and writes "1 2 3".
        if(top.matchesSingle(right) && top.matchesSingle(bottom) &&
                top.matchesSingle(left)) {
            //1 term will suffice
            CollectionUtil.add(lst, top);
        } else if(top.matchesSingle(bottom) && right.matchesSingle(left)) {
            //2 terms will suffice
            CollectionUtil.add(lst, top);
            CollectionUtil.add(lst, right);
        } else if(right.matchesSingle(left)) {
            //3 terms will suffice
            CollectionUtil.add(lst, top);
            CollectionUtil.add(lst, right);
            CollectionUtil.add(lst, bottom);
        } else {
            CollectionUtil.add(lst, top);
            CollectionUtil.add(lst, right);
            CollectionUtil.add(lst, bottom);
            CollectionUtil.add(lst, left);
        }
        // A single space goes between terms and none before the first.
        boolean first = true;
        for(ItemSink term : lst) {
            if(first == false) {
                CollectionUtil.append(builder, " ");
            }
            term.appendTo(builder);
            first = false;
        }
    }
}
