/*
 * Runs the code once in a fresh Interpreter until it halts, then exposes the two results, each
 * mapped through StandardEncoding.lookup. Any error, whether raised while reading or while
 * executing, leaves hasResult false and the result fields unchanged.
 */
package tika.words.internal;

final class Runner
{
    private BlobTable primaryLinks;
    private BlobTable secondaryLinks;
    private byte[] code;

    private int resultA;
    private int resultB;
    private boolean hasResult;

    public Runner(byte[] code, BlobTable primaryLinks,
        BlobTable secondaryLinks)
    {
        this.primaryLinks = primaryLinks;
        this.secondaryLinks = secondaryLinks;

        this.code = code;
    }

    public final int getResultA()
    {
        return resultA;
    }

    public final int getResultB()
    {
        return resultB;
    }

    public final boolean hasResult()
    {
        return hasResult;
    }

    public final void run()
    {
        Interpreter ip = new Interpreter(code, primaryLinks, secondaryLinks);
        Operation op = null;

        while (!ip.isHalted())
        {
            op = ip.nextOperation();
            // A read error stops the loop before execute, because the returned operation may be
            // null.
            if (ip.isError())
                break;
            op.execute(ip);
        }

        if (ip.isError())
        {
            hasResult = false;
            return;
        }

        hasResult = ip.hasResult();
        if (hasResult)
        {
            new StandardEncoding();
            resultA = StandardEncoding.lookup(ip.getResultA());
            resultB = StandardEncoding.lookup(ip.getResultB());
        }
    }
}
