/*
 * Stores a count as a kind code plus a value: counts 0, 1 and 2 get their own kinds, 3 to 132
 * store an offset from 3, and anything else stores an offset from 256; decode reverses this.
 */
package tika.words;

final class PackedNumber
{
    PackedNumber()
    {
        this(0, 0);
    }

    PackedNumber(int kind, int value)
    {
        type = kind;
        this.value = value;
    }

    /**
     * Example: count 10 gives kind 4 and value 7; count 300 gives kind 5 and value 44; count 200
     * also falls to kind 5, with value -56.
     */
    PackedNumber(int count)
    {
        int kind;
        int amount = 0;

        switch(count)
        {
            case 0:
            {
                kind = 1;
                break;
            }

            case 1:
            {
                kind = 2;
                break;
            }

            case 2:
            {
                kind = 3;
                break;
            }

            default:
            {
                if ((count >= 3) && (count <= 132))
                {
                    kind = 4;
                    amount = count - 3;
                }
                else
                {
                    kind = 5;
                    amount = count - 256;
                }
            }
        }

        type = kind;
        value = amount;
    }

    /**
     * Inverts the count constructor, e.g. kind 4 with value 7 gives 10; kind 0 from the default
     * constructor and unknown kinds return the raw value.
     */
    final int decode()
    {
        switch(type)
        {
            case 1:
            {
                return 0;
            }

            case 2:
            {
                return 1;
            }

            case 3:
            {
                return 2;
            }

            case 4:
            {
                return 3 + value;
            }

            case 5:
            {
                return 256 + value;
            }

            case 0:
            {
                return value;
            }

            default:
            {
                return value;
            }
        }
    }

    private int type;
    private int value;

    final int getType()
    {
        return type;
    }

    final int getValue()
    {
        return value;
    }
}
