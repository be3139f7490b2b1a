package tika.words;

/**
 * Specifies the direction of a FindNext or Replace operation.
 */
public final class FindReplaceDirection
{
    /**
     * Specifies a forward FindNext or Replace operation.
     */
    public static final int FORWARD = 0;
    /**
     * Specifies a backward FindNext or Replace operation.
     */
    public static final int BACKWARD = 1;

    /**
     * Represents the count of members in the FindReplaceDirection enumeration.
     */
    public static final int length = 2;

    /**
     * Prevents from initializing FindReplaceDirection class internal instances.
     */
    private FindReplaceDirection()
    {
    }

    /**
     * Returns the constant name that fromName accepts; unknown values get a message string instead
     * of an exception.
     */
    public static String getName(int findReplaceDirection)
    {
        switch (findReplaceDirection)
        {
            case FORWARD:
                return "FORWARD";
            case BACKWARD:
                return "BACKWARD";
            default:
                return "Unknown FindReplaceDirection value.";
        }
    }

    /**
     * Display form such as "Forward", which fromName does not accept.
     */
    public static String toString(int findReplaceDirection)
    {
        switch (findReplaceDirection)
        {
            case FORWARD:
                return "Forward";
            case BACKWARD:
                return "Backward";
            default:
                return "Unknown FindReplaceDirection value.";
        }
    }

    public static int fromName(String findReplaceDirectionName)
    {
        if ("FORWARD".equals(findReplaceDirectionName))
        {
            return FORWARD;
        }
        if ("BACKWARD".equals(findReplaceDirectionName))
        {
            return BACKWARD;
        }
        throw new IllegalArgumentException("Unknown FindReplaceDirection name.");
    }

    /**
     * A new array on each call, so callers may change it; its size equals length.
     */
    public static int[] getValues()
    {
        return new int[]{
                FORWARD,
                BACKWARD,
        };
    }
}
