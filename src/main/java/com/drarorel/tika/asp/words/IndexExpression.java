/*
 * Holds a fixed pair a and b, tests zero-based indexes against it, and renders the pair back to
 * CSS text.
 */
package com.drarorel.tika.asp.words;

/**
 * The an+b argument of the CSS nth pseudo-classes: it selects the positions a*n + b for n = 0, 1,
 * 2 and so on, counting positions from 1. For example 2n+1 selects the odd positions and 0n+1 the
 * first one.
 */
final class IndexExpression
{
    private final int a;
    private final int b;

    IndexExpression(int a, int b)
    {
        this.a = a;
        this.b = b;
    }

    /**
     * True when the zero-based index is one of the selected positions; index 0 is position 1.
     */
    final boolean matchesIndex(int index)
    {
        int position = index + 1;
        if (this.a == 0)
        {
            return position == this.b;
        }
        // Example: -n+3 at index 4 gives position 5 and offset 2, so n would be -2 and there is no
        // match. Index 1 gives offset -1 and n = 1, which is a match.
        int offset = position - this.b;
        // A whole, non-negative n must solve a * n = offset.
        return offset % this.a == 0 && offset / this.a >= 0;
    }

    /**
     * The expression in CSS form, such as "2n+1", "-n+3" or "4".
     */
    final String getText()
    {
        if (this.a == 0)
        {
            return Integer.toString(this.b);
        }
        StringBuilder sb = new StringBuilder();
        if (this.a == -1)
        {
            sb.append('-');
        }
        else if (this.a != 1)
        {
            sb.append(this.a);
        }
        sb.append('n');
        if (this.b > 0)
        {
            sb.append('+').append(this.b);
        }
        else if (this.b < 0)
        {
            // A negative b carries its own minus sign, as in 2n-1.
            sb.append(this.b);
        }
        return sb.toString();
    }
}
