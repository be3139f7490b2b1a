/*
 * Maps list ids of the new document of a comparison onto lists of the old document, both reached
 * through the CompareContext. resolveListId tries the caller's old id first, then scans the old
 * lists, and adds a copy only when neither matches.
 */
package com.drarorel.tika.asp.words;

/**
 * Brings the list ids of the new document of a comparison into the list numbering of the old
 * document, so paragraphs and styles of both sides can be compared and merged.
 */
final class ListImporter
{
    private ListImporter()
    {
    }

    /**
     * The old document's list id for list listIdB of the new document: listIdA when that list of
     * the old document is equal to it, else an equal list already in the old document, else a copy
     * of it added to the old document. 0 (no list) stays 0, and an id with no list in the new
     * document is kept as it is.
     */
    static int resolveListId(int listIdA, int listIdB, CompareContext context) throws Exception
    {
        if (listIdB == 0)
            return 0;

        List listB = context.getNewDocument().getLists().getListByListId(listIdB);
        if (listB == null)
            return listIdB;

        ListCollection oldLists = context.getOldDocument().getLists();
        // Trying listIdA first keeps the current old id when several old lists equal listB,
        // because the scan below would return the first of them in collection order.
        if (listIdA != 0)
        {
            List listA = oldLists.getListByListId(listIdA);
            if (listA != null && listA.equals(listB))
                return listIdA;
        }

        for (List list : oldLists)
        {
            if (list.equals(listB))
                return list.getListId();
        }

        return oldLists.addCopy(listB).getListId();
    }
}
